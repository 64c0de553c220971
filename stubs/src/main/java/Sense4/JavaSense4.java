package Sense4;

import java.io.IOException;

/**
 * Stand-in for the driver of the Sense4 USB licence dongle, a device that no machine here has.
 * It finds no dongle, and opening one fails.
 */
public final class JavaSense4 {

	/** Control code that switches a dongle to HID mode (sent by com.miremex.ui.LicenseManager). */
	public static final int S4_SET_HID_MODE = 1;

	private JavaSense4() {
	}

	/** The serial numbers of the attached dongles that carry the vendor code: none here. */
	public static String[] enumerate(String vendorCode) {
		return new String[0];
	}

	/** Opens the dongle with this serial number; none is attached, so this always fails. */
	public static JavaSense4 open(String serialNumber) throws IOException {
		throw new IOException("Dongle " + serialNumber + " is not attached");
	}

	/** Sends a request to the open dongle and returns its answer. */
	public byte[] exchange(byte[] request) throws IOException {
		throw new IOException("Dongle is not attached");
	}

	/** Sends a control code to the open dongle. */
	public void control(int code) throws IOException {
		throw new IOException("Dongle is not attached");
	}

	public void close() {
	}
}
