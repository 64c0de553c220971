package com.miremex.engine.internal.webserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.Experiment;
import com.miremex.engine.Launcher;
import com.miremex.engine.gui.ExperimentHost;
import com.miremex.engine.gui.ExperimentServerSupport;
import com.miremex.engine.gui.IExperimentServer;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.webserver.tiles.TileCache;
import com.miremex.engine.omniverse_connector.OmniverseHelper;
import com.miremex.models.sample.SampleSimulation;
import com.miremex.models.sample.Walkers;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The standalone web server of a model's experiment host, started as the host starts it after a
 * run once the launcher has registered it (Launcher.initHost, then ExperimentServerSupport.newServer;
 * the host's own call of initHost goes through hidden class and method names), on free ports. The
 * model is animated in Omniverse: the server starts the connector program that
 * AL_OMNIVERSE_CONNECTOR_PATH names (the build points it into target/), here a script that keeps
 * what it is sent.
 */
class StandaloneWebServerTest {

	private static IExperimentServer server;
	private static int port;
	private static Path received;
	private static Walkers root;

	/** Behind the licence check: the experiment is of kind 8, as in the engine's model runs. */
	@BeforeAll
	static void runAndStartServer() throws Exception {
		Path connector = Path.of(OmniverseHelper.getConnectorPath());
		received = Path.of(connector + ".received");
		Files.createDirectories(connector.getParent());
		Files.deleteIfExists(received);
		Files.writeString(connector, "#!/bin/bash\n# connects to the model at -H host -P port\n"
				+ "exec 3<>\"/dev/tcp/$2/$4\" && cat <&3 > \"$0.received\"\n");
		connector.toFile().setExecutable(true);
		System.setProperty("standaloneOmniConnectorPort", Integer.toString(SharedUtils.findFreePort()));

		SampleSimulation<Walkers> experiment = new SampleSimulation<>(Walkers::new, 20, EventSelectionMode.EVENT_SELECTION_FIFO) {
			@Override
			public boolean isOmniverseEnabled() {
				return true;
			}

			@Override
			public void setupOmniverseParameters(Walkers root) {
				getUsdContext().setConnectionParameters("omniverse://localhost/walkers.usd", "", true, false, false);
				getUsdContext().createAgentsUsdRepresentation(Arrays.asList(root.walkers), "/Walker.usd");
			}
		};
		ExperimentHost host = new ExperimentHost(experiment);
		host.setDeveloperPanelEnabled(true);
		root = (Walkers) experiment.runToEnd().getRoot();
		assertSame(Engine.FINISHED, experiment.getEngine().getState());
		Launcher.initHost(host);
		server = ExperimentServerSupport.newServer(host);
		port = server.start();
		spark.Spark.awaitInitialization();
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

	/** A tile the browser asks for at an address of this machine is not fetched: the request is refused. */
	@Test
	void tileOfALocalAddressIsRefused() throws Exception {
		com.sun.net.httpserver.HttpServer tiles = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		AtomicInteger asked = new AtomicInteger();
		tiles.createContext("/", exchange -> {
			asked.incrementAndGet();
			exchange.getResponseHeaders().add("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, 1);
			exchange.getResponseBody().write(1);
			exchange.close();
		});
		tiles.start();
		int[] status = {200};
		spark.Request request = new spark.Request() {
			@Override
			public String queryParams(String name) {
				return "http://127.0.0.1:" + tiles.getAddress().getPort() + "/4/3/5.png";
			}

			@Override
			public Set<String> headers() {
				return Set.of();
			}
		};
		spark.Response response = new spark.Response() {
			@Override
			public void status(int code) {
				status[0] = code;
			}

			@Override
			public HttpServletResponse raw() {
				return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> null);
			}
		};
		try {
			new TileCache().handle(request, response);
		} finally {
			tiles.stop(0);
		}
		assertEquals(0, asked.get());
		assertEquals(400, status[0]);
	}

	/**
	 * The connector gets the session's scene and then frames of the six walkers (a full frame first,
	 * and the collector's frames since); one has the first walker where its run left it: (30, 40)
	 * in the model, (30, -40, 0) in the world of the stage, whose y axis is mirrored.
	 */
	@Test
	void connectorReceivesTheFrames() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		String first = Integer.toString(root.walkers[0].getId());
		for (int i = 0; i < 200; i++, Thread.sleep(50)) {
			String[] lines = Files.exists(received) ? Files.readString(received).split("\n", -1) : new String[0];
			// the last piece is a line still being written
			for (int line = 1; line < lines.length - 1; line++) {
				for (JsonNode population : mapper.readTree(lines[line]).get("populations")) {
					for (JsonNode attribute : population.get("attributes")) {
						if (attribute.get("id").asText().equals(first)
								&& attribute.get("value").asText().startsWith("WRL:(30.0, -40.0, 0.0)")) {
							assertEquals("omniverse://localhost/walkers.usd", mapper.readTree(lines[0]).get("scenePath").asText());
							return;
						}
					}
				}
			}
		}
		throw new AssertionError("no frame with the first walker at (30, -40, 0)");
	}
}
