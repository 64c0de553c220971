/*
 * Checks that license requests through LicenseKeyClient end in refusal. Against a local
 * LicenseServer stub, a license request and a registration return objects flagged with an error,
 * and a key request throws an IOException. With no server address, or a port nobody listens on,
 * the request throws before any answer. It also checks that LicenseDrivers.forEdition maps an
 * edition number to a server code and throws for edition 0.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.internal.application.licenseserver.ApplicationType;
import com.miremex.internal.application.licenseserver.Error;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.stubs.licenseserver.LicenseServer;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** No key is made: the license server refuses every request, and with no server set or running there is none. */
class LicenseServerRefusalTest {

	/**
	 * The empty braces make an anonymous subclass; all three tests share this one settings object
	 * with edition 74.
	 */
	private final LicenseServerBase settings = new LicenseServerBase("lic", "server", "lic.dat", "server-id",
			ApplicationType.MIREMEX, 74, "8.0.0") {
	};

	@Test
	void theServerRefusesLicenseKeyAndRegistration() throws Exception {
		// The stub is built with port 0 and asked for its port through getPort; try-with-resources
		// closes it even when an assertion fails.
		try (LicenseServer server = new LicenseServer(0)) {
			License license = LicenseKeyClient.requestLicense(settings, "127.0.0.1", server.getPort(),
					LicenseDrivers.forEdition(74), "00FF", "1234", Map.of("user", "me"));
			assertTrue(license.hasError());
			assertEquals("403", license.getErrno());
			// the text that the licence-server LicenseManager shows with the code
			assertEquals("No license is available for /license", license.getMessage());
			// A refused license carries the code and message but no license data.
			assertEquals(null, license.getLicenseData());

			Error registration = LicenseKeyClient.register(settings, "127.0.0.1", server.getPort(),
					LicenseDrivers.forEdition(56), "00FF", Map.of("user", "me"));
			assertTrue(registration.hasError());

			// Unlike the two calls above, requestKey reports the refusal by throwing; its message
			// begins with the status code, as in "403: ...".
			IOException refused = assertThrows(IOException.class,
					() -> LicenseKeyClient.requestKey(settings, "127.0.0.1", server.getPort(), Map.of("computer", "pc")));
			assertTrue(refused.getMessage().startsWith("403: "), refused.getMessage());
		}
	}

	@Test
	void withoutAServerNoLicenseIsHad() throws Exception {
		// An empty host with port 0 is expected to fail with an IOException without reaching a
		// server.
		assertThrows(IOException.class, () -> LicenseKeyClient.requestLicense(settings, "", 0, "pro", "00", "1", Map.of()));
		int freePort;
		// Binding port 0 and closing the socket at once yields a port with no listener, so the
		// connect below is refused and throws ConnectException.
		try (ServerSocket socket = new ServerSocket(0)) {
			freePort = socket.getLocalPort();
		}
		assertThrows(ConnectException.class,
				() -> LicenseKeyClient.requestLicense(settings, "127.0.0.1", freePort, "pro", "00", "1", Map.of()));
	}

	@Test
	void anUnknownEditionHasNoServerCode() {
		// Edition 1232 maps to the code "uni", while edition 0 throws IllegalStateException.
		assertEquals("uni", LicenseDrivers.forEdition(1232));
		assertThrows(IllegalStateException.class, () -> LicenseDrivers.forEdition(0));
	}
}
