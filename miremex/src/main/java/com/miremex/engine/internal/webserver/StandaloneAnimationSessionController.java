/*
 * Serves animation sessions over an embedded Spark/Jetty server. startController first configures
 * the server: it chooses a port, registers a lazily built StoppableJettyFactory, serves static
 * files, installs a filter that rejects non-local clients, and maps two GET routes, one of them
 * handled by the TileCache. It then starts the optional Omniverse link and the base controller.
 * stopServer shuts down the link and the Jetty servers created through the factory.
 */
package com.miremex.engine.internal.webserver;

import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.internal.cd;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.s.OmniverseConnectorLink;
import com.miremex.executor.basic.rest.BasicAnimationSessionController;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;

import spark.Spark;
import spark.embeddedserver.EmbeddedServers;

public class StandaloneAnimationSessionController extends BasicAnimationSessionController<StandaloneAnimationSession,StandaloneAnimationSessionManager> {
	
    private static final int TIMEOUT		= 2000000000;
    private static final int LIMIT			= 70;
    /**
     * This map is static, so every controller shares it. It is keyed by client IP string, and
     * entries are never removed.
     */
    private static final ConcurrentHashMap<String, Boolean> localAddressCache = new ConcurrentHashMap<>();
	
	/**
	 * A value of zero or less is replaced with a free port when the server is configured. After
	 * that, getPort reports the port actually used.
	 */
	private int port;
	private int incomingPort;
	private boolean firstRequest = true;
	private OmniverseConnectorLink omniverse;
	private final com.miremex.engine.internal.webserver.tiles.TileCache tileCache;
	
	/**
	 * The field is created on first use under synchronization. stopServer reads it directly, so a
	 * server that was never configured has nothing to stop.
	 */
	private volatile com.miremex.engine.internal.webserver.config.StoppableJettyFactory config = null;
	
	private synchronized com.miremex.engine.internal.webserver.config.StoppableJettyFactory getConfig() {
		if (config == null) {
			config = new com.miremex.engine.internal.webserver.config.StoppableJettyFactory();
		}
		return config;
	}
	public StandaloneAnimationSessionController(StandaloneAnimationSessionManager sessionManager, ObjectMapper mapper, int port, int incomingPort, IExperimentHost host, com.miremex.engine.internal.webserver.tiles.TileCache tiles) {
		// The Jackson mapper's writeValueAsString is passed to the base class as a function,
		// together with the shared TIMEOUT and LIMIT values.
		super("", mapper::writeValueAsString, sessionManager, TIMEOUT, LIMIT);
		this.port = port;
		this.incomingPort = incomingPort;
		// The Omniverse link exists only when the host asks for it; both start and stop check it
		// for null.
		if (host.isOmniverseAnimtaion()) {
			omniverse = new OmniverseConnectorLink(host);
		}
		tileCache = tiles;
	}

	@Override
	protected void startController() {
		configureServer();
		if (omniverse != null) {
			omniverse.start();
		}
		super.startController();
	}

	private void configureServer() {
		if (port <= 0) {
			port = SharedUtils.findFreePort();
		}
		// The factory, the port and the static files are set before any route is mapped, because
		// Spark fixes its server setup once routes are added.
		EmbeddedServers.add(EmbeddedServers.Identifiers.JETTY, getConfig());
		Spark.port(port);
		Spark.staticFiles.location(new cd(new long[]{2704207420499273623L, -7824134151475941422L, 4089334506879526250L}).toString());
		Spark.before((request, response) -> {
			String ip = request.ip();
			// cache to avoid repeatable interface API calls on localhost request resolving
			Boolean isLocal = localAddressCache.get(ip);
			// Two concurrent requests from an uncached IP may both resolve the address. Both then
			// store the same result.
			if (isLocal == null) {
				isLocal = isLocalAddress(ip);
				localAddressCache.put(ip, isLocal);
			}

			// Only the first local request notifies the local listener on incomingPort with its user
			// agent. Connection failures are silently ignored, and a port of 0 disables this.
			if (isLocal && (incomingPort != 0) && claimFirstRequest()) {
				// The notification runs on its own thread, so the request filter does not wait on
				// the socket connection. It connects to the local host address, not to loopback.
				Thread thread = new Thread(new Runnable() {
					public void run() {
						InetAddress address;
						try {
							address = InetAddress.getLocalHost();
						} catch (Exception e) {
							return; // exception on getting host name
						}
						try (Socket connection = new Socket(address.getHostAddress(), incomingPort);
							 PrintWriter output = new PrintWriter(connection.getOutputStream(), true)) {
							output.println(new cd(new long[]{-3264950667611914358L, -9057805946240630398L, 8802085922173538821L, 9057767469143012321L}).toString() + request.userAgent());
						} catch (Exception e) {
							// failed to communicate
						}
					}
				});
				thread.start();
			}

			// A non-local client is logged with its IP and stopped with a 403 response. Spark.halt
			// ends processing of that request.
			if (!isLocal) {
				String message = new cd(new long[]{3228406741079663680L, -6332080911850564120L, 7018698371746996807L, -6371669014267844658L, 7448873473757607526L, -8334068380550662177L, 3724303663067002151L, 3081843490002169020L, 7994926445254341641L, 656255876673923548L, -4776546667877661433L, 8449367593998329088L, 5534019836701451993L}).toString();
				System.err.println(message + new cd(new long[]{-7440280688742315467L, 4029033044929892919L, -6922570574887390216L}).toString()+ip);
				Spark.halt(403, message);
			}
		});
		Spark.get(new cd(new long[]{3022176369907658322L, -8725938798694030836L}).toString(), (request, response) -> new cd(new long[]{-1158874521814490139L, 7571718942445249075L}).toString());
		Spark.get(new cd(new long[]{-5510787144175869994L, 7232622648585188927L, -8811908295005048208L, -3333280020500886224L, -1739530608893932391L}).toString(), tileCache);
	}

	public int getPort() {
		return port;
	}

	/**
	 * This returns true exactly once per controller, so concurrent first requests cannot both send
	 * the notification.
	 */
	private synchronized boolean claimFirstRequest() {
		boolean first = firstRequest;
		firstRequest = false;
		return first;
	}
	
	

	/**
	 * An address counts as local if it is a wildcard or loopback address, or if it is bound to one
	 * of this machine's network interfaces. If resolution fails, it counts as non-local.
	 */
	private static boolean isLocalAddress(String ip) {
		try {
			InetAddress address = InetAddress.getByName(ip);
			if (address.isAnyLocalAddress() || address.isLoopbackAddress()) {
				return true;
			}
			return NetworkInterface.getByInetAddress(address) != null;
		} catch (IOException e) {
			return false;
		}
	}

	public void stopServer() {
		if (omniverse != null) {
			omniverse.stop();
		}
		if (config != null) {
			config.stopServers();
		}
	}
}
