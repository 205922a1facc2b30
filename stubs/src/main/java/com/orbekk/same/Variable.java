// Stand-in for the com.orbekk.same library, written from this game's callers.
package com.orbekk.same;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.codehaus.jackson.type.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * set() goes through the master to every node. A change makes its value pending and calls the
 * listeners; update() takes the pending value, get() returns it.
 */
public class Variable<T>{

	public interface OnChangeListener<T>{
		void valueChanged(Variable<T> variable, String location);
	}

	private static final Logger logger = LoggerFactory.getLogger(Variable.class);

	final String name;
	private final Client client;
	private final TypeReference<T> type;
	private final List<OnChangeListener<T>> listeners = new CopyOnWriteArrayList<OnChangeListener<T>>();
	private volatile String pending;
	private volatile T value;

	Variable(Client client, String name, TypeReference<T> type){
		this.client = client;
		this.name = name;
		this.type = type;
		pending = client.getState().get(name);
	}

	public void set(T newValue){
		try{
			client.set(name, Client.MAPPER.writeValueAsString(newValue));
		} catch(IOException e){
			logger.error("Could not write variable {}", name, e);
		}
	}

	public void update(){
		String json = pending;
		if(json == null){
			return;
		}
		try{
			value = Client.MAPPER.readValue(json, type);
			pending = null;
		} catch(IOException e){
			logger.error("Could not read variable {}", name, e);
		}
	}

	public T get(){
		return value;
	}

	public void addOnChangeListener(OnChangeListener<T> listener){
		listeners.add(listener);
	}

	void changed(String json, String location){
		pending = json;
		for(OnChangeListener<T> listener : listeners){
			try{
				listener.valueChanged(this, location);
			} catch(RuntimeException e){
				logger.error("Change listener of {} failed", name, e);
			}
		}
	}
}
