package com.miremex.ui;

import java.io.IOException;

/**
 * Has the dongle sign the given data with its licence key; the caller checks the signature with
 * the program's public key, which proves that a genuine dongle answered.
 */
public class SignedRequest extends DongleSession.Command {

	private static final int CODE = 5;

	private final byte[] data;
	private byte[] id;
	private byte[] signature;

	public SignedRequest(byte[] data) {
		this.data = data;
	}

	/** The ID that the dongle gave for this computer's hardware hash. */
	public void setHardwareHash(byte[] id) {
		this.id = id;
	}

	public byte[] getSignature() {
		return signature;
	}

	@Override
	protected byte[] buildRequest() {
		return request(CODE, id, data);
	}

	@Override
	protected void readResponse(byte[] response) throws IOException {
		signature = data(response);
	}
}
