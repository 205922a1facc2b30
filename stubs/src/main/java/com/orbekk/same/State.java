// Stand-in for the com.orbekk.same library, written from this game's callers.
package com.orbekk.same;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The latest JSON value of every variable this node has seen, by name.
 */
public class State{

	final Map<String, String> values = new ConcurrentHashMap<String, String>();

	public String get(String name){
		return values.get(name);
	}

	@Override
	public String toString(){
		return "State" + values;
	}
}
