package com.miremex.ui;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.xml.bind.DatatypeConverter;

/**
 * Makes the license readers: each reads license files with the public key of one key store, found in the
 * plug-in bundle or given as hex text. Subclasses say where the key stores are.
 */
public abstract class ResourceFactory {

	/**
	 * A key store: its type (getKind), the alias of its public key entry (getName) and its bytes.
	 */
	public interface ResourceSource {
		String getName();

		String getKind();

		InputStream openStream();
	}

	public interface AppNameProvider {
		String getAppName();
	}

	/**
	 * What a license reader is made with: the key store and the application's name.
	 */
	public interface FactorySettings {
		ResourceSource getSource();
	}

	public static class ResourceConstants {
		public static final String hexSourceName = "hex"; //$NON-NLS-1$
	}

	public abstract ResourceSource fromBundle(String bundleName);

	public abstract ResourceSource fromHex(String hexImplementation);

	public abstract AppNameProvider getAppName();

	public abstract FactorySettings createSettings(ResourceSource source, AppNameProvider appNameSupplier);

	/**
	 * A reader that checks license files with the key store inside the plug-in bundle, under the given alias.
	 */
	public LicenseReader createEmbeddedReader(String driverId, String bundleName) {
		return new LicenseReader(driverId, createSettings(fromBundle(bundleName), getAppName()));
	}

	/**
	 * A reader that checks license files with the key store given as hex text.
	 */
	public LicenseReader createStoreReader(String driverId, String hexStore) {
		return new LicenseReader(driverId, createSettings(fromHex(hexStore), getAppName()));
	}

	/**
	 * The SHA-1 digest (hex) of a public key given in Base64, as the license block lists name keys.
	 */
	public String digestKey(String base64Key) throws GeneralSecurityException {
		byte[] key = Base64.getDecoder().decode(base64Key.trim());
		return DatatypeConverter.printHexBinary(MessageDigest.getInstance("SHA-1").digest(key)); //$NON-NLS-1$
	}
}
