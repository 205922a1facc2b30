package no.elviza.component;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * Key-value data of a Box2D body, and the entity that owns the body. Keys: BODY (the body type
 * name) and type (rect or circle).
 */
public class UserData {

	private ObjectMap<String, Object> store = new ObjectMap<String, Object>();
	private transient GameEntity entity;

	private UserData() {
	}

	public UserData(DataPair... pairs) {
		for (DataPair pair : pairs) {
			store.put(pair.key, pair.value);
		}
	}

	public Object get(String key) {
		return store.get(key);
	}

	public GameEntity getEntity() {
		return entity;
	}

	public void setEntity(GameEntity entity) {
		this.entity = entity;
	}

	public static class DataPair {
		private String key;
		private Object value;

		public DataPair(String key, Object value) {
			this.key = key;
			this.value = value;
		}
	}
}
