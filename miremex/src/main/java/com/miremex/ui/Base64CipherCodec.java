/*
 * Wraps a byte-array cipher so strings can be encrypted and decrypted as Base64 text. Encoding
 * turns the string into bytes with the charset, encrypts them and Base64-encodes the result, and
 * decoding runs the same steps in reverse.
 */
package com.miremex.ui;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

//works like a cipher, but encode/decode messages to Base64 format
public final class Base64CipherCodec implements CryptoTransform {

	private final CryptoTransform<byte[]> cipher;
	private final Charset charset;

	public static Base64CipherCodec of(CryptoTransform<byte[]> cipher, Charset charset) {
		Objects.requireNonNull(cipher);

		return new Base64CipherCodec(cipher, charset);
	}

	private Base64CipherCodec(CryptoTransform<byte[]> cipher, Charset charset) {

		this.cipher = cipher;
		this.charset = charset;
	}

	public String encode(String message) {

		byte[] plainText = message.getBytes(charset);
		byte[] cipherText = cipher.encrypt(plainText);
		return Base64.getEncoder().encodeToString(cipherText);
	}

	public String decode3(String base64Message) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Input that is not valid Base64 throws IllegalArgumentException here, before the cipher
		// is called.
		byte[] cipherText = Base64.getDecoder().decode(base64Message);
		byte[] plainText = cipher.decrypt(cipherText);
		// The charset must match the one used by encode, or the text comes back garbled.
		return new String(plainText, charset);
	}

	@Override
	public Object decrypt(Object message) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// The interface is raw-typed and passes Object, so any argument other than a String fails
		// with ClassCastException.
		return decode3((String) message);
	}

	@Override
	public Object encrypt(Object message) {
		return encode((String) message);
	}

}
