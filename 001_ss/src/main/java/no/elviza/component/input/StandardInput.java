package no.elviza.component.input;

import no.elviza.component.GameEntity;
import no.elviza.component.Input;
import no.elviza.component.physics.Box2DPhysics;

/**
 * Pushes the entity's body, and jumps when it stands on something.
 */
public class StandardInput extends Input {

	private static final float JUMP_SPEED = 12f;

	@Override
	public void addForce(GameEntity entity, float x, float y) {
		entity.getExtends(Box2DPhysics.class).getBody().applyForceToCenter(x, y, true);
	}

	@Override
	public void doJump(GameEntity entity) {
		entity.getExtends(Box2DPhysics.class).jump(JUMP_SPEED);
	}
}
