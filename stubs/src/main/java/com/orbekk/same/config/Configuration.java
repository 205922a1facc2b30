// Stand-in for the com.orbekk.same library, written from this game's callers.
package com.orbekk.same.config;

import java.util.Properties;

/** Keys used: localIp, pport, networkName, directoryLocation. */
public class Configuration{

	private final Properties properties;

	public Configuration(Properties properties){
		this.properties = properties;
	}

	public String get(String key){
		return properties.getProperty(key);
	}
}
