/*
 * Converts a line or rectangle into network markup. A BaseLine becomes a Path, built by
 * createPath, whose 3D point list holds each source vertex three times before every segment is
 * aligned. A Rectangle becomes a RectangleNode with the same width and height. After either
 * branch, graphical properties and appearance are copied from the source to the result. Subclasses
 * reuse the protected createPath and pass their own Path subtype.
 */
package com.miremex.graphicaleditor.commands.convert;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.BaseLine;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.ui.ElementCreator;
import com.miremex.util.EclipseGeometry;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class ConvertToNetworkElementCommand extends AbstractConvertCommand {

	public ConvertToNetworkElementCommand(OMAbstractContainerElement container, OMAbstractModelElement elementToConvert) {
		super(container, elementToConvert);
	}
	
	@Override
	OMAbstractModelElement create(OMAbstractModelElement element) {
		OMAbstractModelElement target = null;
		if (element instanceof BaseLine) {
			target = createPath(Path.class, element); 
		} else if (element instanceof Rectangle) {
			Rectangle rectangle = (Rectangle) element;
			// The node is created inside the command's container before its size is set from the
			// rectangle.
			RectangleNode node = ElementCreator.create(RectangleNode.class, getContainer());
			node.setWidth(rectangle.getWidth());
			node.setHeight(rectangle.getHeight());
			target = node;
		}
		ConvertHelper.copyGraphicalProperties(element, target);
		ConvertHelper.copyAppearance(element, target);
		return target;
	}
	
	protected OMAbstractModelElement createPath(Class<? extends Path> clazz, OMAbstractModelElement element) {
		PointList pointList = ConvertHelper.getPointList((BaseLine) element);
		// The list is sized for three entries per source vertex, so a line with 4 vertices gives
		// 12 entries.
		GPointList3D newPointList = new GPointList3D(3 * pointList.size());
		// A single scratch draw2d point and a single model point are refilled on each pass instead
		// of allocating per vertex.
		Point point = new PrecisionPoint();
		GPrecisionPoint omPoint = EclipseGeometry.newOMPrecisionPoint();
		for (int i = 0; i < pointList.size(); i++) {
			pointList.getPoint(point, i);
			EclipseGeometry.toPoint(omPoint, point);
			newPointList.addPoint(omPoint);
			// Adding the same point three times gives each vertex a group of three entries that
			// alignSegment then works on.
			newPointList.addPoint(omPoint);
			newPointList.addPoint(omPoint);
		}
		int size = newPointList.size();
		// Since the list holds three entries per vertex, size / 3 is the vertex count, so 12
		// entries give segment indices 0 to 3.
		for (int i = 0; i < size / 3; i++) {
			RoadSegmentUtilities.alignSegment(i, newPointList);
		}
		Path path = ElementCreator.create(clazz, getContainer());
		path.setPointList(newPointList);
		
		return path;
	}

}
