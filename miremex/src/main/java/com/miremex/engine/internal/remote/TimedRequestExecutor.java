package com.miremex.engine.internal.remote;

import com.miremex.engine.gis.GISResult;

import org.json.simple.parser.JSONParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a GET request to a JSON web service and waits for the answer no longer than a time limit.
 *
 * @param <T> the JSON value the service answers with (object or array)
 */
public class TimedRequestExecutor<T> {

	/**
	 * @param timeout milliseconds to connect and, again, to read the answer
	 * @return the answer; empty if the service answered nothing (null); an error if the request
	 *         failed, timed out or the answer is not JSON of the expected kind
	 */
	@SuppressWarnings("unchecked")
	public GISResult<T> execute(String url, int timeout) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
				Object value = new JSONParser().parse(reader);
				return value == null ? GISResult.empty() : GISResult.of((T) value);
			} finally {
				connection.disconnect();
			}
		} catch (Exception | LinkageError e) {
			return GISResult.error();
		}
	}
}
