/*
 * Starts the renderer's loopback file server on a temporary model file and fetches its URL twice
 * with java.net.http. The first request sends Origin "null", as a page opened from file: does, and
 * gets the body with that origin echoed in Access-Control-Allow-Origin. The second sends a web
 * site's origin and still gets status 200 but no such header, so a browser keeps that page from
 * reading the body.
 */
package com.miremex.graphics3d.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The old renderer's loopback file server: it serves the model file to the renderer's own page,
 * opened from file:, and lets no web page of another origin read it.
 */
class OldBrowser3DRendererTest {

	@Test
	void theModelFileIsReadableByTheFilePageOnly(@TempDir Path dir) throws Exception {
		Path obj = dir.resolve("box.obj");
		Files.writeString(obj, "v 0 0 0\n");
		// HttpFileServer is an inner class, so it is created through an enclosing renderer
		// instance, built here with a null argument.
		OldBrowser3DRenderer.HttpFileServer server = new OldBrowser3DRenderer(null).new HttpFileServer();
		server.start();
		try {
			server.setFile(obj.toString());
			HttpResponse<String> page = get(server.getUrl(), "null");
			assertEquals("null", page.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
			assertEquals("v 0 0 0\n", page.body());
			HttpResponse<String> site = get(server.getUrl(), "https://example.com");
			assertEquals(200, site.statusCode());
			assertNull(site.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
		} finally {
			// Closing in finally frees the server's port even when an assertion fails.
			server.close();
		}
	}

	private static HttpResponse<String> get(String url, String origin) throws Exception {
		// The Origin header is set by hand so the server sees the origin a browser page would
		// send.
		HttpRequest request = HttpRequest.newBuilder(URI.create(url)).header("Origin", origin).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
	}
}
