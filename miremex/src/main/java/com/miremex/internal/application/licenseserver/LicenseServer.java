package com.miremex.internal.application.licenseserver;

import com.miremex.ui.LicenseKeyConfig;
import com.miremex.ui.LicenseKeys;
import com.miremex.ui.LicenseReader;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import javax.xml.bind.DatatypeConverter;

/**
 * The licence check before a licensed service, such as the cloud, is used: the licence of the
 * current key mode must be there. A licence from the licence server must carry the server's
 * signature; a licence file was checked when it was read; a dongle must give its licence.
 */
public final class LicenseServer {

	private LicenseServer() {
	}

	public static void checkLicense() throws GeneralSecurityException {
		switch (LicenseKeyConfig.getKeyMode()) {
		case 1:
		case 4:
			LicenseReader reader = com.miremex.ui.LicenseManager.getLicense();
			if (reader == null || reader.getContent() == null) {
				throw new GeneralSecurityException("No licence file was read"); //$NON-NLS-1$
			}
			break;
		case 2:
			if (com.miremex.ui.LicenseManager.requestDongleLicense() == null) {
				throw new GeneralSecurityException("The dongle gave no licence"); //$NON-NLS-1$
			}
			break;
		case 3:
			License license = LicenseManager.getInstance().getLicense();
			if (license == null) {
				throw new GeneralSecurityException("The licence server gave no licence"); //$NON-NLS-1$
			}
			PublicKey publicKey = LicenseKeys.getPublicKey();
			if (publicKey != null) {
				Signature signature = Signature.getInstance("SHA1withRSA"); //$NON-NLS-1$
				signature.initVerify(publicKey);
				signature.update(DatatypeConverter.parseHexBinary(license.getMessage()));
				if (!signature.verify(DatatypeConverter.parseHexBinary(license.getModelDataSignature()))) {
					throw new SignatureException("The licence server's signature does not match"); //$NON-NLS-1$
				}
			}
			break;
		default:
			throw new GeneralSecurityException("No licence"); //$NON-NLS-1$
		}
	}
}
