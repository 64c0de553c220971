/*
 * Draws a square point handle for a GIS markup point, clipped to its GIS map's bounds when a map
 * is attached. getPosition fills clipRect from the map's precise bounds, scales it by the handle's
 * scale, then takes the point location from PointHandle. paintFigure sets the clip before it calls
 * getPosition, so the clip it uses is the one filled by the previous getPosition call.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.gis.AbstractEditablePointableGIS;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

/**
 * Resizing handle for GIS objects that depend on map size
 *
 */
public class GISPointHandle extends PointHandle {
	/**
	 * Kept with its GIS type so getGISMap can be reached; PointHandle holds the same object only
	 * as a plain IEditable.
	 */
	AbstractEditablePointableGIS<? extends AbstractPointableGIS> editable;
	private PrecisionRectangle clipRect = new PrecisionRectangle(); 
	
	public GISPointHandle(
			AbstractEditablePointableGIS<? extends AbstractPointableGIS> editable,
			int index) {
		super(editable, index);
		this.editable = editable;
	}
	
	protected void paintFigure(Graphics graphics) {
		
		if (editable.getGISMap() != null) {
			graphics.setClip(clipRect);
		}
		
		int size = 3;
		graphics.fillRectangle(getPosition().x - size, getPosition().y - size, 2 * size, 2 * size);
		graphics.drawRectangle(getPosition().x-size, getPosition().y-size, 2*size, 2*size);
		// The first point gets a 110-alpha overlay in the foreground colour; the background colour
		// and full alpha are then restored for the outline.
		if (index == 0) {
			graphics.setAlpha(110);
			graphics.setBackgroundColor(HANDLE_FOREGROUND_COLOR);
			graphics.fillRectangle(getPosition().x - size, getPosition().y - size, 2 * size, 2 * size);
			graphics.setBackgroundColor(HANDLE_BACKGROUND_COLOR);
			graphics.setAlpha(255);
		} else {
			graphics.fillRectangle(getPosition().x - size, getPosition().y - size, 2 * size, 2 * size);
		}
		graphics.drawRectangle(getPosition().x-size, getPosition().y-size, 2*size, 2*size);
	}
	
	public Point getPosition() {
		
		if (editable.getGISMap() != null) {
			Utilities.findPreciseBounds(clipRect, editable.getGISMap());
			clipRect.scale(scale);
		}
		
		return super.getPosition();
	}
	

}
