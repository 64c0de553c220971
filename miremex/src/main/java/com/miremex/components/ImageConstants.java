package com.miremex.components;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Small images shared by the editors and wizards: the field decorations of JFace (error, information, and one
 * by status) and the add and remove button images with their hovered forms, drawn here as a plus and a minus.
 * They live as long as the display.
 */
public final class ImageConstants {

	private static final int SIZE = 16;
	private static final RGB NORMAL = new RGB(96, 96, 96);
	private static final RGB HOVERED = new RGB(0, 96, 200);

	public static final Image ERROR_DECORATOR = decoration(FieldDecorationRegistry.DEC_ERROR);
	public static final Image TOOLTIP_DECORATOR = decoration(FieldDecorationRegistry.DEC_INFORMATION);

	public static final Image ADD = sign(true, NORMAL);
	public static final Image ADD_OVER = sign(true, HOVERED);
	public static final Image REMOVE = sign(false, NORMAL);
	public static final Image REMOVE_OVER = sign(false, HOVERED);

	/** A green check mark, for overlays on other images. */
	public static final ImageDescriptor CHECK_MARK_DESCRIPTOR = ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? checkMark() : null);

	private ImageConstants() {
	}

	/**
	 * The decoration image of a status's severity (error, warning or information), or null for an OK status.
	 */
	public static Image getImage(IStatus status) {
		switch (status.getSeverity()) {
		case IStatus.ERROR:
		case IStatus.CANCEL:
			return ERROR_DECORATOR;
		case IStatus.WARNING:
			return decoration(FieldDecorationRegistry.DEC_WARNING);
		case IStatus.INFO:
			return TOOLTIP_DECORATOR;
		default:
			return null;
		}
	}

	private static Image decoration(String id) {
		return FieldDecorationRegistry.getDefault().getFieldDecoration(id).getImage();
	}

	private static Image sign(boolean plus, RGB rgb) {
		Display display = Display.getDefault();
		ImageData data = new ImageData(SIZE, SIZE, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		data.transparentPixel = 0xFFFFFF;
		Image image = new Image(display, data);
		GC gc = new GC(image);
		Color white = new Color(display, 255, 255, 255);
		Color color = new Color(display, rgb);
		gc.setBackground(white);
		gc.fillRectangle(0, 0, SIZE, SIZE);
		gc.setBackground(color);
		gc.fillRectangle(3, 7, 10, 2);
		if (plus) {
			gc.fillRectangle(7, 3, 2, 10);
		}
		gc.dispose();
		white.dispose();
		color.dispose();
		ImageData drawn = image.getImageData();
		image.dispose();
		drawn.transparentPixel = drawn.palette.getPixel(new RGB(255, 255, 255));
		return new Image(display, drawn);
	}

	private static ImageData checkMark() {
		ImageData data = new ImageData(8, 8, 1, new PaletteData(new RGB(255, 255, 255), new RGB(0, 150, 0)));
		data.transparentPixel = 0;
		int[][] points = { { 1, 4 }, { 2, 5 }, { 3, 6 }, { 4, 5 }, { 5, 4 }, { 6, 3 }, { 7, 2 }, { 1, 5 }, { 2, 6 }, { 3, 7 }, { 4, 6 }, { 5, 5 }, { 6, 4 }, { 7, 3 } };
		for (int[] p : points) {
			data.setPixel(p[0], p[1], 1);
		}
		return data;
	}
}
