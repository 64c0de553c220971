package com.miremex.engine.internal.gis;

import com.miremex.engine.gis.GISResult;
import com.miremex.engine.internal.remote.TimedRequestExecutor;

import java.util.Optional;

/**
 * Loads the JSON answer of a web service.
 *
 * @param <T> the JSON value the service answers with (object or array)
 */
public class JsonRequestLoader<T> {

	private final TimedRequestExecutor<T> executor = new TimedRequestExecutor<>();

	/**
	 * @param timeout milliseconds to connect and to read the answer
	 * @return the answer, or empty if there was none or the request failed
	 */
	public Optional<T> load(String url, int timeout) {
		GISResult<T> result = executor.execute(url, timeout);
		return result.isPresent() ? Optional.of(result.get()) : Optional.empty();
	}
}
