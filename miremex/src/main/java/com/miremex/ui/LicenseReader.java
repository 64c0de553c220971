package com.miremex.ui;

import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.util.Arrays;

import javax.xml.bind.DatatypeConverter;

/**
 * Reads a license file and checks its signature with the public key of the reader's key store. A license file
 * holds the length of the serialized license content (4 bytes), the content, then its SHA1withRSA signature.
 * Where the key store, its key or the signature can't be read or don't match, the file is refused with a
 * SignatureException.
 */
public class LicenseReader {

	private final String driverId;
	private final ResourceFactory.FactorySettings settings;
	private LicenseContent content;
	private String serial;

	LicenseReader(String driverId, ResourceFactory.FactorySettings settings) {
		this.driverId = driverId;
		this.settings = settings;
	}

	public LicenseContent read(File file) throws IOException, SignatureException {
		PublicKey key = loadPublicKey();
		byte[] bytes = Files.readAllBytes(file.toPath());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		int length = in.readInt();
		if (length < 0 || length > bytes.length - 4) {
			throw new SignatureException("Not a license file: " + file); //$NON-NLS-1$
		}
		byte[] data = Arrays.copyOfRange(bytes, 4, 4 + length);
		byte[] signatureBytes = Arrays.copyOfRange(bytes, 4 + length, bytes.length);
		try {
			Signature signature = Signature.getInstance("SHA1withRSA"); //$NON-NLS-1$
			signature.initVerify(key);
			signature.update(data);
			if (!signature.verify(signatureBytes)) {
				throw new SignatureException("The license signature does not match (" + driverId + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (SignatureException e) {
			throw e;
		} catch (Exception e) {
			throw new SignatureException(e);
		}
		try {
			serial = DatatypeConverter.printHexBinary(MessageDigest.getInstance("SHA-1").digest(data)); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException e) {
			throw new SignatureException(e);
		}
		try (ObjectInputStream objects = new ObjectInputStream(new ByteArrayInputStream(data))) {
			content = (LicenseContent) objects.readObject();
		} catch (ClassNotFoundException | ClassCastException e) {
			throw new SignatureException(e);
		}
		return content;
	}

	/**
	 * The content of the license file last read, or null before one was read.
	 */
	public LicenseContent getContent() {
		return content;
	}

	/**
	 * The serial of the license file last read: the SHA-1 digest (hex) of its signed content, as the license block
	 * lists name licenses; null before one was read.
	 */
	public String getSerial() {
		return serial;
	}

	private PublicKey loadPublicKey() throws SignatureException {
		ResourceFactory.ResourceSource source = settings.getSource();
		try (InputStream in = source.openStream()) {
			KeyStore store = KeyStore.getInstance(source.getKind());
			store.load(in, null);
			Certificate certificate = store.getCertificate(source.getName());
			if (certificate == null) {
				throw new SignatureException("No public key " + source.getName() + " in the key store (" + driverId + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			return certificate.getPublicKey();
		} catch (SignatureException e) {
			throw e;
		} catch (Exception e) {
			throw new SignatureException("The key store cannot be read (" + driverId + ")", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
