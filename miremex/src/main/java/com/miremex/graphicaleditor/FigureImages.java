/*
 * Supplies two shared icon images, each loaded lazily on first request and cached on its enum
 * constant, so every caller gets the same image objects.
 */
package com.miremex.graphicaleditor;

import com.miremex.ImageManager;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

public enum FigureImages {
	OBJECT_3D("icons/scene.png"),
	ENVIRONMENT("icons/environment.png");
	
	private final String imagePath;
	Image image;
	Image grayImage;
	
	private FigureImages(String imagePath) {
		this.imagePath = imagePath;
	}
	
	/**
	 * A gray copy is built only on the first grayed request, from the already loaded color image.
	 * Later calls return the cached copy.
	 */
	public Image getImage(boolean grayed) {
		if (image == null) {
			image = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle()).findImage(imagePath).createImage();
		}
		if (!grayed) return image;
		if (grayImage == null) {
			ImageData id = image.getImageData();
			// The pixels are reread through a direct palette whose three masks are all 0xFF, and
			// each value is then passed to rgb2grayscale.
			id.palette = new PaletteData(0xFF, 0xFF, 0xFF);
			for (int x = 0; x < id.width; x++) {
				for (int y = 0; y < id.height; y++) {
					int c = id.getPixel(x, y);
					c = com.miremex.graphics3d.Utilities.rgb2grayscale(c);
					id.setPixel(x, y, c);
				}
			}
			// Display.getCurrent is only non-null on a UI thread, so the first grayed request must
			// come from one.
			grayImage = new Image(Display.getCurrent(), id);
		}
		return grayImage;
	}
	
}
