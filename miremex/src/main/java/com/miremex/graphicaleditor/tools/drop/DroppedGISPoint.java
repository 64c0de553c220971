/*
 * Drops a GIS point onto a GIS map. The parent supplies the container, the drop location and the
 * map, and this class supplies the create command. That command builds a new point whose x and y
 * are the drop location relative to the parent graphical element. The same offsets are projected
 * through the map's projection into latitude and longitude.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.create.AbstractCreateCommand;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.ui.ElementCreator;
import com.bbn.openmap.proj.Projection;

public class DroppedGISPoint extends AbstractDroppedGIS<GISPoint> {

	public DroppedGISPoint(DropTool tool) {
		super(tool);
	}

	public DroppedGISPoint(DropTool tool, GISPoint element) {
		super(tool, element);
	}

	@Override
	protected AbstractCreateCommand createCommand(final OMAbstractContainerElement container, OMPoint2D location,
			final GISMap map) {
		AbstractCreateCommand command;
		command = new AbstractCreateCommand(container, map, location) {

			@Override
			protected OMAbstractModelElement createElement() {
				return createPointElement();
			}

			private OMAbstractModelElement createPointElement() {
				GISPoint point = ElementCreator.create(GISPoint.class, getContainer());
				OMAbstractGraphicalElement parent2 = (OMAbstractGraphicalElement) parent;
				// The command's parent is cast to a graphical element so its origin can be
				// subtracted; a drop at (150, 80) on a parent at (100, 50) gives x = 50, y = 30.
				double x = location.preciseX() - parent2.getX();
				double y = location.preciseY() - parent2.getY();
				// The array starts as the local offsets and is overwritten in place by the
				// conversion, after which index 0 is read as latitude and index 1 as longitude.
				double[] ll = new double[] {
						x,
						y
				};
				Projection projection = GISUtils.createProjection(map);
				Utilities.convertToLatLon(ll, projection);
				point.setX(x);
				point.setY(y);
				point.setLatitude(ll[0]);
				point.setLongitude(ll[1]);
				return point;
			}
		};
		return command;

	}

}
