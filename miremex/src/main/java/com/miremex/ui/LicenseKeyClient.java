package com.miremex.ui;

import com.google.gson.Gson;
import com.miremex.internal.application.licenseserver.Error;
import com.miremex.internal.application.licenseserver.Key;
import com.miremex.internal.application.licenseserver.License;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client of the license server at the host and port of the preferences: each request is an HTTP GET of
 * http://host:port/&lt;request&gt; with its values as query parameters, and the server answers with a JSON object
 * whose fields are those of the reply class ({@link License}, {@link Key}, {@link Error}). A reply with an errno
 * is a refusal.
 */
public final class LicenseKeyClient {

	private static final int TIMEOUT_MS = 10 * 1000;

	private LicenseKeyClient() {
	}

	/**
	 * Asks for a floating license; the server signs the given data (a nonce or the caller's data, hex).
	 */
	public static License requestLicense(LicenseServerBase settings, String host, int port, String edition,
			String hardwareHash, String data, Map<String, String> client) throws IOException {
		Map<String, String> params = new LinkedHashMap<>(client);
		params.put("edition", edition); //$NON-NLS-1$
		params.put("hash", hardwareHash); //$NON-NLS-1$
		params.put("data", data); //$NON-NLS-1$
		return request("license", settings, host, port, params, License.class); //$NON-NLS-1$
	}

	/**
	 * Asks for a software server key; a refusal is thrown as an IOException with the server's code and text.
	 */
	public static Key requestKey(LicenseServerBase settings, String host, int port, Map<String, String> client)
			throws IOException {
		Key key = request("key", settings, host, port, new LinkedHashMap<>(client), Key.class); //$NON-NLS-1$
		if (key == null || key.hasError()) {
			throw new IOException(key == null ? "key: Unexpected null reply received" //$NON-NLS-1$
					: String.format("%s: %s", key.getErrno(), key.getError())); //$NON-NLS-1$
		}
		return key;
	}

	/**
	 * Registers this computer (its hardware hash) for an edition.
	 */
	public static Error register(LicenseServerBase settings, String host, int port, String edition,
			String hardwareHash, Map<String, String> client) throws IOException {
		Map<String, String> params = new LinkedHashMap<>(client);
		params.put("edition", edition); //$NON-NLS-1$
		params.put("hash", hardwareHash); //$NON-NLS-1$
		return request("register", settings, host, port, params, Error.class); //$NON-NLS-1$
	}

	private static <T> T request(String name, LicenseServerBase settings, String host, int port,
			Map<String, String> params, Class<T> replyType) throws IOException {
		if (host == null || host.isEmpty()) {
			throw new IOException("No license server is set"); //$NON-NLS-1$
		}
		params.put("server", settings.getId()); //$NON-NLS-1$
		params.put("application", settings.getApplicationType().name()); //$NON-NLS-1$
		params.put("version", settings.getVersion()); //$NON-NLS-1$
		params.values().removeIf(v -> v == null);
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			query.append(query.length() == 0 ? "" : "&").append(param.getKey()).append('=') //$NON-NLS-1$ //$NON-NLS-2$
					.append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
		}
		URL url = new URL("http", host, port, "/" + name + "?" + query); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		try {
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				throw new IOException(connection.getResponseCode() + ": " + connection.getResponseMessage()); //$NON-NLS-1$
			}
			try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				return new Gson().fromJson(reader, replyType);
			}
		} finally {
			connection.disconnect();
		}
	}
}
