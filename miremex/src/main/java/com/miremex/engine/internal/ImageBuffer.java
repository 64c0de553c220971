package com.miremex.engine.internal;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * The double buffer of a chart: it is drawn into one image while the other is displayed, and
 * the two are swapped when a drawing is done. The images may be smaller than the area they show
 * (scaled) when memory is short.
 */
public class ImageBuffer {

	/** Held while the displayed image or the bounds are read or changed */
	public final Object displayLock = new Object();
	/** Held while the image is drawn */
	public final Object paintLock = new Object();

	/** The area of the chart the buffer shows */
	public final Rectangle bounds = new Rectangle();
	/** The size of the area the images were made for */
	public final Dimension allocatedSize = new Dimension();
	/** The part of the images in use, in pixels */
	public final Dimension pixelSize = new Dimension();

	private BufferedImage drawImage;
	private BufferedImage displayImage;
	private boolean scaled;
	private int users;

	/**
	 * Marks the buffer in use until {@link #release()}
	 */
	public synchronized void prepare() {
		users++;
	}

	public synchronized void release() {
		users--;
	}

	public synchronized boolean isInUse() {
		return users > 0;
	}

	/**
	 * Makes the two images
	 *
	 * @param scaled the images may be smaller than the area they show
	 */
	public void allocate(int width, int height, boolean scaled) {
		drawImage = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		displayImage = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		this.scaled = scaled;
	}

	public boolean isScaled() {
		return scaled;
	}

	public int getImageWidth() {
		return drawImage == null ? 0 : drawImage.getWidth();
	}

	public int getImageHeight() {
		return drawImage == null ? 0 : drawImage.getHeight();
	}

	public BufferedImage getDrawImage() {
		return drawImage;
	}

	public BufferedImage getDisplayImage() {
		return displayImage;
	}

	/**
	 * Shows the image just drawn
	 *
	 * @param force swap even while the displayed image is in use
	 */
	public void swap(boolean force) {
		synchronized (displayLock) {
			if (!force && isInUse())
				return;
			BufferedImage t = displayImage;
			displayImage = drawImage;
			drawImage = t;
		}
	}

	/**
	 * Drops the images
	 */
	public void clear() {
		drawImage = null;
		displayImage = null;
	}
}
