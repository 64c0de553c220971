package com.miremex.ui;

import Sense4.JavaSense4;

import java.io.IOException;

/**
 * A licence dongle attached to this machine, known by its serial number.
 */
public class Dongle {

	private final String serialNumber;

	private Dongle(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * The first attached dongle that carries the vendor code.
	 *
	 * @throws IOException when no such dongle is attached
	 */
	public static Dongle find(String vendorCode) throws IOException {
		String[] serialNumbers = JavaSense4.enumerate(vendorCode);
		if (serialNumbers.length == 0) {
			throw new IOException("No dongle found");
		}
		return new Dongle(serialNumbers[0]);
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	/** Whether the dongle is still attached. */
	public boolean isConnected() {
		return java.util.Arrays.asList(JavaSense4.enumerate(DongleSession.VENDOR_CODE)).contains(serialNumber);
	}

	/** Sends a control code (such as {@link JavaSense4#S4_SET_HID_MODE}) to the dongle. */
	public void control(int code) throws DongleException {
		try {
			JavaSense4 device = JavaSense4.open(serialNumber);
			try {
				device.control(code);
			} finally {
				device.close();
			}
		} catch (IOException e) {
			throw new DongleException("Control code " + code + " failed", e);
		}
	}
}
