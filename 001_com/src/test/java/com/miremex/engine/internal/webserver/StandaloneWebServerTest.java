package com.miremex.engine.internal.webserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.Experiment;
import com.miremex.engine.Launcher;
import com.miremex.engine.gui.ExperimentHost;
import com.miremex.engine.gui.ExperimentServerSupport;
import com.miremex.engine.gui.IExperimentServer;
import com.miremex.models.sample.SampleSimulation;
import com.miremex.models.sample.Walkers;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The standalone web server of a model's experiment host, started as the host starts it once the
 * launcher has registered it (Launcher.initHost, then ExperimentServerSupport.newServer; the host's
 * own call of initHost goes through hidden class and method names), on a free port.
 */
class StandaloneWebServerTest {

	private static ExperimentHost host;
	private static IExperimentServer server;
	private static int port;

	/** Behind the licence check: the experiment is of kind 8, as in the engine's model runs. */
	@BeforeAll
	static void startServer() throws Exception {
		SampleSimulation<Walkers> experiment = new SampleSimulation<>(Walkers::new, 10, EventSelectionMode.EVENT_SELECTION_FIFO);
		java.lang.reflect.Field kind = Experiment.class.getDeclaredField("kind");
		kind.setAccessible(true);
		kind.setInt(experiment, 8);
		host = new ExperimentHost(experiment);
		host.setDeveloperPanelEnabled(true);
		Launcher.initHost(host);
		server = ExperimentServerSupport.newServer(host);
		port = server.start();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	/** The browser's first request: the host's settings, as JSON. */
	@Test
	void configurationIsJson() throws Exception {
		HttpResponse<String> response = HttpClient.newHttpClient().send(
				HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/session/configuration")).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(200, response.statusCode());
		JsonNode configuration = new ObjectMapper().readTree(response.body());
		assertTrue(configuration.get("developerPanelEnabled").asBoolean());
		assertEquals(false, configuration.get("developerPanelVisibleOnStart").asBoolean());
		assertEquals(System.getProperty("java.version"), configuration.get("javaVersion").asText());
		assertEquals("64-bit", configuration.get("architecture").asText());
	}
}
