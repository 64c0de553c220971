package com.miremex.engine.internal.remote;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Puts the parameters of a request to the online GIS service into the one URL-safe value that the
 * service's "hash" parameter carries.
 */
public final class UrlParamsEncoder {

	private UrlParamsEncoder() {
	}

	public static String encode(String params) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(params.getBytes(StandardCharsets.UTF_8));
	}
}
