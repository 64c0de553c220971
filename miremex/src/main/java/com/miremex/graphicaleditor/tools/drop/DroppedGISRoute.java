/*
 * Drops a GIS route onto a GIS map. The create command makes a route in the container and copies
 * its initial point list. It moves every point by the drop location measured from the parent
 * graphical element, and converts the points with a projection built from the map. It then stores
 * the moved list and the offset on the route.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.create.AbstractCreateCommand;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.ui.ElementCreator;
import com.miremex.util.EclipseGeometry;
import com.bbn.openmap.proj.Projection;

public class DroppedGISRoute extends AbstractDroppedGIS<GISRoute> {
	
	public DroppedGISRoute(DropTool tool) {
		super(tool);
	}

	public DroppedGISRoute(DropTool tool, GISRoute element) {
		super(tool, element);
	}

	@Override
	protected AbstractCreateCommand createCommand(final OMAbstractContainerElement container, OMPoint2D location,
			final GISMap map) {
		AbstractCreateCommand command;
		command = new AbstractCreateCommand(container, map, location) {

			@Override
			protected OMAbstractModelElement createElement() {
				return createRouteElement();
			}

			private OMAbstractModelElement createRouteElement() {
				GISRoute markup = ElementCreator.create(GISRoute.class, getContainer());
				// The parent must be a graphical element, since its x and y define the origin for
				// the route's offset.
				OMAbstractGraphicalElement parent2 = (OMAbstractGraphicalElement) parent;
				double x = location.preciseX() - parent2.getX();
				double y = location.preciseY() - parent2.getY();
				// The route's own list is copied so it stays untouched until setPointList replaces
				// it; the cast relies on getCopy returning a precision point list.
				GPrecisionPointList pointList = (GPrecisionPointList) markup.getPointList().getCopy();
				// A drop 40 right and 10 below the parent origin shifts each route point by (40,
				// 10).
				pointList.translate(x, y);
				Projection projection = GISUtils.createProjection(map);
				Utilities.convertToLatLon(EclipseGeometry.proxyToOMPointList(pointList), projection);
				markup.setPointList(pointList);
				markup.setX(x);
				markup.setY(y);
				return markup;
			}
		};
		return command;
	}
	
}
