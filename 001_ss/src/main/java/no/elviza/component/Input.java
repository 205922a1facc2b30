package no.elviza.component;

/**
 * Moves its entity as a player steers.
 */
public abstract class Input extends Component {

	public abstract void addForce(GameEntity entity, float x, float y);

	public abstract void doJump(GameEntity entity);
}
