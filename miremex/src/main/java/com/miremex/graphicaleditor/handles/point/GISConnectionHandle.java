/*
 * Connection handle for a GIS route that keeps its drawing inside the route's map. When a map is
 * set, getPosition recomputes clipRegion from the map's bounds times the current scale.
 * paintFigure then clips to that region before the inherited drawing, so it uses the area found by
 * the last getPosition call.
 */
package com.miremex.graphicaleditor.handles.point;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISRoute;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class GISConnectionHandle extends ConnectionHandle {

	EditableGISRoute route;

	public GISConnectionHandle(EditableGISRoute route, int type) {
		super(route, type);
		this.route = route;
	}

	private PrecisionRectangle clipRegion = new PrecisionRectangle();

	@Override
	protected void paintFigure(Graphics graphics) {
		if (route.getGISMap() != null) {
			graphics.setClip(clipRegion);
		}
		super.paintFigure(graphics);
	}

	@Override
	public Point getPosition() {
		if (route.getGISMap() != null) {
			Utilities.findPreciseBounds(clipRegion, route.getGISMap());
			clipRegion.scale(scale);
		}
		return super.getPosition();
	}
}
