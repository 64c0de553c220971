package com.xj.miremex.internal.hi;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Stand-in for the hardware-information accessor of the maker's licence library, which is not in
 * the tree. It computes this computer's hardware hash: four blocks of four bytes, one each for the
 * network adapters' hardware addresses, the host's processors, the operating system and the
 * machine name, so that a licence bound to a computer can tell a changed part from another computer.
 */
public final class HIA {

	private HIA() {
	}

	public static HIA createInstance() {
		return new HIA();
	}

	public byte[] getHash() {
		String[] parts = { hardwareAddresses(), String.valueOf(Runtime.getRuntime().availableProcessors()),
				System.getProperty("os.name") + "/" + System.getProperty("os.arch"), hostName() };
		byte[] hash = new byte[16];
		for (int i = 0; i < parts.length; i++) {
			System.arraycopy(sha256(parts[i]), 0, hash, 4 * i, 4);
		}
		return hash;
	}

	private static String hardwareAddresses() {
		List<String> addresses = new ArrayList<>();
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				byte[] mac = ni.isLoopback() ? null : ni.getHardwareAddress();
				if (mac != null) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						sb.append(String.format("%02x", b));
					}
					addresses.add(sb.toString());
				}
			}
		} catch (SocketException e) {
			// no adapters can be listed: the block stands for none
		}
		Collections.sort(addresses);
		return String.join(",", addresses);
	}

	private static String hostName() {
		String name = System.getenv("COMPUTERNAME");
		if (name == null) {
			name = System.getenv("HOSTNAME");
		}
		if (name == null) {
			try {
				name = java.net.InetAddress.getLocalHost().getHostName();
			} catch (java.io.IOException e) {
				name = "";
			}
		}
		return name;
	}

	private static byte[] sha256(String s) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
