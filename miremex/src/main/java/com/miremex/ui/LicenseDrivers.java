package com.miremex.ui;

/**
 * Names of the license readers (which public key a license file is checked with) and the edition codes the
 * license server knows.
 */
public final class LicenseDrivers {

	/** License files signed with the product key. */
	public static final String PRODUCT_KEY = "product"; //$NON-NLS-1$

	/** License files signed with the key embedded in the plug-in. */
	public static final String EMBEDDED_KEY = "embedded"; //$NON-NLS-1$

	/** License files signed by a license server, whose public key the preferences hold. */
	public static final String SERVER_KEY = "server"; //$NON-NLS-1$

	private LicenseDrivers() {
	}

	/**
	 * The license server's code of an edition: "ple", "pro" or "uni".
	 */
	public static String forEdition(int edition) {
		switch (edition) {
		case 56:
			return "ple"; //$NON-NLS-1$
		case 74:
			return "pro"; //$NON-NLS-1$
		case 1232:
			return "uni"; //$NON-NLS-1$
		default:
			throw new IllegalStateException("Unknown product type"); //$NON-NLS-1$
		}
	}
}
