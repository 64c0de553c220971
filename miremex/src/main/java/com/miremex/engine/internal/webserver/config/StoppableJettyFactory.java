package com.miremex.engine.internal.webserver.config;

import spark.ExceptionMapper;
import spark.embeddedserver.EmbeddedServer;
import spark.embeddedserver.jetty.EmbeddedJettyFactory;
import spark.route.Routes;
import spark.staticfiles.StaticFilesConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The Jetty servers of the standalone model's web server: made as Spark makes them, and kept so
 * that {@link #stopServers()} can stop them.
 */
public final class StoppableJettyFactory extends EmbeddedJettyFactory {

	private final List<EmbeddedServer> servers = new ArrayList<>();

	@Override
	public synchronized EmbeddedServer create(Routes routeMatcher, StaticFilesConfiguration staticFilesConfiguration,
			ExceptionMapper exceptionMapper, boolean hasMultipleHandler) {
		EmbeddedServer server = super.create(routeMatcher, staticFilesConfiguration, exceptionMapper, hasMultipleHandler);
		servers.add(server);
		return server;
	}

	/** Stops the servers. */
	public synchronized void stopServers() {
		for (EmbeddedServer server : servers) {
			server.extinguish();
		}
		servers.clear();
	}
}
