/*
 * Base for server and client simulations: it builds the entity manager, a zero-gravity Box2D world
 * wired to the manager's contact listener, and the registered component types. getWorld packs
 * delta or full entity snapshots with any pending message and a rising sequence id. Subclasses
 * supply the message and the server flag. The simulation starts paused.
 */
package no.elviza.ss.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import no.elviza.component.Component;
import no.elviza.component.EntityManager;
import no.elviza.component.GameEntity;
import no.elviza.component.contact.StandardContact;
import no.elviza.component.input.StandardInput;
import no.elviza.component.physics.Box2DPhysics;
import no.elviza.component.renderer.DecalRenderer;
import no.elviza.component.renderer.ModelRenderer;
import no.elviza.component.renderer.TextRenderer;
import no.elviza.libgdx.utils.Stats;
import no.elviza.ss.core.Configuration;
import no.elviza.ss.component.MarblePhysics;
import no.elviza.ss.model.WorldSnapshot;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Simulation {
	protected Logger logger = LoggerFactory.getLogger(getClass());
	protected EntityManager manager;
	/**
	 * Starts paused, so nothing advances until setPaused(false).
	 */
	protected boolean pause = true;
	protected World world;
	boolean headless;
	
	public Simulation() {
		manager = new EntityManager(EntityManager.Context.CLIENT);
		EntityManager.step = Configuration.SV_STEP;
		EntityManager.interpolate = true;
		// The false argument turns off body sleeping, so every body is simulated each step.
		world = new World(new Vector2(0f, 0f), false);
		world.setContactListener(Box2DListeners.getMasterListener(manager));
		Component.registerComponents(new Class[] { DecalRenderer.class,
				TextRenderer.class, ModelRenderer.class, Box2DPhysics.class,
				StandardInput.class, StandardContact.class, MarblePhysics.class });
	}

	public void setListener(EntityManager.ManagerListener listener) {
		manager.setListener(listener);
	}
	
	public WorldSnapshot serializeDeltaWorld() {
		return getWorld(true);
	}

	public WorldSnapshot serializeFullWorld() {
		return getWorld(false);
	}

	/**
	 * Sequence id; it only advances when a snapshot is actually built.
	 */
	int id = 0;

	public WorldSnapshot getWorld(boolean delta) {
		Array<GameEntity.EntitySnapshot> shots = manager.getSnapshots(delta);
		// The message is fetched, and therefore cleared, before the emptiness check, so a message
		// with no entity changes still yields a snapshot.
		String message = getMessage();
		if ((shots == null || shots.size <= 0) && message == null) {
			return null;
		}
		return new WorldSnapshot(shots, Gdx.graphics.getFramesPerSecond(),
				message, id++);
	}

	protected abstract String getMessage(); 

	public abstract boolean isServer();

	public void setPaused(boolean pause) {
		this.pause = pause;
		logger.info("Simulation paused={}", pause);
	}

	public boolean isPaused() {
		return pause;
	}
	
	public World getWorld() {
		return world;
	}
	
	public float getInterpolation(float seconds) {
		// Reads the "lerp" counter, which RenderedSimulation.update increments once per unpaused
		// call.
		return Stats.get("lerp").getTemp(seconds);
	}
}
