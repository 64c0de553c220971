package com.miremex.engine.internal.webserver.tiles;

import spark.Request;
import spark.Response;
import spark.Route;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves map tiles to the standalone model's browser: the tile at the address the request names
 * (its <code>url</code> parameter) is downloaded once, with the browser's own headers, and kept.
 * Only http(s) addresses whose host is no address of this machine or its local network are fetched.
 */
public final class TileCache implements Route {

	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int READ_TIMEOUT_MS = 30000;

	private final Map<String, byte[]> tiles = new ConcurrentHashMap<>();

	@Override
	public Object handle(Request request, Response response) {
		String url = request.queryParams("url");
		if (url == null || !isPublicAddress(url)) {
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

	private static boolean isPublicAddress(String url) {
		try {
			URL address = new URL(url);
			if (!address.getProtocol().equals("http") && !address.getProtocol().equals("https")) {
				return false;
			}
			for (InetAddress host : InetAddress.getAllByName(address.getHost())) {
				if (host.isLoopbackAddress() || host.isAnyLocalAddress() || host.isLinkLocalAddress() || host.isSiteLocalAddress()
						|| host.isMulticastAddress()) {
					return false;
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
