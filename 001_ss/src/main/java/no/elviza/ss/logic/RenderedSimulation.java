/*
 * Runs a Box2D world as either the server or a client, and draws it each frame. On the server,
 * inputs that arrive through the shared input variable are queued by valueChanged and applied in
 * update. The server then publishes JSON full or delta snapshots into the world variable, at most
 * one per update call and only once SV_STEP of time has built up. On a client, snapshots given to
 * appendUpdate are queued and then applied in update; if none arrives within the threshold, the
 * client steps physics itself. setupSimulation must run before inputs arrive, and startServer
 * switches the instance to server mode.
 */
package no.elviza.ss.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.orbekk.same.ClientInterface;
import com.orbekk.same.Variable;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import no.elviza.component.EntityManager;
import no.elviza.component.GameEntity;
import no.elviza.component.Snapshot;
import no.elviza.component.renderer.ModelRenderer;
import no.elviza.libgdx.grid.Grid;
import no.elviza.libgdx.grid.GridRenderer;
import no.elviza.libgdx.ui.UIManager;
import no.elviza.libgdx.utils.ShaderManager;
import no.elviza.libgdx.utils.Stats;
import no.elviza.ss.core.Configuration;
import no.elviza.ss.model.Player;
import no.elviza.ss.model.PlayerInput;
import no.elviza.ss.model.WorldSnapshot;
import no.elviza.ss.network.GameClient;
import no.elviza.ss.stats.Statistics;

