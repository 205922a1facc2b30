/*
 * Joins or creates a shared-state network, then syncs two variables: this player's input, which is
 * sent at a throttled rate, and the world snapshot as a JSON string, which is decoded into the
 * simulation on clients. Connection callbacks are moved onto the render thread, where a stable
 * state sets up the variables, may start the server and unpauses the simulation. Connect or host
 * must run first, because they build the controller and client used everywhere else.
 */
package no.elviza.ss.network;

import static no.elviza.ss.core.Configuration.CLIENT_CMD;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.orbekk.same.Client;
import com.orbekk.same.ConnectionState;
import com.orbekk.same.ConnectionStateListener;
import com.orbekk.same.SameController;
import com.orbekk.same.Services;
import com.orbekk.same.State;
import com.orbekk.same.Variable;
import com.orbekk.same.VariableFactory;
import com.orbekk.same.config.Configuration;

import no.elviza.libgdx.utils.Stats;
import no.elviza.ss.logic.RenderedSimulation;
import no.elviza.ss.model.PlayerInput;
import no.elviza.ss.model.WorldSnapshot;
import no.elviza.ss.stats.Statistics;

import org.codehaus.jackson.type.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameClient implements Variable.OnChangeListener<String>{

	private Logger logger = LoggerFactory.getLogger(this.getClass().getSimpleName());
	
	public static final String VARIABLE_INPUT = "input";
	public static final String VARIABLE_SNAPSHOT = "snapshot";

	private Client client;

	private RenderedSimulation simulation;

	private Variable<PlayerInput> inputVariable;
	private Variable<String> worldVariable;

	private SameController controller;
	private PlayerInput input;
	private float sampledTime;
	private String masterLocation;
	private ConnectionListener listener;
	
	/**
	 * Built as localIp:pport in setupClient, the same form that NetworkUtils.getLocation returns;
	 * it is static, so the last client set up overwrites it.
	 */
	public static String clientLocation;
	
	public GameClient(RenderedSimulation simulation, ConnectionListener listener){
		this.simulation = simulation;
		this.listener = listener;
	}
	
	/**
	 * Reuses an existing client, and the join target is ip with the configured pport appended. On
	 * failure the controller is stopped, the listener is told which ip failed, and masterLocation
	 * keeps its old value.
	 */
	public void connect(String ip){
		if(client == null){
			client = setupClient();
		}
		
		Services.MasterState master = Services.MasterState.newBuilder().setMasterLocation(NetworkUtils.getLocation(ip)).build();
		try{
			client.joinNetwork(master);
			masterLocation = ip;
		} catch(Exception e){
			logger.error("Network unavailable", e);
			controller.stop();
			listener.noConnection(ip);
		}
	}
	
	/**
	 * Runs once, from the first stable state; both variables must exist before the simulation
	 * receives them and before this class listens for world changes.
	 */
	private void setupVariables(){
		inputVariable = VariableFactory.create(client.getInterface())
				.create(VARIABLE_INPUT, new TypeReference<PlayerInput>(){});
		
		worldVariable = VariableFactory.create(client.getInterface())
				.create(VARIABLE_SNAPSHOT, new TypeReference<String>(){});
		
		simulation.setupSimulation(inputVariable, worldVariable);
		
		worldVariable.addOnChangeListener(this);
	}
	
	/**
	 * Always builds a new client and controller, replacing any from an earlier call.
	 */
	public void host(){
		client = setupClient();
		controller.createNetwork(NetworkUtils.getConfig().get("networkName"));
		controller.registerCurrentNetwork();
	}
	
	private Client setupClient(){
		Configuration config = NetworkUtils.getConfig();
		
		logger.info("Local ip={}", config.get("localIp"));
		controller = SameController.create(config);
		
		input = new PlayerInput(getRandomNick());
		
		clientLocation = new StringBuilder().append(config.get("localIp")).append(":").append(config.get("pport")).toString();
		try {
			controller.getClient().getInterface().addConnectionStateListener(connectionListener);
			controller.start();
			// Returns null when registering the listener or starting the controller fails, after
			// logging the error.
			return controller.getClient();
		} catch (Exception e) {
			logger.error("Could not load client", e);
		} 
		return null;
	}
	
	String[] nicks = new String[] { "Bill", "Carl", "Steve", "Ann", "Kjetil", "Jonas", "Frida", "Dean", "Ingvild", "Lars"};
	
	private String getRandomNick(){
		return nicks[MathUtils.random(3)];
	}

	@Override
	public void valueChanged(Variable<String> variable, String value) {
		// While paused, the update is not pulled at all, so no ticks are counted.
		if(simulation.isPaused()) return;
		
		worldVariable.update();
		Stats.get("ticks").inc();
		Statistics.getInstance().incTickrate();

		// A server counts the tick but does not decode or append the snapshot.
		if(simulation.isServer()){
			return;
		}

		final String json = worldVariable.get();
		final WorldSnapshot snapshot = simulation.getJson().fromJson(WorldSnapshot.class, json);
		
		simulation.appendUpdate(snapshot);

	}

	/**
	 * Every call stores the sample, but it is only sent once the summed frame time reaches
	 * CLIENT_CMD, after which the counter restarts at zero. While paused nothing is sent and time
	 * keeps adding up, so the first call after unpausing sends right away if the threshold has
	 * been passed.
	 */
	public boolean transmitInput(float time, float x, float y, boolean jump, boolean ready, boolean full){
		sampledTime += time;
		input.acclX = x;
		input.acclY = y;
		input.jump = jump;
		input.ready = ready;
		input.full = full;
		if(sampledTime < CLIENT_CMD || simulation.isPaused()) return false;

		inputVariable.set(input);
		sampledTime = 0;

		Stats.get("commands").inc();
		
		return true;
	}

	private ConnectionStateListener connectionListener = new ConnectionStateListener(){

		@Override
		public void connectionStatusChanged(final ConnectionState state) {
			// Network threads report too, so the change is handled on the render thread.
			Gdx.app.postRunnable(new Runnable() {
				public void run() {
					changed(state);
				}
			});
		}

		private void changed(ConnectionState state) {
			logger.info("Connection state changed={}", state);
			
			listener.connectionStateChanged(state);
			
			// Only STABLE, UNSTABLE and DISCONNECTED are acted on; any other state is just
			// forwarded to the listener above.
			if(state == ConnectionState.STABLE){
				if(worldVariable == null){
					setupVariables();
				}
				
				listener.stableConnection();
				
				// The simulation switches to server mode only on the node whose own location
				// matches the master's.
				if(becameMaster()){
					simulation.startServer(client.getInterface());
					listener.becameMaster();
				} 
				
				// Refreshed on each stable state, so getHost follows a change of master.
				masterLocation = client.getMaster().getMasterLocation();
				simulation.setPaused(false);
				
			} else if(state == ConnectionState.UNSTABLE){
				simulation.setPaused(true);
				listener.lostConnection();
			} else if(state == ConnectionState.DISCONNECTED){
				simulation.setPaused(true);
				listener.disconnected();
			}
		}
	};

	private boolean becameMaster() {
		if(client.getClientState().getLocation().equals(client.getMaster().getMasterLocation())){
			return true;
		} 
		return false;
	}
	
	public State getClientState() {
		return client.getInterface().getState();
	}

	public String getHost() {
		return masterLocation;
	}
	
	public float getCommandRate(float time){
		return Stats.get("commands").getTemp(time);
	}
	
	public void setReady(){
		this.input.setReady();
	}

	public void killMaster() {
		controller.killMaster();
		logger.info("Killed master");
	}

	public void disconnect() {
		simulation.setPaused(true);
		controller.stop();
	}
}
