package com.miremex.engine.internal;

import java.awt.image.BufferedImage;

/**
 * Images the engine draws into.
 */
public final class ImageUtilities {

	private ImageUtilities() {
	}

	/**
	 * A new image of the given size, all transparent when it has an alpha channel (else black)
	 */
	public static BufferedImage createImage(int width, int height, boolean alpha) {
		return new BufferedImage(width, height, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
	}
}
