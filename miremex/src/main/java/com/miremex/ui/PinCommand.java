package com.miremex.ui;

import java.io.IOException;

/**
 * Presents the PIN to the dongle; a refused PIN throws {@link InvalidPinException}.
 */
public class PinCommand extends DongleSession.Command {

	private static final int CODE = 2;

	private byte[] pin;
	private byte[] id;

	public void setPin(byte[] pin) {
		this.pin = pin;
	}

	public void setId(byte[] id) {
		this.id = id;
	}

	@Override
	protected byte[] buildRequest() {
		return request(CODE, id, pin);
	}

	@Override
	protected void readResponse(byte[] response) throws IOException {
		data(response);
	}
}
