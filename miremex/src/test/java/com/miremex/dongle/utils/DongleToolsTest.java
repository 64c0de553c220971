package com.miremex.dongle.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** No machine here has a dongle: the tools say so. */
class DongleToolsTest {

	@Test
	void dongleInfoReportsNoDongle() {
		assertEquals("Error: No dongle found\n ---------------------", DongleInfo.readDongleInfo());
	}

	@Test
	void dongleUpdaterReportsNoDongleAndUpdatesNothing(@TempDir Path dir) throws Exception {
		Path update = Files.write(dir.resolve("dongle7.upd"), new byte[] { 0, 0, 0, 7, 42, 43 });
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			DongleUpdater.main(new String[] { update.toString() });
		} finally {
			System.setOut(out);
		}
		String text = printed.toString(StandardCharsets.UTF_8);
		assertTrue(text.contains("ERROR: No dongle found"), text);
		assertFalse(text.contains("insert dongle"), text);
		assertTrue(text.contains("Reading dongle information...\n---------------------\nError: No dongle found"), text);
	}
}
