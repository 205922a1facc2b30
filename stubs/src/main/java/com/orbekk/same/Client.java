// Stand-in for the com.orbekk.same library, written from this game's callers.
package com.orbekk.same;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.locks.LockSupport;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One node. The master keeps the members in join order and the latest value of each variable and
 * forwards every change to all members and itself. Messages: one JSON object a line. Callbacks
 * run on one event thread per node; the epoch drops anything from before stop().
 */
public class Client implements ClientInterface{

	static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private static final Logger logger = LoggerFactory.getLogger(Client.class);

	private final String location;
	private final State state = new State();
	private final List<ConnectionStateListener> listeners = new CopyOnWriteArrayList<ConnectionStateListener>();
	private final List<Variable<?>> variables = new CopyOnWriteArrayList<Variable<?>>();
	/** Master only: joined members, oldest first. */
	private final Map<String, Conn> members = new LinkedHashMap<String, Conn>();
	private final ThreadPoolExecutor events;
	/** Master first, then members oldest first. */
	private volatile List<String> memberList = Collections.emptyList();
	private volatile String masterLocation;
	private volatile Conn master;
	private volatile ServerSocket server;
	private volatile int epoch;

	Client(String location){
		this.location = location;
		events = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				r -> daemon("same-events-" + location, r));
		events.allowCoreThreadTimeOut(true);
	}

	public ClientInterface getInterface(){
		return this;
	}

	@Override
	public void addConnectionStateListener(ConnectionStateListener listener){
		listeners.add(listener);
	}

	@Override
	public State getState(){
		return state;
	}

	public Services.ClientState getClientState(){
		return new Services.ClientState(location);
	}

	public Services.MasterState getMaster(){
		return Services.MasterState.newBuilder().setMasterLocation(masterLocation).build();
	}

	public void joinNetwork(Services.MasterState masterState) throws IOException{
		if(server != null && server.isClosed()){
			listen();
		}
		int e = epoch;
		Conn c = join(masterState.getMasterLocation(), e);
		fire(ConnectionState.STABLE);
		daemon("same-master-" + location, () -> serve(c, e)).start();
	}

	void listen() throws IOException{
		ServerSocket s = new ServerSocket();
		s.setReuseAddress(true);
		s.bind(address(location));
		server = s;
		int e = epoch;
		daemon("same-accept-" + location, () -> {
			try{
				while(true){
					Conn c = new Conn(s.accept());
					daemon("same-member-" + location, () -> serve(c, e)).start();
				}
			} catch(IOException ex){
				return;
			}
		}).start();
		logger.info("{} listening", location);
	}

	void killMaster(){
		Conn m = master;
		if(isMaster()){
			stop();
		} else if(m != null){
			m.send(new Msg("kill", location, null, null));
		}
	}

	void stop(){
		synchronized(this){
			epoch++;
			masterLocation = null;
			close(server);
			close(master);
			for(Conn c : members.values()){
				c.close();
			}
			members.clear();
			master = null;
		}
		fire(ConnectionState.DISCONNECTED);
	}

	void addVariable(Variable<?> variable){
		variables.add(variable);
	}

	void set(String name, String json){
		Conn m = master;
		if(isMaster()){
			change(name, json, location, epoch);
		} else if(m != null){
			m.send(new Msg("set", location, name, json));
		} else{
			logger.warn("{} has no master, dropped {}", location, name);
		}
	}

	private boolean isMaster(){
		return location.equals(masterLocation);
	}

	synchronized void becomeMaster(){
		masterLocation = location;
		master = null;
		members.clear();
		memberList = Collections.singletonList(location);
		logger.info("{} is master", location);
	}

	private Conn join(String target, int e) throws IOException{
		Socket s = new Socket();
		try{
			s.connect(address(target), 2000);
			s.setSoTimeout(5000);
			Conn c = new Conn(s);
			c.send(new Msg("join", location, null, null));
			Msg welcome = c.read();
			if(!"welcome".equals(welcome.type)){
				throw new IOException(target + " is not a master");
			}
			s.setSoTimeout(0);
			synchronized(this){
				if(e != epoch){
					throw new IOException("Stopped");
				}
				close(master);
				master = c;
				masterLocation = welcome.from;
				memberList = welcome.members;
				state.values.putAll(welcome.values);
			}
			return c;
		} catch(IOException | RuntimeException ex){
			close(s);
			throw ex;
		}
	}

	/** Reads a connection; when the master's ends, fails over and reads the new one. */
	private void serve(Conn c, int e){
		while(c != null){
			try{
				while(true){
					handle(c, c.read(), e);
				}
			} catch(IOException ex){
				c.close();
			}
			if(e != epoch){
				return;
			}
			if(c == master){
				c = failover(e);
			} else{
				dropped(c);
				c = null;
			}
		}
	}

	private void handle(Conn c, Msg m, int e){
		if(c != master && c.peer == null && !"join".equals(m.type)){
			return;
		}
		if("join".equals(m.type)){
			accept(c, m.from, e);
		} else if("set".equals(m.type)){
			change(m.name, m.value, m.from, e);
		} else if("members".equals(m.type)){
			memberList = m.members;
		} else if("kill".equals(m.type)){
			post(this::stop, e);
		}
	}

	private synchronized void accept(Conn c, String from, int e){
		if(e != epoch || !isMaster() || from == null){
			c.send(new Msg("no", location, null, null));
			c.close();
			return;
		}
		close(members.remove(from));
		c.peer = from;
		members.put(from, c);
		Msg welcome = new Msg("welcome", location, null, null);
		welcome.values = new HashMap<String, String>(state.values);
		welcome.members = publishMembers(c);
		c.send(welcome);
		logger.info("{} joined, members {}", from, welcome.members);
	}

	private synchronized void dropped(Conn c){
		if(c.peer != null && members.get(c.peer) == c){
			members.remove(c.peer);
			logger.info("{} left, members {}", c.peer, publishMembers(null));
		}
	}

	/** Master, holding the lock. */
	private List<String> publishMembers(Conn skip){
		List<String> list = new ArrayList<String>();
		list.add(location);
		list.addAll(members.keySet());
		memberList = list;
		Msg msg = new Msg("members", location, null, null);
		msg.members = list;
		for(Conn c : members.values()){
			if(c != skip){
				c.send(msg);
			}
		}
		return list;
	}

	private synchronized void change(String name, String json, String from, int e){
		if(e != epoch){
			return;
		}
		state.values.put(name, json);
		if(isMaster()){
			Msg msg = new Msg("set", from, name, json);
			for(Conn c : members.values()){
				c.send(msg);
			}
		}
		post(() -> {
			for(Variable<?> v : variables){
				if(v.name.equals(name)){
					v.changed(json, from);
				}
			}
		}, e);
	}

	/** The oldest remaining member becomes master; the others join it. */
	private Conn failover(int e){
		logger.warn("{} lost master {}", location, masterLocation);
		master = null;
		post(() -> fire(ConnectionState.UNSTABLE), e);
		List<String> candidates = new ArrayList<String>(memberList);
		candidates.remove(masterLocation);
		for(String candidate : candidates){
			if(candidate.equals(location)){
				becomeMaster();
				post(() -> fire(ConnectionState.STABLE), e);
				return null;
			}
			long end = System.currentTimeMillis() + 5000;
			while(e == epoch && System.currentTimeMillis() < end){
				try{
					Conn c = join(candidate, e);
					post(() -> fire(ConnectionState.STABLE), e);
					return c;
				} catch(IOException ex){
					LockSupport.parkNanos(200000000L);
				}
			}
		}
		logger.error("{} found no master", location);
		post(this::stop, e);
		return null;
	}

	private void post(Runnable r, int e){
		events.execute(() -> {
			if(e == epoch){
				r.run();
			}
		});
	}

	void fire(ConnectionState s){
		logger.info("{} is {}", location, s);
		for(ConnectionStateListener l : listeners){
			try{
				l.connectionStatusChanged(s);
			} catch(RuntimeException ex){
				logger.error("Connection listener failed", ex);
			}
		}
	}

	private static InetSocketAddress address(String location) throws IOException{
		int colon = location.lastIndexOf(':');
		return new InetSocketAddress(InetAddress.getByName(location.substring(0, colon)),
				Integer.parseInt(location.substring(colon + 1)));
	}

	private static Thread daemon(String name, Runnable r){
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private static void close(Closeable c){
		try{
			if(c != null){
				c.close();
			}
		} catch(IOException e){
			return;
		}
	}

	static class Msg{
		public String type, from, name, value;
		public List<String> members;
		public Map<String, String> values;

		Msg(){
		}

		Msg(String type, String from, String name, String value){
			this.type = type;
			this.from = from;
			this.name = name;
			this.value = value;
		}
	}

	private class Conn implements Closeable{
		final Socket socket;
		final BufferedReader in;
		final Writer out;
		volatile String peer;

		Conn(Socket socket) throws IOException{
			this.socket = socket;
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
		}

		Msg read() throws IOException{
			String line = in.readLine();
			if(line == null){
				throw new EOFException();
			}
			return MAPPER.readValue(line, Msg.class);
		}

		synchronized void send(Msg msg){
			try{
				out.write(MAPPER.writeValueAsString(msg));
				out.write('\n');
				out.flush();
			} catch(IOException e){
				close();
			}
		}

		@Override
		public void close(){
			Client.close(socket);
		}
	}
}
