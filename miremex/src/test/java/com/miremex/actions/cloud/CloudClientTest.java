/*
 * Runs the cloud client against a local CloudServer that is started for each test, with the
 * preference store pointed at it and the stored cookies cleared before and after. The tests sign
 * in, sign out and try a wrong password. They check the session through plain HTTP requests that
 * do not go through the client, send one request through the client, and read cookies stored as
 * plain JSON.
 */
package com.miremex.actions.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.stubs.cloud.CloudServer;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The cloud client against the replacement cloud server in stubs/, reached through the preferences
 * the client reads. Signing in and out runs as the program runs it; with no licence the client
 * refuses every request that goes through the licence check. Publishing needs the running program
 * (its bundle version) and is tried in the product: product's CloudTry.
 */
class CloudClientTest {

	private static final String USER = "ann@example.org";
	private static final String PASSWORD = "secret";

	private CloudServer server;

	@BeforeEach
	void startServer() throws IOException {
		// Port 0 lets the server take any free port; the map holds the one account it accepts.
		server = new CloudServer(0, "8.8.1", Map.of(USER, PASSWORD));
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		store.setValue("MireMex.EnableMireMexCloud", true);
		store.setValue("MireMex.UsePrivateCloud", true);
		store.setValue("MireMex.PrivateCloudHost", server.getUrl());
		// Cleared so that no session from an earlier test or run is reused.
		ALCloudPreferences.saveAuthCookies("");
	}

	@AfterEach
	void stopServer() {
		ALCloudPreferences.saveAuthCookies("");
		server.close();
	}

	@Test
	void signsInKeepsTheSessionAndSignsOut() throws Exception {
		// The sign-in itself is answered; checking the session afterwards goes through the licence
		// check, which refuses with no licence.
		IOException refused = assertThrows(IOException.class, () -> ALCloudManager.INSTANCE.logIn(USER, PASSWORD, true));
		// The refusal arrives as an IOException caused by a GeneralSecurityException, and the
		// client does not count as authorized.
		assertInstanceOf(GeneralSecurityException.class, refused.getCause());
		assertFalse(ALCloudManager.INSTANCE.isAuthorized());
		String cookies = ALCloudPreferences.loadCookies();
		// The session cookie was saved even though the sign-in call failed, and sent directly it
		// still gets 200 from the server.
		assertTrue(cookies.contains("SESSION"), cookies);
		assertEquals(200, get("api/current_user", cookies).statusCode());

		ALCloudManager.INSTANCE.signOut();
		// signOut empties the stored cookies and ends the session at the server, so the same
		// cookies now get 401.
		assertEquals("", ALCloudPreferences.loadCookies());
		assertEquals(401, get("api/current_user", cookies).statusCode());
	}

	@Test
	void aWrongPasswordKeepsNoSession() throws Exception {
		// logIn returns a pair whose first value is the HTTP status; a failed sign-in stores no
		// cookies.
		assertEquals(401, ALCloudManager.INSTANCE.logIn(USER, "wrong", false).getValue0());
		assertEquals("", ALCloudPreferences.loadCookies());
	}

	@Test
	void requestsThroughTheClientAreRefusedWithoutALicence() {
		IOException refused = assertThrows(IOException.class, () -> CloudRestHandler.getObjects("models", "", Object.class));
		assertInstanceOf(GeneralSecurityException.class, refused.getCause());
	}

	@Test
	void aSessionStoredInTheOldPlainFormatIsKeptAndStoredEncrypted() throws Exception {
		// A single SESSION cookie in the plain JSON form, written straight into the preference.
		String cookies = new ObjectMapper().writeValueAsString(List.of(new CookieDTO("SESSION", "a1b2", "localhost", null, "/", false)));
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		store.setValue("MireMex.CloudCookies", cookies);

		assertEquals(cookies, ALCloudPreferences.loadCookies());
		// The first load returns the plain JSON and rewrites the stored text in another form; the
		// second load reads that form and still gives the same JSON.
		assertNotEquals(cookies, store.getString("MireMex.CloudCookies"));
		assertEquals(cookies, ALCloudPreferences.loadCookies());
	}

	/**
	 * Adds one Cookie header per stored cookie and sends the request with the JDK HttpClient, so
	 * the server sees the session without the client's licence check.
	 */
	private HttpResponse<String> get(String path, String cookiesJson) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server.getUrl() + path));
		for (CookieDTO cookie : new ObjectMapper().readValue(cookiesJson, CookieDTO[].class)) {
			request.header("Cookie", CookieUtils.toNameValuePair(cookie));
		}
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}
}
