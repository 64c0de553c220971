/*
 * Converts a polyline, rectangle or line into a TargetLine, taking its color from the source. A
 * polyline keeps a copy of its points. A rectangle becomes a horizontal segment 20 units long,
 * centred on the rectangle. A line becomes a segment from the origin to its (dx, dy) end.
 * Appearance is not copied as in the other converters; color comes from the explicit setLineColor
 * calls.
 */
package com.miremex.graphicaleditor.commands.convert;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.ui.ElementCreator;
import com.miremex.util.EclipseGeometry;

public class ConvertToTargetLinesCommand extends AbstractConvertCommand {

	public ConvertToTargetLinesCommand(OMAbstractContainerElement container, OMAbstractModelElement elementToConvert) {
		super(container, elementToConvert);
	}
	
	@Override
	OMAbstractModelElement create(OMAbstractModelElement element) {
		TargetLine line = null;
		// The branches are tried in this order, so the first type that matches decides the
		// conversion.
		if (element instanceof Polyline) {
			line = ElementCreator.create(TargetLine.class, getContainer());
			line.setPointList(((Polyline) element).getPointList().getCopy());
			line.setLineColor(((Polyline) element).getLineColor());
		} else if (element instanceof Rectangle) {
			line = ElementCreator.create(TargetLine.class, getContainer());
			// A rectangle has no line color, so its fill color is used for the line.
			line.setLineColor(((Rectangle) element).getFillColor());
			GPrecisionPointList list = new GPrecisionPointList();
			// The segment runs from -10 to 10 on the x axis around the element's own origin.
			list.addPoint(EclipseGeometry.toPoint(-10.0, 0.0));
			list.addPoint(EclipseGeometry.toPoint(10.0, 0.0));
			line.setPointList(list);
		} else if (element instanceof Line) {
			line = ElementCreator.create(TargetLine.class, getContainer());
			GPrecisionPointList list = new GPrecisionPointList();
			list.addPoint(EclipseGeometry.toPoint(0.0, 0.0));
			// The first point is the origin, so the second point is the line's own offset.
			list.addPoint(EclipseGeometry.toPoint(((Line) element).getDX(), ((Line) element).getDY()));
			line.setLineColor(((Line) element).getLineColor());
			line.setPointList(list);
		}
		ConvertHelper.copyGraphicalProperties(element, line);
		// This runs after copyGraphicalProperties so the half-size offset is added on top of the
		// position that call sets. For example, a copied position of (100, 50) with a 40 by 20
		// rectangle ends at (120, 60), the rectangle's centre.
		if (element instanceof Rectangle) {
			Rectangle rect = (Rectangle) element;
			line.setX(line.getX() + rect.getWidth() / 2);
			line.setY(line.getY() + rect.getHeight() / 2);
		}
		return line;
	}
}
