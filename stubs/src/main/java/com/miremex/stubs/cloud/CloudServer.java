/*
 * Stand-in for the MireMex Cloud service, which is an outside host that can't be had here: a small
 * HTTP server on the loopback address with the endpoints the IDE's cloud client calls (sign in and
 * out by email and password, features, version, model list, file upload by SHA-1 hash, model
 * version upload). It keeps everything in memory. The IDE reaches it through its preferences
 * (MireMex.EnableMireMexCloud = true, MireMex.UsePrivateCloud = true,
 * MireMex.PrivateCloudHost = the URL this server prints). Sign-in through the browser
 * (external_auth) is not offered.
 *
 * Start: java -cp stubs.jar:jackson jars com.miremex.stubs.cloud.CloudServer [--port N]
 *        [--version V] --user email:password [--user ...]
 */
package com.miremex.stubs.cloud;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CloudServer implements AutoCloseable {
    private static final String SESSION_COOKIE = "SESSION";
    /**
     * The latest API version whose paths (api/8.8.1/...) this server answers; it answers those of
     * 8.8.0 too, which a client uses while it has not read the features.
     */
    private static final String API_VERSION = "8.8.1";
    private static final List<String> FEATURES = List.of("AL_API@8_8_0", "AL_API@8_8_1", "java@17", "file_as_output");

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    private final String version;
    private final Map<String, String> passwords;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Models by uuid, each with its owner, in upload order. */
    private final Map<String, ObjectNode> models = new LinkedHashMap<>();
    private final Map<String, String> modelOwners = new HashMap<>();

    public CloudServer(int port, String version, Map<String, String> passwords) throws IOException {
        this.version = version;
        this.passwords = passwords;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The host URL for the IDE's MireMex.PrivateCloudHost preference, ending with '/'. */
    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String api = path.startsWith("/api/8.8.0/") ? "/api/8.8.0/" : "/api/" + API_VERSION + "/";
            if (path.equals("/version.txt")) {
                send(ex, 200, version);
            } else if (path.equals("/api/features")) {
                send(ex, 200, mapper.writeValueAsString(FEATURES));
            } else if (path.equals("/api/login") && method.equals("POST")) {
                login(ex);
            } else if (path.startsWith("/files/") && method.equals("PUT")) {
                putFile(ex, path.substring("/files/".length()));
            } else if (path.equals("/api/login") || path.startsWith("/files/")) {
                send(ex, 405, "");
            } else {
                String user = sessionUser(ex);
                if (user == null) {
                    send(ex, 401, "");
                } else if (path.equals("/api/logout")) {
                    sessions.values().remove(user);
                    send(ex, 200, "");
                } else if (path.equals("/api/current_user")) {
                    send(ex, 200, mapper.createObjectNode().put("email", user).toString());
                } else if (path.equals(api + "models") && method.equals("GET")) {
                    listModels(ex, user);
                } else if (path.equals(api + "resources/check-files-for-upload")) {
                    checkFilesForUpload(ex);
                } else if (path.startsWith(api + "models/") && path.endsWith("upload") && method.equals("POST")) {
                    String rest = path.substring((api + "models/").length());
                    String uuid = rest.equals("upload") ? null : rest.substring(0, rest.indexOf('/'));
                    uploadModelVersion(ex, user, uuid);
                } else {
                    send(ex, 404, "");
                }
            }
        } catch (RuntimeException e) {
            send(ex, 400, String.valueOf(e.getMessage()));
        }
    }

    private void login(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String email = form.get("email");
        String password = passwords.get(email);
        if (password == null || !password.equals(form.get("password"))) {
            send(ex, 401, "");
            return;
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, email);
        ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
        send(ex, 200, "");
    }

    private String sessionUser(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(SESSION_COOKIE) && sessions.containsKey(kv[1])) {
                    return sessions.get(kv[1]);
                }
            }
        }
        return null;
    }

    private void listModels(HttpExchange ex, String user) throws IOException {
        ArrayNode list = mapper.createArrayNode();
        synchronized (models) {
            models.forEach((uuid, model) -> {
                if (user.equals(modelOwners.get(uuid))) {
                    list.add(model);
                }
            });
        }
        send(ex, 200, list.toString());
    }

    /** Answers an upload URL for each hash whose file isn't stored yet. */
    private void checkFilesForUpload(HttpExchange ex) throws IOException {
        ArrayNode answer = mapper.createArrayNode();
        for (JsonNode hash : mapper.readTree(ex.getRequestBody())) {
            if (!files.containsKey(hash.asText())) {
                answer.addObject().put("hash", hash.asText()).put("url", getUrl() + "files/" + hash.asText());
            }
        }
        send(ex, 200, answer.toString());
    }

    /** Stores the file only when its content has the SHA-1 named in the URL. */
    private void putFile(HttpExchange ex, String hash) throws IOException {
        byte[] content = ex.getRequestBody().readAllBytes();
        if (!sha1(content).equalsIgnoreCase(hash)) {
            send(ex, 400, "content does not match hash " + hash);
            return;
        }
        files.put(hash, content);
        send(ex, 200, "");
    }

    private static String sha1(byte[] content) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(content));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates the model (uuid null) or adds a version to the user's model; every file of the run
     * configuration that has a hash must have been uploaded.
     */
    private void uploadModelVersion(HttpExchange ex, String user, String uuid) throws IOException {
        JsonNode request = mapper.readTree(ex.getRequestBody());
        JsonNode version = request.path("modelVersion");
        List<String> missing = new ArrayList<>();
        for (String group : new String[] {"jars", "resources"}) {
            for (JsonNode file : request.path("runConfiguration").path(group)) {
                String hash = file.path("hash").asText("");
                if (!hash.isEmpty() && !files.containsKey(hash)) {
                    missing.add(file.path("localPath").asText());
                }
            }
        }
        if (version.isMissingNode() || !missing.isEmpty()) {
            send(ex, 400, version.isMissingNode() ? "modelVersion can not be null" : "files not uploaded: " + missing);
            return;
        }
        ObjectNode model;
        synchronized (models) {
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                model = mapper.createObjectNode().put("uuid", uuid);
                models.put(uuid, model);
                modelOwners.put(uuid, user);
            } else if (user.equals(modelOwners.get(uuid))) {
                model = models.get(uuid);
            } else {
                send(ex, 404, "");
                return;
            }
            model.put("name", version.path("name").asText());
            model.put("imageHash", request.path("imageHash").asText(null));
            model.put("published", request.path("publish").asBoolean());
        }
        ObjectNode created = mapper.createObjectNode().put("modelId", uuid);
        for (String field : new String[] {"name", "description", "modelTimeUnit", "sourcesHash"}) {
            created.set(field, version.path(field).isMissingNode() ? null : version.get(field));
        }
        send(ex, 200, created.toString());
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 0;
        String version = API_VERSION;
        Map<String, String> users = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--version" -> version = args[i + 1];
                case "--user" -> {
                    String[] emailPassword = args[i + 1].split(":", 2);
                    users.put(emailPassword[0], emailPassword[1]);
                }
                default -> throw new IllegalArgumentException(args[i]);
            }
        }
        CloudServer server = new CloudServer(port, version, users);
        System.out.println("CLOUD URL: " + server.getUrl());
    }
}
