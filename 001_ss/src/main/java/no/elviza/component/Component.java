package no.elviza.component;

import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

/**
 * A part of a game entity. A component type is known to the network by its index in
 * registerComponents, so every side must register the same classes in the same order.
 */
public abstract class Component {

	private static Array<Class> types = new Array<Class>();

	public static void registerComponents(Class[] classes) {
		types.clear();
		types.addAll(classes);
	}

	/**
	 * An empty component of the type registered under this id.
	 */
	public static Component create(int id) {
		try {
			return (Component) types.get(id).newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Could not create component " + id, e);
		}
	}

	public static Class getType(int id) {
		return types.get(id);
	}

	public int getId() {
		return types.indexOf(getClass(), true);
	}

	/**
	 * Creates what the component needs on the render thread: bodies, models.
	 */
	public void load(World world, GameEntity entity) {
	}

	public void runServer(GameEntity entity, float delta) {
	}

	public void runClient(GameEntity entity, float delta) {
	}

	public void draw(GameEntity entity) {
	}

	public void destroy(World world) {
	}

	/**
	 * Whether the state changed in a way the clients must be told.
	 */
	public boolean hasChanged() {
		return false;
	}

	public Snapshot getSnapshot() {
		Snapshot snapshot = new Snapshot();
		snapshot.id = getId();
		write(snapshot);
		return snapshot;
	}

	protected void write(Snapshot snapshot) {
	}

	public void read(Snapshot snapshot) {
	}
}
