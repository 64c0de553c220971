package com.miremex.ui;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Presents a PIN code to the dongle; the dongle accepts it or refuses it.
 */
public class PinRequest extends DongleSession.Command {

	private static final int CODE = 2;

	private final int pin;
	private boolean accepted;

	public PinRequest(int pin) {
		this.pin = pin;
	}

	public boolean isAccepted() {
		return accepted;
	}

	@Override
	protected byte[] buildRequest() {
		return request(CODE, ByteBuffer.allocate(4).putInt(pin).array());
	}

	@Override
	protected void readResponse(byte[] response) throws IOException {
		try {
			data(response);
			accepted = true;
		} catch (InvalidPinException e) {
			accepted = false;
		}
	}
}
