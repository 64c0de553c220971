/*
 * Converts a rectangle, oval, polyline or line into a wall element. Rectangles and ovals map to
 * RectangleWall and OvalWall, keeping their width and height or their radii. Polylines and lines
 * become a Wall whose 3D point list has three entries per vertex. Those segments are aligned, and
 * every entry is then rotated by the source's rotation angle. Every branch ends by copying
 * graphical properties and appearance to the new wall.
 */
package com.miremex.graphicaleditor.commands.convert;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.ui.PointDistanceUtilities;
import com.miremex.ui.ElementCreator;
import com.miremex.util.EclipseGeometry;
import com.miremex.util.GeometryUtils;

public class ConvertToWallCommand extends AbstractConvertCommand {

	public ConvertToWallCommand(OMAbstractContainerElement container, OMAbstractModelElement elementToConvert) {
		super(container, elementToConvert);
	}
	
	@Override
	protected OMAbstractModelElement create(OMAbstractModelElement e) {
		return createWall(e);
	}
	
	private OMAbstractModelElement createWall(OMAbstractModelElement e) {
		AbstractModelElement target = null;
		if (e instanceof Rectangle) {
			Rectangle src = (Rectangle) e;
			RectangleWall wall = ElementCreator.create(RectangleWall.class, getContainer());
			wall.setWidth(src.getWidth());
			wall.setHeight(src.getHeight());
			
			target = wall;
		} else if (e instanceof Oval) {
			Oval src = (Oval) e;
			OvalWall wall = ElementCreator.create(OvalWall.class, getContainer());
			wall.setRadiusX(src.getRadiusX());
			wall.setRadiusY(src.getRadiusY());
			
			target = wall;
		} else if (e instanceof Polyline) {
			Polyline src = (Polyline) e;
			Wall wall = ElementCreator.create(Wall.class, getContainer());
			// The cast requires the polyline to hold a GPrecisionPointList; any other list type
			// throws ClassCastException.
			GPrecisionPointList point_list = (GPrecisionPointList) src.getPointList();
			GPointList3D np_list = new GPointList3D();
			int size = point_list.size();
			boolean closed = false;
			// A polyline whose last point repeats its first is treated as closed, and the repeated
			// point is dropped. A square drawn with 5 points keeps 4 vertices, giving 12 entries.
			if (GeometryUtils.equals(point_list.getFirstPoint2D(), point_list.getLastPoint())) {
				closed = true;
				size--;
			}
			GPrecisionPoint p = EclipseGeometry.newOMPrecisionPoint();
			for (int i = 0; i < size; i++) {
				point_list.get(p, i);
				np_list.addPoint(p);
				np_list.addPoint(p);
				np_list.addPoint(p);
			}
			// Alignment runs only after every vertex has its three entries, with one call per kept
			// vertex.
			for (int i = 0; i < size; i++) {
				RoadSegmentUtilities.alignSegment(i, np_list);
			}
			// Rotation comes last, after alignment, and is applied to every entry so the whole
			// wall turns by the source's angle.
			float angle = ConvertHelper.getRotaion(src);
			for (int i = 0; i < np_list.size(); i++) {
				np_list.get(p, i);
				PointDistanceUtilities.rotatePoint(p, angle);
				np_list.setPoint(p, i);
			}
			wall.setPointList(np_list);
			// The wall is closed if the source says so or if its endpoints coincided.
			wall.setClosed(src.isClosed() || closed);
			
			target = wall;
		} else if (e instanceof Line) {
			Line src = (Line) e;
			Wall wall = ElementCreator.create(Wall.class, getContainer());
			// The 12 values are four x, y, z points: two at the origin, one at (dx, dy, 0) and one
			// back at the origin.
			GPointList3D point_list = new GPointList3D(
					new double[] {0, 0, 0, 0, 0, 0, 
							src.getDX(), src.getDY(), 0, 
							0, 0, 0});
			int size = point_list.size();
			// Here the loop bound is the list size, so alignSegment is called for each of the four
			// indices 0 to 3.
			for (int i = 0; i < size; i++) {
				RoadSegmentUtilities.alignSegment(i, point_list);
			}
			// As in the polyline branch, rotation follows alignment and covers every point.
			float angle = ConvertHelper.getRotaion(src);
			GPrecisionPoint p = EclipseGeometry.newOMPrecisionPoint();
			for (int i = 0; i < point_list.size(); i++) {
				point_list.get(p, i);
				PointDistanceUtilities.rotatePoint(p, angle);
				point_list.setPoint(p, i);
			}
			wall.setPointList(point_list);
			
			target = wall;
		}
		ConvertHelper.copyGraphicalProperties(e, target);
		ConvertHelper.copyAppearance(e, target);
		return target;
	}
}
