/*
 * Finds this machine's IPv4 address and builds a single cached configuration for the shared-state
 * library from it, holding the service and peer ports, a base URL, a directory location and a
 * network name. Location strings join a host with the peer port.
 */
package no.elviza.ss.network;

import com.orbekk.same.config.Configuration;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;

import no.elviza.ss.core.SSListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkUtils {

	private static Logger logger = LoggerFactory.getLogger(NetworkUtils.class);
	private static com.orbekk.same.config.Configuration config;
	private static final int SERVICE_PORT = 15068;
	private static final int PPORT = 15070;
	public static final String DIRECTORY_HOST = "directory.example";
	public static final int DIRECTORY_PORT = 15072;
	
	/**
	 * Scans interfaces in the order the platform lists them and returns the first IPv4 address
	 * found, or null when no interface has one.
	 */
	public static Inet4Address getAddress() throws SocketException {
		final Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
		for (NetworkInterface netint : Collections.list(nets)) {
			final Inet4Address address = getAddress(netint);
			if(address != null){
				logger.info("Set address={}", address);
				return address;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first IPv4 address bound to this interface, skipping IPv6 ones, or null if there
	 * is none.
	 */
	static Inet4Address getAddress(NetworkInterface netint)
			throws SocketException {
		final Enumeration<InetAddress> inetAddresses = netint
				.getInetAddresses();
		for (InetAddress inetAddress : Collections.list(inetAddresses)) {
			if (inetAddress instanceof Inet4Address) {
				return (Inet4Address) inetAddress;
			}
		}
		return null;
	}
	
	/**
	 * Built once and reused; later calls return the cached object even if SSListener.address
	 * changes.
	 */
	public static com.orbekk.same.config.Configuration getConfig(){
		if(config != null){
			return config;
		}

		String localIp = null;
		try{
			// An address already set on SSListener takes priority over interface scanning.
			localIp = SSListener.address == null ? getAddress().getHostAddress() : SSListener.address.getHostAddress();
		} catch(SocketException e){
			logger.error("Could not get host address", e);
		}
		
		logger.error("IP address set={}", localIp);

		Properties properties = new Properties();
		final String baseUrl = "http://" + localIp + ":" + SERVICE_PORT + "/";
		properties.setProperty("port", String.valueOf(SERVICE_PORT));
		properties.setProperty("pport", String.valueOf(PPORT));
		properties.setProperty("localIp", localIp);
		properties.setProperty("baseUrl", baseUrl);
		properties.setProperty("directoryLocation", DIRECTORY_HOST+":"+DIRECTORY_PORT);
		properties.setProperty("networkName", "LinuxNetwork");

		config = new Configuration(properties);

		return config;
	}
	
	/**
	 * Returns null until getConfig has run; after that it gives localIp:pport, for example
	 * <localIp>:15070.
	 */
	public static String getLocation(){
		if(config == null){
			return null;
		}
		return new StringBuilder().append(config.get("localIp")).append(":").append(config.get("pport")).toString();
	}
	/**
	 * Depends on getConfig having run first, because it reads pport from the cached config.
	 */
	public static String getLocation(String host){
		return new StringBuilder().append(host).append(":").append(config.get("pport")).toString();
	}
}
