package com.miremex.engine.internal.webserver.tiles;

import spark.Request;
import spark.Response;
import spark.Route;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves map tiles to the standalone model's browser: the tile at the address the request names
 * (its <code>url</code> parameter) is downloaded once, with the browser's own headers, and kept.
 */
public final class TileCache implements Route {

	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int READ_TIMEOUT_MS = 30000;

	private final Map<String, byte[]> tiles = new ConcurrentHashMap<>();

	@Override
	public Object handle(Request request, Response response) {
		String url = request.queryParams("url");
		if (url == null) {
			response.status(400);
			return null;
		}
		byte[] tile = tiles.get(url);
		if (tile == null) {
			tile = TileDownloader.downloadFile(url, CONNECT_TIMEOUT_MS, READ_TIMEOUT_MS, request::headers, request::headers, false);
			if (tile == null) {
				response.status(404);
				return null;
			}
			tiles.put(url, tile);
		}
		response.raw().setContentLength(tile.length);
		return tile;
	}
}
