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
}
