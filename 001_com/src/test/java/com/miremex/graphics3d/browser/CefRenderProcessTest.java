package com.miremex.graphics3d.browser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.preferences.MireMexPreferences;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The 3D render process: the client starts it as a child JVM on first use, as the 3D renderer
 * does, reads its port and server id from the handshake and renders through it; the child serves
 * while the IDE's incoming port answers.
 */
class CefRenderProcessTest {

	@Test
	void theChildProcessStartsOnFirstUseAndRenders(@TempDir Path dir) throws Exception {
		Path obj = dir.resolve("box.obj");
		Files.writeString(obj, "v 0 0 0\nv 2 0 0\nv 2 1 0\nv 0 1 3\nf 1 2 3\n");
		try (ServerSocket ide = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			MireMexPreferences.getPreferenceStore().setValue("MireMex.IncomingDataPort", Integer.toString(ide.getLocalPort()));
			MireMexCefRenderClient client = new MireMexCefRenderClient("file:index.html");
			try {
				assertTrue(client.loadImage("file:" + obj, "box", 1, 10, ""));
				assertArrayEquals(new double[] { 0, 0, 0, 2, 1, 3 },
						Arrays.stream(client.getBounds("box").split(",")).mapToDouble(Double::parseDouble).toArray());
				assertFalse(client.isSceneReady());
			} finally {
				client.stop();
			}
		}
	}
}
