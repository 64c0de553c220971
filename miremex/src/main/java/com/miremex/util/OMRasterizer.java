package com.miremex.util;

import org.eclipse.swt.graphics.Image;

/**
 * Draws model elements into an image; {@link OMRasterizerFactory} makes them (the graphical
 * editor's Rasterizer). The caller disposes the rasterizer and the images it made.
 */
public interface OMRasterizer {
	/**
	 * @return a new image of the given area, in model coordinates
	 */
	Image createSWTImageCropped(double x, double y, double width, double height);

	void dispose();
}
