package com.miremex.internal.util;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * The splash picture drawn for the screen: the product's picture is made for 96 dpi and is scaled
 * to the screen's resolution.
 */
public final class SplashImageUtils {

	private static final int BASE_DPI = 96;

	private SplashImageUtils() {
	}

	/**
	 * @return a new image, which the caller disposes
	 */
	public static Image createImage(Device device, Image image) {
		ImageData data = image.getImageData();
		int dpi = device.getDPI().x;
		if (dpi > BASE_DPI) {
			data = data.scaledTo(data.width * dpi / BASE_DPI, data.height * dpi / BASE_DPI);
		}
		return new Image(device, data);
	}
}
