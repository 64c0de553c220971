/*
 * Plugs a standalone web server into the experiment host. init lowers the SLF4J simple logger
 * level and registers this constructor as the server factory. Each instance builds a session
 * manager, a tile cache and a controller, with ports read from runtime preferences. start returns
 * the port the controller actually bound.
 */
package com.miremex.engine.internal.webserver;

import com.miremex.engine.gui.ExperimentServerSupport;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.gui.IExperimentServer;
import com.miremex.engine.internal.cd;
import com.miremex.engine.internal.RuntimePreferenceReader;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

public class StandaloneWebServer implements IExperimentServer {
	private final StandaloneAnimationSessionManager sessionManager;
	private final StandaloneAnimationSessionController controller;
	private final com.miremex.engine.internal.webserver.tiles.TileCache tileCache;
	
	
	private final ObjectMapper objectMapper = new ObjectMapper();

	public static void init() {
		// The SLF4J simple logger reads this property when it initializes. Setting it here, before
		// any server exists, keeps later Spark and Jetty logging at WARN.
		System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "WARN");
		ExperimentServerSupport.registerFactory(StandaloneWebServer::new);
	}

	public StandaloneWebServer(IExperimentHost host) {
		sessionManager = new StandaloneAnimationSessionManager(host);
		// A port of 0 makes the controller pick a free port. An incoming port of 0 turns off the
		// local first-request notification.
		int serverPort = StandaloneWebServer.getIntFromPreferences("standaloneServerPort", 0);
		int incomingPort = StandaloneWebServer.getIntFromPreferences("miremexIncomingPort", 0);
		
		SharedUtils.setProxySettings();
		tileCache = new com.miremex.engine.internal.webserver.tiles.TileCache();
		controller = new StandaloneAnimationSessionController(sessionManager, objectMapper, serverPort, incomingPort, host, tileCache);
	}

	/**
	 * The default is passed to the reader as text, so a missing key parses back to the default. An
	 * unparsable value, such as "abc", yields the default and prints an error naming the key.
	 */
	public static int getIntFromPreferences(String key, int defaultValue) {
		int result;
		try {
			result = Integer.parseInt(RuntimePreferenceReader.getPreference(key, Integer.toString(defaultValue)));
		}
		catch(NumberFormatException ex) {
			result = defaultValue;
			System.err.println(String.format(new cd(new long[]{-6740683103669915783L, 1062111293160585110L, -7143681895679056131L, -2761129779956704510L, -7010663131581766789L}).toString(), key));
		}
		return result;
	}

	@Override
	public int start() {
		controller.start();
		// The port is read after starting because a configured port of 0 is only resolved during
		// startup.
		return controller.getPort();
	}

	@Override
	public void stop() {
		controller.stopServer();
	}
}
