/*
 * Stand-in for OpenMap's com.bbn.openmap.image.BufferedImageHelper (OpenMap is not served by a
 * registry): copies part of an image into a new BufferedImage.
 */
package com.bbn.openmap.image;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

public final class BufferedImageHelper {

	private BufferedImageHelper() {
	}

	/**
	 * The w by h region of the image from (x, y) drawn into a new image of the type.
	 *
	 * @throws InterruptedException when the thread is interrupted
	 */
	public static BufferedImage getBufferedImage(Image image, int x, int y, int w, int h, int imageType) throws InterruptedException {
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		BufferedImage result = new BufferedImage(w, h, imageType);
		Graphics2D g = result.createGraphics();
		try {
			g.drawImage(image, 0, 0, w, h, x, y, x + w, y + h, null);
		} finally {
			g.dispose();
		}
		return result;
	}
}
