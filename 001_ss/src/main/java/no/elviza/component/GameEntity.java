package no.elviza.component;

import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

/**
 * An entity is its components. The server sends it whole once, then only what changes.
 */
public class GameEntity {

	private int id;
	private String owner;
	private boolean alive = true;
	private boolean sent;
	private Array<Component> components = new Array<Component>();

	public GameEntity() {
	}

	public GameEntity(Component... components) {
		attachComponents(components);
	}

	/**
	 * Builds the entity a full snapshot describes; the id is kept.
	 */
	public GameEntity(EntitySnapshot snapshot) {
		id = snapshot.id;
		for (int i = 0; i < snapshot.cps.size; i++) {
			Snapshot s = snapshot.cps.get(i);
			Component component = Component.create(s.id);
			component.read(s);
			components.add(component);
		}
	}

	public void attachComponents(Component[] components) {
		this.components.addAll(components);
	}

	/**
	 * The first component that is an instance of the type, or null.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getExtends(Class<T> type) {
		for (int i = 0; i < components.size; i++) {
			Component component = components.get(i);
			if (type.isInstance(component)) {
				return (T) component;
			}
		}
		return null;
	}

	/**
	 * Takes the state a snapshot from the server carries.
	 */
	public void update(EntitySnapshot snapshot) {
		if (snapshot.removed) {
			alive = false;
			return;
		}
		for (int i = 0; i < snapshot.cps.size; i++) {
			Snapshot s = snapshot.cps.get(i);
			Component component = (Component) getExtends(Component.getType(s.id));
			if (component != null) {
				component.read(s);
			}
		}
	}

	void load(World world) {
		for (int i = 0; i < components.size; i++) {
			Component component = components.get(i);
			component.load(world, this);
		}
	}

	void run(float delta, boolean server) {
		for (int i = 0; i < components.size; i++) {
			Component component = components.get(i);
			if (server) {
				component.runServer(this, delta);
			} else {
				component.runClient(this, delta);
			}
		}
		for (int i = 0; i < components.size; i++) {
			Component component = components.get(i);
			component.draw(this);
		}
	}

	void destroy(World world) {
		for (int i = 0; i < components.size; i++) {
			Component component = components.get(i);
			component.destroy(world);
		}
	}

	/**
	 * The whole entity, or null when nothing changed since it was last sent.
	 */
	EntitySnapshot getSnapshot(boolean whole) {
		EntitySnapshot snapshot = new EntitySnapshot();
		snapshot.id = id;
		snapshot.owner = owner;
		snapshot.full = whole || !sent;
		snapshot.cps = new Array<Snapshot>();
		for (int i = 0; i < components.size; i++) {
			Component component = components.get(i);
			if (snapshot.full || component.hasChanged()) {
				snapshot.cps.add(component.getSnapshot());
			}
		}
		sent = true;
		return snapshot.cps.size > 0 ? snapshot : null;
	}

	public int getId() {
		return id;
	}

	void setId(int id) {
		this.id = id;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public boolean isAlive() {
		return alive;
	}

	public void setAlive(boolean alive) {
		this.alive = alive;
	}

	@Override
	public String toString() {
		return "GameEntity id=" + id + " owner=" + owner + " components=" + components;
	}

	/**
	 * What the server tells clients of one entity.
	 */
	public static class EntitySnapshot {
		public int id;
		/** Whether cps holds every component, so a client may build the entity from it **/
		public boolean full;
		public String owner;
		public Array<Snapshot> cps;
		/** The server removed the entity **/
		public boolean removed;
	}
}
