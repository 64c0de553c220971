/*
 * Stand-in for the remote brain-training service that the Bonsai connector
 * (com.miremex.rl.connector.bonsai.SimulatorSession) talks to, which this project cannot have.
 * A small HTTP server on loopback that registers simulator sessions, drives each through a given
 * number of episodes of a given number of steps, hands out actions drawn from the action schema
 * the simulator registered, and records every state it is sent. It also answers as an exported
 * brain (POST of an observation, answer an action) for playback sessions.
 *
 * Start: java -cp stubs.jar:jackson-*.jar com.miremex.stubs.bonsai.BonsaiServer [--port N]
 *        [--steps N] [--episodes N] [--action-schema FILE]; it prints its URL.
 */
package com.miremex.stubs.bonsai;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BonsaiServer {

	private static final Pattern REGISTER = Pattern.compile(".*/workspaces/([^/]+)/simulatorSessions");
	private static final Pattern ADVANCE = Pattern.compile(".*/workspaces/([^/]+)/simulatorSessions/([^/]+)/advance");
	private static final Pattern DELETE = Pattern.compile(".*/workspaces/([^/]+)/simulators/([^/]+)");

	/** One registered simulator and where it stands in its episodes. */
	public static class Session {
		public final String id;
		public final String workspace;
		public final String name;
		final JsonNode actionSchema;
		final JsonNode configSchema;
		int sequenceId = 1;
		int episode;
		int step;
		boolean inEpisode;
		public volatile boolean unregistered;
		/** The states the simulator sent, in order. */
		public final List<JsonNode> states = new ArrayList<>();

		Session(String id, String workspace, JsonNode registration) {
			this.id = id;
			this.workspace = workspace;
			this.name = registration.path("name").asText();
			this.actionSchema = registration.path("description").path("action");
			this.configSchema = registration.path("description").path("config");
		}
	}

	private final ObjectMapper mapper = new ObjectMapper();
	private final Random random = new Random();
	private final AtomicInteger nextId = new AtomicInteger(1);
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private final int steps;
	private final int episodes;
	private volatile JsonNode brainActionSchema;
	/** The observations sent to the exported-brain route. */
	public final List<JsonNode> predictions = new ArrayList<>();
	private final HttpServer server;

	public BonsaiServer(int port, int steps, int episodes) throws IOException {
		this.steps = steps;
		this.episodes = episodes;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public Map<String, Session> getSessions() {
		return sessions;
	}

	/** Action schema (as the connector's Serializer writes it) used by the exported-brain route. */
	public void setBrainActionSchema(String schemaJson) throws IOException {
		brainActionSchema = mapper.readTree(schemaJson);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		byte[] body = ex.getRequestBody().readAllBytes();
		Matcher m;
		try {
			if ("POST".equals(method) && (m = REGISTER.matcher(path)).matches()) {
				String id = "s" + nextId.getAndIncrement();
				Session s = new Session(id, m.group(1), mapper.readTree(body));
				sessions.put(id, s);
				ObjectNode event = mapper.createObjectNode().put("type", "Registered").put("sessionId", id)
						.put("sequenceId", 1);
				event.putObject("registered").put("name", s.name);
				reply(ex, 201, event);
			} else if ("POST".equals(method) && (m = ADVANCE.matcher(path)).matches()) {
				Session s = sessions.get(m.group(2));
				if (s == null || s.unregistered || !s.workspace.equals(m.group(1))) {
					reply(ex, 404, mapper.createObjectNode().put("error", "no such session"));
					return;
				}
				synchronized (s) {
					reply(ex, 200, advance(s, mapper.readTree(body)));
				}
			} else if ("DELETE".equals(method) && (m = DELETE.matcher(path)).matches()) {
				Session s = sessions.get(m.group(2));
				if (s == null) {
					reply(ex, 404, mapper.createObjectNode().put("error", "no such session"));
					return;
				}
				s.unregistered = true;
				reply(ex, 200, mapper.createObjectNode().put("sessionId", s.id));
			} else if ("POST".equals(method)) {
				JsonNode schema = brainActionSchema;
				if (schema == null) {
					reply(ex, 409, mapper.createObjectNode().put("error", "no action schema for the brain"));
					return;
				}
				synchronized (predictions) {
					predictions.add(mapper.readTree(body));
				}
				reply(ex, 200, draw(schema));
			} else {
				reply(ex, 404, mapper.createObjectNode().put("error", "unknown route " + method + " " + path));
			}
		} catch (IOException e) {
			reply(ex, 400, mapper.createObjectNode().put("error", String.valueOf(e.getMessage())));
		}
	}

	/** Records the state the simulator sent and gives its next event. */
	private ObjectNode advance(Session s, JsonNode request) {
		boolean halted = request.path("halted").asBoolean();
		if (s.inEpisode) {
			s.states.add(request.path("state"));
		}
		ObjectNode event = mapper.createObjectNode().put("sessionId", s.id).put("sequenceId", ++s.sequenceId);
		if (!s.inEpisode) {
			if (s.episode >= episodes) {
				event.put("type", "Unregister").putObject("unregister");
				return event;
			}
			s.inEpisode = true;
			s.step = 0;
			event.put("type", "EpisodeStart").putObject("episodeStart").set("config", draw(s.configSchema));
		} else if (halted || s.step >= steps) {
			s.inEpisode = false;
			s.episode++;
			event.put("type", "EpisodeFinish").putObject("episodeFinish").put("reason",
					halted ? "Terminal" : "Interrupted");
		} else {
			s.step++;
			event.put("type", "EpisodeStep").putObject("episodeStep").set("action", draw(s.actionSchema));
		}
		return event;
	}

	/** A random value within a schema: a Struct field by field, numbers within their values or range. */
	JsonNode draw(JsonNode schema) {
		String category = schema.path("category").asText();
		if ("Struct".equals(category)) {
			ObjectNode o = mapper.createObjectNode();
			for (JsonNode field : schema.path("fields")) {
				o.set(field.path("name").asText(), draw(field.path("type")));
			}
			return o;
		}
		if ("Array".equals(category)) {
			ArrayNode a = mapper.createArrayNode();
			for (int i = 0; i < schema.path("length").asInt(); i++) {
				a.add(draw(schema.path("type")));
			}
			return a;
		}
		JsonNode values = schema.has("values") ? schema.get("values") : schema.get("namedValues");
		if (values != null && values.size() > 0) {
			JsonNode v = values.get(random.nextInt(values.size()));
			return mapper.getNodeFactory().numberNode(v.has("value") ? v.get("value").asDouble() : v.asDouble());
		}
		double start = schema.path("start").asDouble(0), end = schema.path("end").asDouble(1);
		double value = start + random.nextDouble() * (end - start);
		if (schema.has("step") && schema.get("step").asDouble() > 0) {
			double step = schema.get("step").asDouble();
			value = Math.min(end, start + Math.round((value - start) / step) * step);
		}
		return mapper.getNodeFactory().numberNode(value);
	}

	private void reply(HttpExchange ex, int status, JsonNode body) throws IOException {
		byte[] bytes = mapper.writeValueAsBytes(body);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = 0, steps = 10, episodes = 1;
		String schemaFile = null;
		for (int i = 0; i + 1 < args.length; i += 2) {
			switch (args[i]) {
			case "--port": port = Integer.parseInt(args[i + 1]); break;
			case "--steps": steps = Integer.parseInt(args[i + 1]); break;
			case "--episodes": episodes = Integer.parseInt(args[i + 1]); break;
			case "--action-schema": schemaFile = args[i + 1]; break;
			default: throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		BonsaiServer server = new BonsaiServer(port, steps, episodes);
		if (schemaFile != null) {
			server.setBrainActionSchema(new String(Files.readAllBytes(Paths.get(schemaFile)), StandardCharsets.UTF_8));
		}
		server.start();
		System.out.println(server.getUrl());
	}
}
