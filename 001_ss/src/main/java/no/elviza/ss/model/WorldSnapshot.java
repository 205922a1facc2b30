/*
 * Holds one world update: the entity snapshots, an fps value, a message and an id, with a no-arg
 * constructor for JSON decoding.
 */
package no.elviza.ss.model;

import com.badlogic.gdx.utils.Array;

import no.elviza.component.GameEntity;

public class WorldSnapshot{

	public Array<GameEntity.EntitySnapshot> entities;
	public float fps;
	public String message;
	public int id;

	public WorldSnapshot(){
	}
	
	public WorldSnapshot(Array<GameEntity.EntitySnapshot> entities, float fps, String message, int id) {
		this.entities = entities;
		this.fps = fps;
		this.message = message;
		this.id = id;
	}
	
	
}
