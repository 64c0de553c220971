package com.miremex.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

/**
 * Turns request data into text that can be sent or pasted: the serialized object, Base64 encoded.
 */
public final class CipherUtils {

	private CipherUtils() {
	}

	/**
	 * @return the text of the data, or null when it cannot be serialized
	 */
	public static String encode(Serializable data) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(data);
		} catch (IOException e) {
			return null;
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}
}
