package com.miremex.ui;

import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Reads the licence stored on the dongle. The dongle answers with the serialized licence content.
 */
public class ReadLicenseCommand extends DongleSession.Command {

	private static final int CODE = 3;

	private final boolean withExtra;
	private byte[] id;
	private LicenseContent licenseContent;

	/**
	 * @param withExtra whether the dongle is to include the licence's extra data (the owner's
	 *                  licence data)
	 */
	public ReadLicenseCommand(boolean withExtra) {
		this.withExtra = withExtra;
	}

	public void setId(byte[] id) {
		this.id = id;
	}

	public LicenseContent getLicenseContent() {
		return licenseContent;
	}

	@Override
	protected byte[] buildRequest() {
		return request(CODE, new byte[] { (byte) (withExtra ? 1 : 0) }, id);
	}

	@Override
	protected void readResponse(byte[] response) throws IOException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data(response)))) {
			licenseContent = (LicenseContent) in.readObject();
		} catch (ClassNotFoundException | ClassCastException e) {
			throw new IOException("The dongle holds no licence content", e);
		}
	}
}
