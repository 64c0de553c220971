package com.miremex.rl.connector.support;

import com.miremex.engine.MireMexInternalAPI;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

/**
 * Utilities.
 */
@MireMexInternalAPI
public class Utils {

	/**
	 * Parses JSON-serialized map of strings to string.
	 * @param json JSON, serialized as map of strings to string
	 * @return map, contained in the JSON
	 */
	@MireMexInternalAPI
	public static Map<String, String> jsonToStringMap(String json) throws IOException {
		// Malformed JSON surfaces as IOException. Map.class is raw, so values keep the types
		// Jackson parsed and are not converted to strings.
		return new ObjectMapper().readValue(json, Map.class);
	}
}
