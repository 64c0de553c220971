package com.miremex.engine.gis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Map tiles as a GIS map asks for them: from a tile server on this machine, through the tile
 * provider and its cache.
 */
class TileImageProviderTest {

	@Test
	void tileComesFromItsServerIsDrawnWhenItArrivesAndIsCached(@TempDir Path cache) throws Exception {
		// the cache opens in this folder unless another test opened it before
		System.setProperty(MireMexMapDB.CACHE_PATH_PROPERTY_NAME, cache.toString());
		BufferedImage red = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 256; x++) {
			for (int y = 0; y < 256; y++) {
				red.setRGB(x, y, Color.RED.getRGB());
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(red, "png", png);
		byte[] tile = png.toByteArray();

		List<String> requested = new CopyOnWriteArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			requested.add(exchange.getRequestURI().getPath());
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, tile.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(tile);
			}
		});
		server.start();
		String source = "http://localhost:" + server.getAddress().getPort() + "/tiles-" + System.nanoTime() + "/[zoom]/[x]/[y].png";
		TileImageProvider provider = new TileImageProvider(new TileURLProvider(source));
		try {
			CountDownLatch loaded = new CountDownLatch(1);
			provider.addImageLoadedListener(loaded::countDown);
			// a blank tile stands in until the tile arrives
			assertEquals(Color.WHITE.getRGB(), provider.getImage(3, 5, 4).getRGB(10, 10));
			assertTrue(loaded.await(20, TimeUnit.SECONDS));
			assertTrue(requested.get(0).endsWith("/4/3/5.png"));
			assertEquals(Color.RED.getRGB(), provider.getImage(3, 5, 4).getRGB(10, 10));
			assertArrayEquals(tile, provider.getFromCache(3, 5, 4));

			// a tile one zoom level deeper shows its part of the loaded parent while it loads
			assertEquals(Color.RED.getRGB(), provider.getImage(7, 11, 5).getRGB(200, 200));
		} finally {
			provider.destroy();
			server.stop(0);
		}
	}
}