public class RenderedSimulation extends Simulation implements
		Variable.OnChangeListener<PlayerInput>, EntityManager.ManagerListener {

	/** Width of view **/
	public static final int viewWidth = 24;
	/** Height of view **/
	public static final int viewHeight = 24;
	/** Aspect ratio of view **/
	public static final float aspect = (float) Gdx.graphics.getWidth()
			/ Gdx.graphics.getHeight();

	private Grid grid;
	private GridRenderer gridRenderer;
	
	private Box2DDebugRenderer renderer;
	/**
	 * Concurrent queues decouple the arrival of snapshots and inputs from update, which drains
	 * both.
	 */
	private Queue<WorldSnapshot> snapshotQueue = new ConcurrentLinkedQueue<WorldSnapshot>();
	private Queue<PlayerInput> inputs = new ConcurrentLinkedQueue<PlayerInput>();
	
	/**
	 * Players keyed by network location; entries are only added, in valueChanged.
	 */
	private Map<String, Player> clients = new ConcurrentHashMap<String, Player>();
	
	/**
	 * Raised by a join or an input flagged full; updateServer clears it with getAndSet, so one
	 * full snapshot answers any number of requests made since the last send.
	 */
	private AtomicBoolean fullWorld = new AtomicBoolean();

	private Decal background;
	private DecalBatch decalBatch;

	/** Whether to draw debug information or not. **/
	private boolean renderDebug;
	/** Whether this simulation should calculate a server world. **/
	private boolean server;
	private Variable<PlayerInput> variableInput;
	private Variable<String> variableWorld;

	/**
	 * Wall-clock milliseconds of the last applied snapshot; drives the extrapolation decision.
	 */
	private long lastUpdate;
	private boolean extrapolate;

	private Json json;
	private GameEventListener listener;
	/**
	 * Pending announcement; getMessage hands it out once and clears it.
	 */
	private AtomicReference<String> message = new AtomicReference<String>();
	/**
	 * Client or server time not yet spent on fixed Box2D steps.
	 */
	private float accSteps;
	/**
	 * Server time not yet spent on snapshot sends.
	 */
	float accumulated;
	int tick;
	long last;

	public RenderedSimulation(GameEventListener listener) {
		// The superclass constructor has already built the manager and world, so this entity
		// listener can be registered here.
		super.setListener(this);
		renderer = new Box2DDebugRenderer();
		ShaderManager.getInstance().load(aspect, viewWidth, viewHeight, 30,
				200f);
		grid = new Grid(40, (int) (40 * aspect), 1.0f);
		gridRenderer = new GridRenderer(
				ShaderManager.getInstance().getCamera());
		decalBatch = new DecalBatch(new CameraGroupStrategy(
				ShaderManager.getInstance().getCamera()));

		json = new Json();
		// The short tag "s" replaces the Snapshot class name in the JSON the server sends.
		json.addClassTag("s", Snapshot.class);
		this.listener = listener;
	}

	/**
	 * Render simulation.
	 * 
	 * @param delta
	 */
	public void render(float delta) {
		// Stays null until setLoaded, so no background is drawn before that.
		if (background != null) {
			decalBatch.add(background);
			decalBatch.flush();
		}
		if (renderDebug) {
			gridRenderer.renderGrid(grid, Color.WHITE, true);
			renderer.render(world,
					ShaderManager.getInstance().getCamera().combined);
		}
		ShaderManager.getInstance().updateCamera(delta);
		Stats.get("fps").inc();
		Statistics.getInstance().incFPS();
		// Entity logic only runs when unpaused, but the camera and frame counters still advance.
		if (!pause) {
			manager.run(delta);
		}
	}

	public void setLoaded() {
		background = Decal.newDecal(UIManager.getInstance().getRegion("cloud2"));
		background.setPosition(0, 5, -10);
		background.setScale(1f, 1f);
	}

	/**
	 * Update simulation.
	 * 
	 * @param delta
	 */
	public void update(float delta) {
		if (pause) {
			return;
		}
		if (!server) {
			pollSnapshot();
			manager.checkRemoval(world);
			// Extrapolate when no snapshot has arrived for more than 50 ms
			extrapolate = System.currentTimeMillis() - lastUpdate > Configuration.SV_UPDATE_THRESHOLD;
		}

		else {
			updateServer(delta);
		}
		// Only the server or an extrapolating client steps physics; accSteps keeps the remainder
		// that is too short for a full step.
		if(server || extrapolate) {
			accSteps += delta;
			accSteps -= worldUpdate(accSteps, world);
		} 
		manager.loadEntity(world);
		Stats.get("lerp").inc();
	}

	/**
	 * Runs as many whole BOX2D_STEP steps as fit and returns the time consumed. For example, with
	 * a step of 0.02 and accumulated 0.05, floor(2.5) gives 2 steps, 0.04 is returned, and the
	 * caller keeps 0.01.
	 */
	public static float worldUpdate(final float accumulated, World world) {
		if(accumulated < Configuration.BOX2D_STEP) {
			return 0;
		}
		int it = MathUtils.floor(accumulated / Configuration.BOX2D_STEP);
		for(int i = 0; i < it; i++) {
			world.step(Configuration.BOX2D_STEP, Configuration.BOX2D_VEL_IT, Configuration.BOX2D_POS_IT);
		}
		return Configuration.BOX2D_STEP * it;
	}

	/**
	 * Inputs and removals are processed on every call, but a snapshot goes out only once
	 * accumulated reaches SV_STEP. Only one step is subtracted, so with an SV_STEP of 0.05 and a
	 * dt of 0.12, one send leaves 0.07 and the next call sends again.
	 */
	public void updateServer(float dt) {
		handleInput();
		manager.checkRemoval(world);
		if ((accumulated += dt) < Configuration.SV_STEP)
			return;

		// Send world to clients
		if (fullWorld.getAndSet(false)) {
			WorldSnapshot serialized = serializeFullWorld();
			if (serialized != null) {
				// A null snapshot means no changes and no message, so the variable is left
				// untouched.
				variableWorld.set(json.toJson(serialized));
				logger.info("Serialized full snapshot={}", serialized);
			}
		} else {
			WorldSnapshot serialized = serializeDeltaWorld();
			if (serialized != null) {
				variableWorld.set(json.toJson(serialized));
			}
		}

		accumulated -= Configuration.SV_STEP;
	}

	/**
	 * Input from clients or server.
	 */
	public void handleInput() {
		PlayerInput input = null;
		while ((input = inputs.poll()) != null) {
			// Inputs are only queued when clients already holds a player for the location.
			clients.get(input.getLocation()).runInput(input);
		}
	}

	/**
	 * Client recieves snapshot from server.
	 */
	public void appendUpdate(WorldSnapshot snapshot) {
		// The message is shown right away, while the entities are applied later by pollSnapshot
		// during update.
		snapshotQueue .add(snapshot);
		if(snapshot.message != null) {
			listener.serverMessage(snapshot.message);
		}
	}

	/**
	 * Poll snapshot.
	 */
	private void pollSnapshot() {
		WorldSnapshot snapshot = null;
		while ((snapshot = snapshotQueue.poll()) != null) {
			for (GameEntity.EntitySnapshot es : snapshot.entities) {
				updateEntity(es);
			}
			// Each applied snapshot restarts the extrapolation timer.
			lastUpdate = System.currentTimeMillis();
		}
	}

	private void updateEntity(GameEntity.EntitySnapshot snapshot) {
		GameEntity existing = manager.get(snapshot.id);
		if (existing != null) {
			existing.update(snapshot);
		} else if (snapshot.full) {
			createEntity(snapshot);
		}
	}

	private void createEntity(GameEntity.EntitySnapshot entity) {
		GameEntity e = new GameEntity(entity);
		e.setOwner(entity.owner);
		manager.addEntity(e);
		logger.info("Appended entity={}", e);
	}

	public int getEntities() {
		return manager.getEntities().size;
	}

	public boolean toggleDebug() {
		renderDebug = !renderDebug;
		return renderDebug;
	}

	public boolean loaded() {
		// True once any entity exists, which lets startServer skip loading a level that is already
		// present.
		return manager.getEntities().size > 0;
	}

	@Override
	public void valueChanged(Variable<PlayerInput> variable, String location) {
		// Pulls the newest shared value before reading it, on clients too.
		variableInput.update();
		if (!isServer()) {
			return;
		}
		PlayerInput input = variableInput.get();
		Player player = clients.get(location);
		if ( player != null) {
			// A known player's first ready input spawns their controlled entity, and that input is
			// not queued.
			if (player.getControls() == null && input.isReady()) {
				player.setControls(LevelGenerator.createControlledEntity(
						manager, location, player.getNick()));
			} else {
				inputs.add(input.setLocation(location));
			}
		} else if(player == null) {
			System.out.println("Loads player: " + player);
			// A first input from a new location registers the player, binds any entity that
			// location already owns (possibly null) and forces a full snapshot so the newcomer
			// receives every entity.
			player = new Player(input.getNick());
			clients.put(location, player);
			player.setControls(findEntity(location));
			logger.info("Got new connection, passes full world");
			fullWorld.set(true);
			message.set(input.getNick() + " joined the game!");
			Statistics.getInstance().clientAdded();
			Statistics.getInstance().print();
		}
		// Any input flagged full also forces a full snapshot.
		if (input.full) {
			fullWorld.set(true);
		}
		Stats.get("input_changed").inc();
	}

	public void setupSimulation(Variable<PlayerInput> variableInput,
			Variable<String> variableWorld) {
		this.variableInput = variableInput;
		this.variableWorld = variableWorld;
		// Must run before any input changes, or valueChanged would find variableInput null.
		variableInput.addOnChangeListener(this);
	}
	
	public void startServer(ClientInterface clientInterface) {
		if (!loaded()) {
			LevelGenerator.loadLevel(manager, json);
		}
		manager.setContext(EntityManager.Context.BOTH);
		// Interpolation is a static flag, so turning it off here affects every EntityManager.
		EntityManager.interpolate = false;
		server = true;
	}

	@Override
	public boolean isServer() {
		return server;
	}

	int id = 1;

	public Json getJson() {
		return json;
	}

	public void stop() {
		
	}

	public boolean isExtrapolating() {
		return extrapolate;
	}

	public void setInterpolate(boolean checked) {
		EntityManager.interpolate = checked;
	}

	@Override
	public void loadedEntity(GameEntity entity, int remaining) {
		// Only the entity owned by this client's location gets follow mode, and the listener is
		// told it has arrived.
		if (GameClient.clientLocation.equals(entity.getOwner())) {
			entity.getExtends(ModelRenderer.class).setFollow(true);
			listener.recievedEntity();
		}
	}

	@Override
	public void removesEntity(GameEntity entity) {
		if (GameClient.clientLocation.equals(entity.getOwner())) {
			listener.youDied();
		}
		// On the server, the removed entity's owner is announced through the pending message.
		if(this.isServer()) {
			Player p = clients.get(entity.getOwner());
			if(p != null) {
				message.set(p.getNick() + " fell off!");
			}
		}
	}
	
	@Override
	protected String getMessage() {
		// Returns and clears, so each message is sent at most once. The server's own screen shows
		// it too, since the server never applies its own snapshots.
		String tmp = message.getAndSet(null);
		if (tmp != null) {
			listener.serverMessage(tmp);
		}
		return tmp;
	}
	
	public GameEntity findEntity(String loc) {
		// Linear scan over a copy of the entity values; it returns the first entity owned by the
		// location, or null.
		Array<GameEntity> entites = manager.getEntities().values().toArray();
		for(int i = 0; i < entites.size; i++) {
			GameEntity entity = entites.get(i);
			if (entity.getOwner() != null && loc.equals(entity.getOwner())) {
				return entity;
			}
		}
		return null;
	}
}
