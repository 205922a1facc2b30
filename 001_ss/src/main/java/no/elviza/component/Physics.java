package no.elviza.component;

import com.badlogic.gdx.math.Vector3;

import no.elviza.libgdx.utils.Dimension;

/**
 * Where an entity is: x and y of its centre, z of its bottom.
 */
public abstract class Physics extends Component {

	public abstract Vector3 getPosition();

	public abstract Dimension getDimension();

	/**
	 * In radians.
	 */
	public abstract float getAngle();
}
