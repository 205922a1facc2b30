package no.elviza.component;

/**
 * Told when its entity starts touching another.
 */
public abstract class Contact extends Component {

	public abstract void collidesWith(GameEntity with);
}
