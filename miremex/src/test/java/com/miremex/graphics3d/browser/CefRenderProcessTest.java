package com.miremex.graphics3d.browser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.cef.CefRenderException;
import com.miremex.preferences.MireMexPreferences;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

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
	@Test
	void theChildStopsWithTheIdeAndIsStartedAgainOnTheNextUse(@TempDir Path dir) throws Exception {
		Path obj = dir.resolve("line.obj");
		Files.writeString(obj, "v 0 0 0\nv 4 0 0\n");
		MireMexCefRenderClient client = new MireMexCefRenderClient("file:index.html");
		try {
			try (ServerSocket ide = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
				MireMexPreferences.getPreferenceStore().setValue("MireMex.IncomingDataPort", Integer.toString(ide.getLocalPort()));
				assertTrue(client.loadImage("file:" + obj, "line", 1, 10, ""));
				assertEquals(1, renderProcesses());
			}
			for (int i = 0; i < 100 && renderProcesses() > 0; i++) {
				Thread.sleep(100);
			}
			assertEquals(0, renderProcesses());
			// the client's own handle of the process learns of its end a moment later (the JDK's reaper)
			Field process = MireMexCefRenderClient.class.getDeclaredField("process");
			process.setAccessible(true);
			((Process) process.get(client)).onExit().get(10, TimeUnit.SECONDS);
			try (ServerSocket ide = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
				MireMexPreferences.getPreferenceStore().setValue("MireMex.IncomingDataPort", Integer.toString(ide.getLocalPort()));
				// the new process knows no model yet
				assertTrue(client.loadImage("file:" + obj, "again", 1, 10, ""));
				assertEquals("0.0,0.0,0.0,4.0,0.0,0.0", client.getBounds("again"));
				assertThrows(CefRenderException.class, () -> client.getBounds("line"));
			}
		} finally {
			client.stop();
		}
	}

	private static long renderProcesses() {
		return ProcessHandle.current().children().filter(ProcessHandle::isAlive)
				.filter(p -> p.info().commandLine().orElse("").contains(MireMexCefRenderProcess.class.getName())).count();
	}
}
