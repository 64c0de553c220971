/*
 * Creates the graphical editor's custom mouse cursors from GIF icons in the plugin bundle, each
 * with a hotspot given in pixels of the unscaled image. Building them during class initialization
 * needs the plugin instance, because the image manager is obtained from its bundle. On platforms
 * other than macOS, the cursor image and hotspot are scaled to the display's current zoom.
 */
package com.miremex.graphicaleditor;

import com.miremex.ImageManager;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.Cursors;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

public class MireMexCursors extends Cursors
{
	// must be initialized before the cursors below
	private static final ImageManager imageManager = ImageManager
			.getInstance( MireMexGraphicalEditorPlugin.getDefault().getBundle() );

	/**
	 * The two numbers are the hotspot x and y in pixels of the image at its default size.
	 */
	public static final Cursor GE_CURVE = createCursor( "icons/cursors/change-curve.gif", 0, 0 );
	public static final Cursor GE_CLONE = createCursor( "icons/cursors/clone.gif", 0, 0 );
	public static final Cursor GE_CROSS = createCursor( "icons/cursors/cross.gif", 7, 7 );
	public static final Cursor GE_FIGURE = createCursor( "icons/cursors/figure.gif", 0, 0 );
	public static final Cursor GE_MOVE = createCursor( "icons/cursors/move.gif", 0, 0 );
	public static final Cursor GE_DENIED = createCursor( "icons/cursors/noop.gif", 0, 0 );
	public static final Cursor GE_NORMAL = createCursor( "icons/cursors/normal.gif", 0, 0 );
	public static final Cursor GE_OVER = createCursor( "icons/cursors/over.gif", 0, 0 );
	public static final Cursor GE_PANNING = createCursor( "icons/cursors/pan.gif", 6, 4 );
	public static final Cursor GE_READY_TO_PANNING = createCursor( "icons/cursors/topan.gif", 2, 4 );
	public static final Cursor GE_ROTATION = createCursor( "icons/cursors/rotation.gif", 8, 8 );
	public static final Cursor GE_HANDLE = createCursor( "icons/cursors/point.gif", 0, 0 );
	public static final Cursor GE_SIZEN = createCursor( "icons/cursors/rvertical.gif", 4, 8 );
	/**
	 * Opposite resize directions reuse the same Cursor object, so each pair shares one image.
	 */
	public static final Cursor GE_SIZES = GE_SIZEN;
	public static final Cursor GE_SIZEW = createCursor( "icons/cursors/rhorizontal.gif", 8, 4 );
	public static final Cursor GE_SIZEE = GE_SIZEW;
	public static final Cursor GE_SIZENW = createCursor( "icons/cursors/rdiagonal2.gif", 8, 8 );
	public static final Cursor GE_SIZESE = GE_SIZENW;
	public static final Cursor GE_SIZENE = createCursor( "icons/cursors/rdiagonal1.gif", 8, 8 );
	public static final Cursor GE_SIZESW = GE_SIZENE;

	public static final Cursor GE_LEGEND = createCursor( "icons/cursors/legend.gif", 11, 11 );
	
	public static final Cursor GE_ADD_TO_GROUP = createCursor( "icons/cursors/addtogroup.gif", 0, 0 );
	
	public static final Cursor GE_GRAB_OPEN_HAND = createCursor( "icons/cursors/grab-open.gif", 8, 8 );
	public static final Cursor GE_GRAB_CLOSED_HAND = createCursor( "icons/cursors/grab-closed.gif", 7, 6 );

	private static Cursor createCursor( String imageName, int hotspotX, int hotspotY )
	{
		// The Image is created only so its zoom-specific pixel data can be read; it is disposed
		// before the method returns.
		final ImageDescriptor imgDescriptor = imageManager.findImage( imageName );
		final Image updatedImage = imgDescriptor.createImage();
		ImageData data = imgDescriptor.getImageData();

		double scale = 1.0;

		if ( !Platform.getOS().equals( Platform.OS_MACOSX ) )
		{
			// The data is taken at the display's current zoom, and the scale is its width divided
			// by the default-zoom width. Example: 16 pixels at default and 32 now give a scale of
			// 2.0, so a hotspot of 7 becomes 14.
			data = updatedImage.getImageDataAtCurrentZoom();

			int defaultZoomWidth = updatedImage.getImageData().width;
			scale = ( 1.0 * data.width ) / defaultZoomWidth;
		}
		
		// On macOS the scale stays 1.0, so the descriptor's image data and the original hotspot
		// are used unchanged.
		int scaledHotspotX = (int)Math.round( hotspotX * scale );
		int scaledHotspotY = (int)Math.round( hotspotY * scale );

		updatedImage.dispose();

		return new Cursor( null, data, scaledHotspotX, scaledHotspotY );
	}
}
