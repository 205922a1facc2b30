package no.elviza.component;

import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import no.elviza.libgdx.ui.UIManager;

/**
 * Holds the entities. A server (Context.BOTH) steps them and tells clients through snapshots; a
 * client (Context.CLIENT) follows those snapshots. Entities may be added from any thread; they
 * join on the render thread in loadEntity.
 */
public class EntityManager {

	public enum Context {
		CLIENT, BOTH
	}

	/** Seconds between two server snapshots, over which a client smooths **/
	public static float step;
	/** Whether clients smooth positions between snapshots **/
	public static boolean interpolate;

	private static UIManager assetLoader;

	private Context context;
	private ManagerListener listener;
	private ObjectMap<Integer, GameEntity> entities = new ObjectMap<Integer, GameEntity>();
	private Array<GameEntity> loaded = new Array<GameEntity>();
	private Queue<GameEntity> pending = new ConcurrentLinkedQueue<GameEntity>();
	private IntArray removed = new IntArray();
	private int nextId = 1;

	public interface ManagerListener {
		public void loadedEntity(GameEntity entity, int remaining);

		public void removesEntity(GameEntity entity);
	}

	public EntityManager(Context context) {
		this.context = context;
	}

	public static void registerAssetLoader(UIManager loader) {
		assetLoader = loader;
	}

	public static UIManager getAssetLoader() {
		return assetLoader;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setListener(ManagerListener listener) {
		this.listener = listener;
	}

	public void addEntity(GameEntity entity) {
		pending.add(entity);
	}

	public void addEntities(GameEntity... entities) {
		for (GameEntity entity : entities) {
			addEntity(entity);
		}
	}

	/**
	 * Gives the waiting entities their ids, bodies and assets. Id 0 takes the next free id.
	 */
	public void loadEntity(World world) {
		GameEntity entity;
		while ((entity = pending.poll()) != null) {
			if (entity.getId() == 0) {
				entity.setId(nextId);
			}
			nextId = Math.max(nextId, entity.getId() + 1);
			entity.load(world);
			entities.put(entity.getId(), entity);
			loaded.add(entity);
			if (listener != null) {
				listener.loadedEntity(entity, pending.size());
			}
		}
	}

	/**
	 * Steps (server) or follows the snapshots (client), then draws every entity.
	 */
	public void run(float delta) {
		for (int i = 0; i < loaded.size; i++) {
			GameEntity entity = loaded.get(i);
			entity.run(delta, context == Context.BOTH);
		}
	}

	/**
	 * Takes out dead entities. A server tells the clients with its next snapshots.
	 */
	public void checkRemoval(World world) {
		for (int i = loaded.size - 1; i >= 0; i--) {
			GameEntity entity = loaded.get(i);
			if (!entity.isAlive()) {
				loaded.removeIndex(i);
				entities.remove(entity.getId());
				entity.destroy(world);
				if (context == Context.BOTH) {
					removed.add(entity.getId());
				}
				if (listener != null) {
					listener.removesEntity(entity);
				}
			}
		}
	}

	/**
	 * With delta only what changed since the last snapshots, and new entities whole; else every
	 * entity whole. Removals are told either way.
	 */
	public Array<GameEntity.EntitySnapshot> getSnapshots(boolean delta) {
		Array<GameEntity.EntitySnapshot> snapshots = new Array<GameEntity.EntitySnapshot>();
		for (int i = 0; i < loaded.size; i++) {
			GameEntity entity = loaded.get(i);
			GameEntity.EntitySnapshot snapshot = entity.getSnapshot(!delta);
			if (snapshot != null) {
				snapshots.add(snapshot);
			}
		}
		for (int i = 0; i < removed.size; i++) {
			GameEntity.EntitySnapshot snapshot = new GameEntity.EntitySnapshot();
			snapshot.id = removed.get(i);
			snapshot.removed = true;
			snapshots.add(snapshot);
		}
		removed.clear();
		return snapshots;
	}

	/**
	 * The entity with this id, also while it waits to be loaded.
	 */
	public GameEntity get(int id) {
		GameEntity entity = entities.get(id);
		if (entity == null) {
			for (GameEntity waiting : pending) {
				if (waiting.getId() == id) {
					return waiting;
				}
			}
		}
		return entity;
	}

	public ObjectMap<Integer, GameEntity> getEntities() {
		return entities;
	}
}
