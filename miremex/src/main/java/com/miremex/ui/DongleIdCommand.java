package com.miremex.ui;

import java.io.IOException;

/**
 * Asks the dongle for its ID, which the PIN and licence commands then present.
 */
public class DongleIdCommand extends DongleSession.Command {

	private static final int CODE = 1;

	private byte[] input;
	private byte[] id;

	public void setInput(byte[] input) {
		this.input = input;
	}

	public byte[] getId() {
		return id;
	}

	@Override
	protected byte[] buildRequest() {
		return request(CODE, input);
	}

	@Override
	protected void readResponse(byte[] response) throws IOException {
		id = data(response);
	}
}
