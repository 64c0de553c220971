package com.miremex.ui;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Writes a vendor update to the dongle. The update data is what is left in the stream.
 */
public class UpdateCommand extends DongleSession.Command {

	private static final int CODE = 4;

	private final DataInputStream update;

	public UpdateCommand(DataInputStream update) {
		this.update = update;
	}

	@Override
	protected byte[] buildRequest() throws IOException {
		return request(CODE, update.readAllBytes());
	}

	@Override
	protected void readResponse(byte[] response) throws IOException {
		data(response);
	}
}
