/*
 * Square point handle for a GIS pointable element, clipped to the element's map when one is set.
 * getPosition refreshes clipRegion from the map bounds times the current scale, then delegates to
 * PointHandle for the point itself.
 */
package com.miremex.graphicaleditor.handles.point;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.gis.AbstractEditablePointableGIS;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class GISPointHandle extends PointHandle {

	AbstractEditablePointableGIS<? extends AbstractPointableGIS> editable;

	public GISPointHandle(AbstractEditablePointableGIS<? extends AbstractPointableGIS> editable, int index) {
		super(editable, index);
		this.editable = editable;

	}

	private PrecisionRectangle clipRegion = new PrecisionRectangle();


	@Override
	protected void paintFigure(Graphics graphics) {
		if (editable.getGISMap() != null) {
			// The clip uses the region from the previous getPosition call; the getPosition calls
			// below recompute it for later paints.
			graphics.setClip(clipRegion);
		}
		final int s = 3;
		// Each getPosition call recomputes the point and the clip region; the square spans 6
		// pixels starting 3 pixels up and left of the point.
		graphics.fillRectangle(getPosition().x - s, getPosition().y - s, 6, 6);
		graphics.drawRectangle(getPosition().x - s, getPosition().y - s, 6, 6);
		// The first point is overlaid with the foreground colour at alpha 110; other points are
		// filled once more with the current background.
		if (index == 0) {
			graphics.setAlpha(110);
			graphics.setBackgroundColor(HANDLE_FOREGROUND_COLOR);
			graphics.fillRectangle(getPosition().x - s, getPosition().y - s, 6, 6);
			graphics.setBackgroundColor(HANDLE_BACKGROUND_COLOR);
			graphics.setAlpha(255);
		}
		else {
			graphics.fillRectangle(getPosition().x - s, getPosition().y - s, 6, 6);
		}
		graphics.drawRectangle(getPosition().x -s, getPosition().y -s, 6, 6);

	}


	@Override
	public Point getPosition() {
		if (editable.getGISMap() != null) {
			Utilities.findPreciseBounds(clipRegion, editable.getGISMap());
			clipRegion.scale(scale);
		}
		return super.getPosition();
	}

}
