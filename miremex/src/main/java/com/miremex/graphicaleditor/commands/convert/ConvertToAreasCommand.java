/*
 * Builds the area markup that replaces a rectangle or polyline for AbstractConvertCommand. A
 * rectangle yields a RectangleNode with its width, height and line color. A polyline yields a
 * PolygonNode whose vertices are rotated by the polyline's rotation accumulated through its
 * groups. ConvertHelper then supplies the position, rotation and name. Any other source type
 * yields null, and the base command then swaps nothing.
 */
package com.miremex.graphicaleditor.commands.convert;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.ui.PointDistanceUtilities;
import com.miremex.ui.ElementCreator;

/**
 * Converts rectangle to RectangleNode and polyline to PolygonNode.
 *
 */
public class ConvertToAreasCommand extends AbstractConvertCommand {

	public ConvertToAreasCommand(OMAbstractContainerElement container, OMAbstractModelElement element) {
		super(container, element);
	}

	@Override
	protected OMAbstractModelElement create(OMAbstractModelElement originalElement) {

		// Stays null for other types; copyGraphicalProperties then does nothing and create returns
		// null.
		AbstractAreaMarkup newElement = null;

		if (originalElement instanceof Rectangle) {
			Rectangle rectangle = (Rectangle) originalElement;
			RectangleNode rectangleNode = ElementCreator.create(RectangleNode.class, getContainer());
			rectangleNode.setWidth(rectangle.getWidth());
			rectangleNode.setHeight(rectangle.getHeight());
			rectangleNode.setLineColor(rectangle.getLineColor());
			newElement = rectangleNode;
		} else if (originalElement instanceof Polyline) {
			Polyline polyline = (Polyline) originalElement;
			PolygonNode polygonNode = ElementCreator.create(PolygonNode.class, getContainer());
			GPointList cp = ((GPointList) polyline.getPointList()).getCopy();
			// The rotation of the polyline plus all enclosing groups is applied to each vertex.
			float rotation = ConvertHelper.getRotaion(polyline);
			// One buffer point is reused for every read, rotate and write.
			GPrecisionPoint pointBuffer = new GPrecisionPoint();
			for (int i = 0; i < cp.size(); i++) {
				cp.getPoint(pointBuffer, i);
				PointDistanceUtilities.rotate(pointBuffer, rotation);
				cp.setPoint(pointBuffer, i);
			}
			polygonNode.setPointList(cp);
			polygonNode.setLineColor(polyline.getLineColor());
			newElement = polygonNode;
		}

		// copy rotation and position

		ConvertHelper.copyGraphicalProperties(originalElement, newElement);

		return newElement;
	}

}
