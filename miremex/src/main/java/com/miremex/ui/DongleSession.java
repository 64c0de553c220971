package com.miremex.ui;

import Sense4.JavaSense4;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Runs commands on one dongle: each command builds its request, the dongle answers, and the
 * command reads the answer. The dongle is opened for each command and closed after it.
 */
public class DongleSession {

	/** The vendor code that the program's dongles carry. */
	public static final String VENDOR_CODE = "miremex";

	private final Dongle dongle;

	public DongleSession(Dongle dongle) {
		this.dongle = dongle;
	}

	public void execute(Command command) throws IOException {
		JavaSense4 device = JavaSense4.open(dongle.getSerialNumber());
		try {
			command.readResponse(device.exchange(command.buildRequest()));
		} finally {
			device.close();
		}
	}

	public void execute(DongleCommand command) {
		command.run(dongle);
	}

	/**
	 * A request to the dongle. A request starts with its command code; an answer starts with a
	 * status byte, which is followed by the data.
	 */
	public abstract static class Command {

		protected static final int STATUS_OK = 0;
		protected static final int STATUS_INVALID_PIN = 1;

		protected abstract byte[] buildRequest() throws IOException;

		protected abstract void readResponse(byte[] response) throws IOException;

		/** A request made of the command code and the parts that follow it. */
		protected static byte[] request(int code, byte[]... parts) {
			ByteArrayOutputStream request = new ByteArrayOutputStream();
			request.write(code);
			for (byte[] part : parts) {
				request.write(part, 0, part.length);
			}
			return request.toByteArray();
		}

		/** The data of an answer whose status is OK. */
		protected static byte[] data(byte[] response) throws IOException {
			if (response.length == 0) {
				throw new IOException("The dongle gave no answer");
			}
			if (response[0] == STATUS_INVALID_PIN) {
				throw new InvalidPinException();
			}
			if (response[0] != STATUS_OK) {
				throw new IOException("The dongle answered with error " + response[0]);
			}
			return Arrays.copyOfRange(response, 1, response.length);
		}
	}
}
