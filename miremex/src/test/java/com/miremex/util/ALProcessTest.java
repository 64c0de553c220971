/*
 * Holds the loopback port 7880 with a ServerSocket and checks the Process that ALProcess.exec
 * returns. While the port is held, the process stays alive as long as its command runs. Once the
 * socket closes, it ends and takes its child command with it. If the command finishes first, it
 * ends with exit value 0. descendantsWithin polls for the command's child process.
 */
package com.miremex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ALProcessTest {

	/** The IDE's incoming data port that ALProcess watches. */
	private static final int IDE_PORT = 7880;

	@Test
	void endsTheCommandWhenTheWatchedPortBecomesFree() throws Exception {
		// Declared outside the try so that both can be checked after the socket is closed.
		Process watchdog;
		List<ProcessHandle> commands;
		// stands in for the running IDE
		try (ServerSocket ide = new ServerSocket(IDE_PORT, 1, InetAddress.getLoopbackAddress())) {
			// The spawned sleep must appear as the watchdog's only descendant within 20 s. With
			// the port held, the watchdog must still be alive 4 s later.
			watchdog = ALProcess.exec("sleep|60");
			commands = descendantsWithin(watchdog, 20_000);
			assertEquals(1, commands.size());
			assertTrue(commands.get(0).info().command().orElse("").endsWith("sleep"));
			assertFalse(watchdog.waitFor(4, TimeUnit.SECONDS));
		}
		// Closing the socket frees the port. The watchdog must then end within 20 s, and the
		// sleep, which would otherwise run 60 s, must be gone.
		assertTrue(watchdog.waitFor(20, TimeUnit.SECONDS));
		commands.get(0).onExit().get(5, TimeUnit.SECONDS);
		assertFalse(commands.get(0).isAlive());
	}

	@Test
	void endsWithTheCommandWhileThePortIsBusy() throws Exception {
		try (ServerSocket ide = new ServerSocket(IDE_PORT, 1, InetAddress.getLoopbackAddress())) {
			Process watchdog = ALProcess.exec("sleep|1");
			assertTrue(watchdog.waitFor(30, TimeUnit.SECONDS));
			// The command ends after about 1 s while the port is still held, and the watchdog
			// exits with the value 0.
			assertEquals(0, watchdog.exitValue());
		}
	}

	/**
	 * Polls every 100 ms until the process has a descendant or timeoutMs has passed, and returns
	 * the last list, which may be empty.
	 */
	private static List<ProcessHandle> descendantsWithin(Process process, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		List<ProcessHandle> found;
		do {
			Thread.sleep(100);
			found = process.descendants().collect(Collectors.toList());
		} while (found.isEmpty() && System.currentTimeMillis() < end);
		return found;
	}
}
