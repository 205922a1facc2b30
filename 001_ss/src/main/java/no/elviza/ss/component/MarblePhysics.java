/*
 * Marble body that adds its own vertical motion on top of the Box2D step and kills its entity once
 * it falls below z -10.
 */
package no.elviza.ss.component;

import com.badlogic.gdx.math.Vector3;

import no.elviza.component.GameEntity;
import no.elviza.component.UserData;
import no.elviza.component.physics.Box2DPhysics;
import no.elviza.libgdx.utils.Dimension;

public class MarblePhysics extends Box2DPhysics {

	public MarblePhysics() {}
	
	public MarblePhysics(UserData data) {
		// Marbles start at (1,1) with z 25 and a dimension of .5.
		super(data, new Vector3(1, 1, 25), new Dimension(.5f));
	}
	
	@Override
	public void runServer(GameEntity entity, float delta) {
		if(position.z < -10) {
			entity.setAlive(false);
		}
		//Euler step along z
		position.z += velocity.z * delta;
		// Position moves before velocity changes: at v -5 and delta 0.1, z drops 0.5 and v becomes
		// -7.5.
		velocity.z += gravityZ * delta;
		setGravityZ(-25);
		super.runServer(entity, delta);
	}
	
}
