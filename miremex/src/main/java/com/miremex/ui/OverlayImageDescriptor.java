/*
 * Composes a base image and an overlay descriptor into one icon of the given width and 16 pixels
 * high. By default the base sits at the top-left and the overlay at the bottom-right. With
 * overlayLeft set, the base is right-aligned and the overlay sits on the left, centered
 * vertically. Missing image data falls back to the default image data.
 */
package com.miremex.ui;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

public class OverlayImageDescriptor extends CompositeImageDescriptor {

	static final int ICON_WIDTH = 16;
	static final int ICON_HEIGHT = 16;

	private Image image;
	private ImageDescriptor descriptor;
	private int width;
	private boolean overlayLeft = false;

	public OverlayImageDescriptor(Image image, ImageDescriptor descriptor) {
		this.image = image;
		this.descriptor = descriptor;
		width = ICON_WIDTH;
	}

	public OverlayImageDescriptor(Image image, ImageDescriptor descriptor,
			int iconWidth) {
		this(image, descriptor);
		this.width = iconWidth;
	}

	public OverlayImageDescriptor(Image image, ImageDescriptor descriptor,
			int iconWidth, boolean overlayLeft) {
		this(image, descriptor, iconWidth);
		this.overlayLeft = overlayLeft;
	}

	protected Point getSize() {
		return new Point(width, ICON_HEIGHT);
	}

	@Override
	protected void drawCompositeImage(int width, int height) {
		if (overlayLeft) {
			if (image != null) {
				ImageData imageData = image.getImageData();
				if (imageData == null)
					imageData = DEFAULT_IMAGE_DATA;
				// Right alignment: with width 24 and a 16-pixel-wide base, the base is drawn at x
				// = 8.
				drawImage(imageData, this.width - imageData.width, 0);
			}
			if (descriptor != null) {
				ImageData imageData = descriptor.getImageData();
				if (imageData == null)
					imageData = DEFAULT_IMAGE_DATA;
				// Vertical centering: an 8-pixel-high overlay lands at y = (16 - 8) / 2 = 4.
				drawImage(imageData, 0, (ICON_HEIGHT - imageData.height) / 2);
			}
		} else {
			if (image != null) {
				ImageData imageData = image.getImageData();
				if (imageData == null)
					imageData = DEFAULT_IMAGE_DATA;
				drawImage(imageData, 0, 0);
			}
			if (descriptor != null) {
				ImageData imageData = descriptor.getImageData();
				if (imageData == null)
					imageData = DEFAULT_IMAGE_DATA;
				// Bottom-right corner: a 7 by 8 overlay on a 16-wide icon starts at (9, 8).
				drawImage(imageData, this.width - imageData.width,
						ICON_HEIGHT - imageData.height);
			}
		}
	}
}
