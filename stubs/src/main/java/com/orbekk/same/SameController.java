// Stand-in for the com.orbekk.same library, written from this game's callers.
package com.orbekk.same;

import com.orbekk.same.config.Configuration;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SameController{

	private static final Logger logger = LoggerFactory.getLogger(SameController.class);

	private final Configuration config;
	private final Client client;
	private String networkName;

	private SameController(Configuration config){
		this.config = config;
		client = new Client(config.get("localIp") + ":" + config.get("pport"));
	}

	public static SameController create(Configuration config){
		return new SameController(config);
	}

	public Client getClient(){
		return client;
	}

	/** Listens on localIp:pport; throws when it can't. */
	public void start() throws IOException{
		client.listen();
	}

	public void createNetwork(String name){
		networkName = name;
		client.becomeMaster();
		client.fire(ConnectionState.STABLE);
	}

	/** The directory host is not rebuilt: only logs. */
	public void registerCurrentNetwork(){
		logger.info("Would register network {} (master {}) at {}",
				networkName, client.getMaster().getMasterLocation(), config.get("directoryLocation"));
	}

	public void killMaster(){
		client.killMaster();
	}

	public void stop(){
		client.stop();
	}
}
