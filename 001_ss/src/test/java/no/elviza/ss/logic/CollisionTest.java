package no.elviza.ss.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;

import no.elviza.component.GameEntity;
import no.elviza.component.UserData;
import no.elviza.component.physics.Box2DPhysics;
import no.elviza.component.renderer.ModelRenderer;
import no.elviza.libgdx.utils.Dimension;

import org.junit.Test;

public class CollisionTest {

	/** A body whose bottom is at z and whose depth is depth, with its entity set as the game does. */
	static UserData body(float z, float depth) {
		UserData data = new UserData();
		GameEntity entity = new GameEntity(new Box2DPhysics(data, new Vector3(0, 0, z), new Dimension(1, 1, depth)));
		data.setEntity(entity);
		return data;
	}

	static float z(UserData data) {
		return data.getEntity().getExtends(Box2DPhysics.class).getPosition().z;
	}

	@Test
	public void onlyBodiesThatOverlapInHeightCollide() {
		assertTrue(Collision.collides(body(0, 2), body(1, 2)));
		assertTrue(Collision.collides(body(1, 2), body(0, 2)));
		assertTrue(Collision.collides(body(3, 1), body(3, 5)));
		// Touching edges count as apart: a marble resting on the floor passes over it
		assertFalse(Collision.collides(body(0, 2), body(2, 1)));
		assertFalse(Collision.collides(body(-3, 0.5f), body(-5, 2)));
		assertFalse(Collision.collides(body(10, 1), body(0, 2)));
	}

	@Test
	public void bodiesWithoutBox2DPhysicsNeverCollide() {
		UserData plain = new UserData();
		plain.setEntity(new GameEntity(new ModelRenderer("beveled_box.obj")));
		assertFalse(Collision.collides(plain, body(0, 2)));
		assertFalse(Collision.landedOn(body(0, 2), plain));
	}

	@Test
	public void aBodyWhoseBottomSinksIntoAnotherLandsOnItsTop() {
		UserData marble = body(-3.2f, 0.5f);
		UserData floor = body(-5, 2);
		assertTrue(Collision.landedOn(marble, floor));
		assertEquals(-3f, z(marble), 0.0001f);
		assertEquals(-5f, z(floor), 0.0001f);
		// The upper body lands whichever side of the contact it is on
		UserData other = body(-3.2f, 0.5f);
		assertTrue(Collision.landedOn(body(-5, 2), other));
		assertEquals(-3f, z(other), 0.0001f);
	}

	@Test
	public void noLandingWhenTooDeepApartOrLevel() {
		// Sunk deeper than its own depth: it hits the side of the wall instead
		UserData marble = body(-3, 0.5f);
		assertFalse(Collision.landedOn(marble, body(-5, 4)));
		assertEquals(-3f, z(marble), 0.0001f);
		assertFalse(Collision.landedOn(body(0, 1), body(0, 1)));
		assertFalse(Collision.landedOn(body(5, 1), body(0, 2)));
	}
}
