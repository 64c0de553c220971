package com.miremex.tries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.miremex.stubs.cloud.CloudServer;

/**
 * Starts the assembled product with the cloud try as the application, against the replacement cloud
 * server on loopback, and reads the published model back from the server.
 */
class CloudTryTest {

	@Test
	void aModelPublishedFromTheProductIsListedBackByTheServer(@TempDir Path dir) throws Exception {
		try (CloudServer server = new CloudServer(0, "8.8.1", Map.of("ann@example.org", "secret"))) {
			Path exported = Files.createDirectories(dir.resolve("exported"));
			Files.write(exported.resolve("model.jar"), new byte[] { 'P', 'K', 3, 4, 1, 2, 3 });
			Files.writeString(exported.resolve("data.txt"), "demand 12");
			List<String> lines = WorkbenchTryTest.runTry(dir, "com.miremex.ui.tries.cloud", server.getUrl(), "ann@example.org",
					"secret", exported.toString());
			String all = String.join("\n", lines);
			assertTrue(lines.contains("login licence-refused true"), all);
			assertTrue(lines.contains("session true"), all);
			assertTrue(lines.stream().anyMatch(line -> line.startsWith("upload true")), all);
			// The job's last step saves the model, and saving checks the licence: with none, the
			// program asks and the answer Exit stops the save, so no model file is written.
			assertTrue(lines.stream().anyMatch(line -> line.startsWith("dialog ") && line.contains("SaveAction.save")), all);
			assertTrue(Files.notExists(dir.resolve("Shop/Shop.alp")), all);

			// The server's own list for that user holds the model, published, under the id the model took.
			HttpClient client = HttpClient.newHttpClient();
			HttpResponse<String> login = client.send(HttpRequest.newBuilder(URI.create(server.getUrl() + "api/login"))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString("email=ann%40example.org&password=secret")).build(),
					HttpResponse.BodyHandlers.ofString());
			String cookie = login.headers().firstValue("Set-Cookie").orElseThrow().split(";")[0];
			JsonNode models = new ObjectMapper().readTree(client.send(HttpRequest
					.newBuilder(URI.create(server.getUrl() + "api/8.8.1/models")).header("Cookie", cookie).build(),
					HttpResponse.BodyHandlers.ofString()).body());
			assertEquals(1, models.size(), models.toString());
			assertEquals("Shop", models.get(0).path("name").asText());
			assertTrue(models.get(0).path("published").asBoolean());
			String uuid = models.get(0).path("uuid").asText();
			assertTrue(lines.contains("cloud-id " + uuid), all);
			assertTrue(lines.contains("export-folder-removed true"), all);
			assertTrue(lines.contains("signed-out true"), all);
		}
	}
}
