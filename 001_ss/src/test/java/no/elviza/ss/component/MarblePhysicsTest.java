/*
 * Puts a marble and a floor into a Box2D world with zero gravity, wired to the master contact
 * listener, and steps it as a game loop would. The world step, the manager's run and the removal
 * check alternate at 60 Hz. The tests check that the marble falls onto the floor and stays on it,
 * that it dies and is removed once pushed off the floor, that input moves it and jumps only from
 * the ground, and that a dead marble is let go by its player.
 */
package no.elviza.ss.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.GdxNativesLoader;

import no.elviza.component.EntityManager;
import no.elviza.component.GameEntity;
import no.elviza.component.UserData;
import no.elviza.component.UserData.DataPair;
import no.elviza.component.input.StandardInput;
import no.elviza.component.physics.Box2DPhysics;
import no.elviza.libgdx.utils.Dimension;
import no.elviza.ss.logic.Box2DListeners;
import no.elviza.ss.model.Player;
import no.elviza.ss.model.PlayerInput;

import org.junit.Before;
import org.junit.Test;

/**
 * A marble and the floor of LevelGenerator in a server's world, stepped as RenderedSimulation does.
 */
public class MarblePhysicsTest implements EntityManager.ManagerListener {

	World world;
	/**
	 * Context.BOTH, so one manager both simulates and produces snapshots, as a hosting client
	 * does.
	 */
	EntityManager manager = new EntityManager(EntityManager.Context.BOTH);
	GameEntity marble;
	GameEntity removed;

	@Before
	public void setUp() {
		GdxNativesLoader.load();
		// Gravity is zero because falling happens along z, outside Box2D.
		world = new World(new Vector2(), false);
		world.setContactListener(Box2DListeners.getMasterListener(manager));
		manager.setListener(this);
		// The floor's bottom is at z = -5 and its depth is 2, so its top is at z = -3, where the
		// marble is expected to rest.
		manager.addEntity(new GameEntity(new Box2DPhysics(new UserData(new DataPair("BODY", "StaticBody"),
				new DataPair("type", "rect")), new Vector3(0, 0, -5), new Dimension(20, 20, 2))));
		marble = new GameEntity(new MarblePhysics(new UserData(new DataPair("BODY", "DynamicBody"),
				new DataPair("type", "circle"))), new StandardInput());
		manager.addEntity(marble);
		// Entities are only given bodies in this world here, after both have been added.
		manager.loadEntity(world);
	}

	void run(float seconds) {
		// About 60 steps per second of simulated time: run(3) makes roughly 180 steps, each
		// followed by the manager update and the removal of dead entities.
		for (float t = 0; t < seconds; t += 1 / 60f) {
			world.step(1 / 60f, 4, 4);
			manager.run(1 / 60f);
			manager.checkRemoval(world);
		}
	}

	float z() {
		return marble.getExtends(MarblePhysics.class).getPosition().z;
	}

	@Test
	public void fallsOntoTheFloorAndStays() {
		// The marble starts at z = 25, above the floor top at -3.
		assertEquals(25f, z(), 0.001f);
		run(3);
		assertEquals(-3f, z(), 0.05f);
		run(1);
		assertEquals(-3f, z(), 0.05f);
		assertTrue(marble.isAlive());
		// Resting on the floor does not hold it in place on the table
		Vector2 at = marble.getExtends(MarblePhysics.class).getBody().getPosition();
		assertEquals(1f, at.x, 0.01f);
		assertEquals(1f, at.y, 0.01f);
	}

	@Test
	public void offTheFloorItFallsDiesAndIsRemoved() {
		run(3);
		// x = 30 lies outside the 20-wide floor, so the marble no longer overlaps it and keeps
		// falling until it dies.
		marble.getExtends(MarblePhysics.class).getBody().setTransform(30, 0, 0);
		run(3);
		assertFalse(marble.isAlive());
		// Set by removesEntity, which the manager calls as the listener registered in setUp.
		assertSame(marble, removed);
		assertNull(manager.get(marble.getId()));
		// The clients are told in the next snapshots
		assertTrue(manager.getSnapshots(true).peek().removed);
	}

	@Test
	public void inputPushesItAndJumpsOnlyFromTheGround() {
		Player player = new Player("Ann", marble);
		PlayerInput jump = new PlayerInput("Ann", 0, 0, true, false, false);
		// In the air it does not jump
		player.runInput(jump);
		run(0.1f);
		// The marble has only fallen, so the jump sent while it was in the air did nothing.
		assertTrue(z() < 25);
		run(3);
		player.runInput(new PlayerInput("Ann", 1, -0.5f, false, false, false));
		world.step(1 / 60f, 4, 4);
		Vector2 velocity = marble.getExtends(MarblePhysics.class).getBody().getLinearVelocity();
		assertTrue(velocity.x > 0);
		assertTrue(velocity.y < 0);
		// Input (1, -0.5) must give a velocity in that same 2:-1 ratio, so x equals -2 times y.
		assertEquals(velocity.x, -2 * velocity.y, 0.001f);
		player.runInput(jump);
		run(0.1f);
		// After 0.1 s from the floor top at -3, the jump has lifted it by more than half a unit.
		assertTrue(z() > -2.5f);
	}

	@Test
	public void aDeadMarbleIsReleasedAndNoLongerSteered() {
		Player player = new Player("Ann", marble);
		PlayerInput push = new PlayerInput("Ann", 1, 0, false, false, false);
		assertTrue(player.isReady());
		marble.setAlive(false);
		player.runInput(push);
		world.step(1 / 60f, 4, 4);
		assertFalse(player.isReady());
		assertNull(player.getControls());
		// The push of 1 on x came after the marble died, so it left the velocity at zero.
		assertEquals(0f, marble.getExtends(MarblePhysics.class).getBody().getLinearVelocity().x, 0f);
	}

	@Override
	public void loadedEntity(GameEntity entity, int remaining) {
	}

	@Override
	public void removesEntity(GameEntity entity) {
		removed = entity;
	}
}
