/*
 * Snaps points in the graphical editor onto connectable elements and walls, and overwrites the
 * given PrecisionPoint in place. findConnectablePoint dispatches on the element type: polygons and
 * rectangles go through findClosestSegment over their outline, paths, conveyors and roads go
 * through projectPointOnPath, and the other types use CoordinateRounder or a LiftConnectionHelper.
 * Element geometry is stored relative to the element's x and y, so each routine subtracts that
 * base location before measuring and adds it back to the result. snapToWall gathers candidate
 * points from every wall whose figure contains the point and moves the point to the nearest
 * candidate.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorPointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.support.LiftConnectionHelper;
import com.miremex.ui.RoadSegment;
import com.miremex.ui.PointDistanceUtilities;
import com.miremex.ui.CoordinateRounder;
import com.miremex.util.EclipseGeometry;
import com.miremex.util.GeometryUtils;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Straight;
import org.eclipse.draw2d.geometry.Vector;

public class PathHelper extends ConnectionHelper {
	/**
	 * Uses the element's default tolerance from ConnectionHelper.
	 */
	public static void findConnectablePoint(IConnectable connectable, PrecisionPoint point, Point mousePointer) {
		double tolerance = ConnectionHelper.getTolerance((OMAbstractModelElement) connectable);
		findConnectablePoint(connectable, point, mousePointer, tolerance);
	}

	/**
	 * The order of the instanceof tests decides the branch: ConveyorPointNode and ConveyorSpur are
	 * tested before AbstractConveyorNode, so any object matching both is snapped with
	 * snapToElement. A RoadJunction, or any type with no branch, leaves point unchanged.
	 */
	public static void findConnectablePoint(IConnectable connectable, PrecisionPoint point, Point mousePointer, double tolerance) {
		if (connectable instanceof PolygonNode || connectable instanceof CustomStation) {
			IPolylineModel pointList = (IPolylineModel) connectable;
			PrecisionPoint baseLocation = CoordinateRounder.getLocation((OMAbstractModelElement) pointList);
			// The returned edge index is ignored, so point stays as it was when no edge lies
			// within tolerance.
			findClosestSegment(pointList.getPointList(), point, mousePointer, baseLocation, tolerance);
		} else if (connectable instanceof RectangleNode) {
			RectangleNode node = (RectangleNode) connectable;
			PrecisionPoint baseLocation = new PrecisionPoint(node.getX(), node.getY());
			findClosestSegment(PointDistanceUtilities.getCornerPoints(node), point, mousePointer, baseLocation, tolerance);
		} else if (connectable instanceof PointNode) {
			PointNode node = (PointNode) connectable;
			double markerRadius = node.getRadius();
			CoordinateRounder.snapToPointNode(point, node, markerRadius);
		} else if (connectable instanceof RailroadSwitch) {
			CoordinateRounder.snapToElement((OMAbstractGraphicalElement) connectable, point);
		} else if (connectable instanceof Path || connectable instanceof OMConveyor) {
			projectPointOnPath((ISegmentModel) connectable, point, mousePointer, tolerance);
		} else if (!(connectable instanceof RoadJunction)) {
			if (connectable instanceof OMRoad) {
				OMRoad road = (OMRoad) connectable;
				double laneWidth = RoadUtilities.getLaneWidth(road);
				// The tolerance is widened by the lane width, so a tolerance of 5 and a lane width
				// of 3.5 accept points up to 8.5 away from the centre line.
				projectPointOnPath((ISegmentModel) road, point, mousePointer, tolerance + laneWidth);
			} else if (!(connectable instanceof ConveyorPointNode) && !(connectable instanceof ConveyorSpur)) {
				if (connectable instanceof AbstractConveyorNode) {
					AbstractConveyorNode node = (AbstractConveyorNode) connectable;
					PrecisionPoint rayOrigin = CoordinateRounder.getLocation(node);
					Vector rayDirection = CoordinateRounder.getDirection(rayOrigin, point);
					// Places point at the node location plus markerRadius times the direction
					// vector. If getDirection returns (1, 0) from an origin of (10, 10), point
					// becomes (15, 10).
					double markerRadius = 5.0;
					point.setPreciseLocation(rayOrigin.preciseX() + markerRadius * rayDirection.x, rayOrigin.preciseY() + markerRadius * rayDirection.y);
				} else if (connectable instanceof NetworkPort) {
					CoordinateRounder.snapToElement((OMAbstractGraphicalElement) connectable, point);
				} else if (connectable instanceof Lift) {
					Lift lift = (Lift) connectable;
					LiftConnectionHelper helper = new LiftConnectionHelper(lift);
					GPrecisionPoint targetPoint = EclipseGeometry.newOMPrecisionPoint();
					// The lift helper receives the mouse pointer, not point, so any rounding
					// already applied to point plays no part here.
					helper.findConnectionPoint(targetPoint, EclipseGeometry.toPoint(EclipseGeometry.newOMPrecisionPoint(), mousePointer));
					EclipseGeometry.setLocation(point, targetPoint);
				}
			} else {
				CoordinateRounder.snapToElement((OMAbstractGraphicalElement) connectable, point);
			}
		}
	}

	/**
	 * Returns the distance in local coordinates from the mouse pointer to the snapped location, or
	 * -1 when neither a vertex nor a segment is within tolerance. In that case roundedPoint is not
	 * modified.
	 */
	public static double projectPointOnPath(ISegmentModel segmentModel, PrecisionPoint roundedPoint, Point point, double tolerance) {
		OMPointList pointList = ((IPolylineModel) segmentModel).getPointList();
		OMAbstractGraphicalElement graphicalElement = (OMAbstractGraphicalElement) segmentModel;
		PrecisionPoint parentLocation = new PrecisionPoint(graphicalElement.getX(), graphicalElement.getY());
		GPrecisionPoint localPoint = EclipseGeometry.toPoint(point.preciseX() - parentLocation.preciseX(), point.preciseY() - parentLocation.preciseY());
		GPrecisionPoint projectedPoint = EclipseGeometry.newOMPrecisionPoint();

		// Snap to a vertex first if one is within tolerance (points are stored as x, y, z triples)
		int segment;
		// Vertices win over segments, and the first vertex within tolerance in list order is
		// taken, even if a later vertex or a segment is closer.
		for (segment = 0; segment < pointList.size() / 3; ++segment) {
			pointList.get(projectedPoint, 3 * segment);
			double distance = GeometryUtils.getDistance(projectedPoint, localPoint);
			if (distance < tolerance) {
				EclipseGeometry.setLocation(roundedPoint, projectedPoint);
				roundedPoint.translate(parentLocation);
				return distance;
			}
		}

		Iterator iterator = segmentModel.getSegments().iterator();

		RoadSegment roadSegment;
		double distance;
		// Takes the first segment that reports itself near the point, not the nearest one.
		do {
			if (!iterator.hasNext()) {
				return -1.0;
			}
			roadSegment = (RoadSegment) iterator.next();
		} while (!roadSegment.isNear(localPoint.preciseX(), localPoint.preciseY(), tolerance));
		roadSegment.projectPoint(projectedPoint, localPoint);
		distance = GeometryUtils.getDistance(projectedPoint, localPoint);
		EclipseGeometry.setLocation(roundedPoint, projectedPoint);
		roundedPoint.translate(parentLocation);
		return distance;
	}

	/**
	 * Returns the index of the chosen edge, or -1 when none qualifies. A negative tolerance skips
	 * the containment test, so every edge is a candidate. rounded is written only on success, and
	 * it may be the same object as mousePointer, because localPoint is computed before any write.
	 */
	private static int findClosestSegment(OMPointList pointList, PrecisionPoint rounded, Point mousePointer, PrecisionPoint baseLocation, double tolerance) {
		PrecisionPoint localPoint = new PrecisionPoint(mousePointer.preciseX() - baseLocation.preciseX(), mousePointer.preciseY() - baseLocation.preciseY());
		PrecisionPoint segmentStart = new PrecisionPoint();
		PrecisionPoint segmentEnd = new PrecisionPoint();
		PrecisionPoint nearestPoint = new PrecisionPoint();
		// Starting far away guarantees the first projected candidate replaces this value.
		PrecisionPoint bestPoint = new PrecisionPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);
		int shortestSegmentIndex = -1;
		int totalSize = pointList.size();
		GPrecisionPoint point = EclipseGeometry.newOMPrecisionPoint();

		for (int index = 0; index < totalSize; ++index) {
			EclipseGeometry.getPoint(segmentStart, point, pointList, index % totalSize);
			// Taking (index + 1) modulo totalSize joins the last index back to 0, so the outline
			// is treated as closed.
			EclipseGeometry.getPoint(segmentEnd, point, pointList, (index + 1) % totalSize);
			if (tolerance < 0.0 || Utilities.segmentContainsPoint(localPoint, segmentStart, segmentEnd, tolerance)) {
				CoordinateRounder.projectOnSegment(localPoint, nearestPoint, segmentStart, segmentEnd);
				if (localPoint.getDistance(nearestPoint) < localPoint.getDistance(bestPoint)) {
					bestPoint.setPreciseLocation(nearestPoint);
					shortestSegmentIndex = index;
				}
			}
		}

		if (shortestSegmentIndex >= 0) {
			rounded.setPreciseLocation(bestPoint);
			rounded.translate(baseLocation);
		}

		return shortestSegmentIndex;
	}

	/**
	 * Wraps the model point list as a draw2d PointList and delegates to the overload below.
	 */
	public static void findNearestPoint(GPointList<?> locationList, PrecisionPoint result, PrecisionPoint location) {
		findNearestPoint(EclipseGeometry.proxyToOMPointList(locationList), result, location);
	}

	/**
	 * For each edge of the closed list, the candidates are the two end vertices and, when it falls
	 * inside the edge, the perpendicular projection of location. result receives the closest
	 * candidate. An empty list leaves result unchanged.
	 */
	public static void findNearestPoint(PointList locationList, PrecisionPoint result, PrecisionPoint location) {
		PrecisionPoint[] points = new PrecisionPoint[3];

		for (int i = 0; i < points.length; ++i) {
			points[i] = new PrecisionPoint();
		}

		Vector rayVector = new Vector(location);
		int size = locationList.size();
		double minDistance = Double.MAX_VALUE;

		for (int index = 0; index < size; ++index) {
			locationList.getPoint(points[1], index);
			locationList.getPoint(points[2], (index + 1) % size);
			// For a zero-length edge the projection is the vertex itself. The edge vector then has
			// length 0, so skipIndex is 0 and the projection is excluded.
			if (points[1].equals(points[2])) {
				points[0] = points[1];
			} else {
				points[0] = (new Straight(points[1], points[2])).getProjection(rayVector).toPoint();
			}

			Vector currentVector = new Vector(points[1], points[2]);
			Vector projectionVector = new Vector(points[1], points[0]);
			// The projection is only a candidate when it lies inside the segment
			int skipIndex = currentVector.getLength() > projectionVector.getLength() && currentVector.getDotProduct(projectionVector) > 0.0 ? 1 : 0;

			for (int i = 0; i < points.length; ++i) {
				if (i != 0 || skipIndex != 0) {
					double distance = location.getDistance(points[i]);
					if (distance < minDistance) {
						minDistance = distance;
						result.setLocation(points[i]);
					}
				}
			}
		}
	}

	/**
	 * Uses the element's default tolerance from ConnectionHelper.
	 */
	public static void snapToWall(OMAbstractModelElement modelElement, PrecisionPoint point, Collection<OMAbstractWall> walls) {
		double tolerance = ConnectionHelper.getTolerance(modelElement);
		snapToWall(modelElement, point, tolerance, walls);
	}

	/**
	 * Does nothing when walls is null or when no viewer is registered for the parent container.
	 * The parent is cast to OMActiveObjectClass. The element itself is skipped when it appears
	 * among the walls.
	 */
	public static void snapToWall(OMAbstractModelElement modelElement, PrecisionPoint point, double tolerance, Collection<OMAbstractWall> walls) {
		OMActiveObjectClass object = (OMActiveObjectClass) ObjModelUtils.getParentContainer(modelElement);
		FigureCanvasViewer editor = ConnectionHelper.viewers.get(object);
		if (walls != null && editor != null) {
			// The candidate list is not cleared between walls, so after each containing wall point
			// moves to the closest of all candidates gathered so far, and later walls test their
			// containsPoint against that moved point.
			GPointList pointList = new GPrecisionPointList();
			PrecisionPoint bestPoint = new PrecisionPoint();
			GPrecisionPoint temporaryPoint = EclipseGeometry.newOMPrecisionPoint();
			Iterator wallIterator = walls.iterator();

			while (wallIterator.hasNext()) {
				OMAbstractWall wall = (OMAbstractWall) wallIterator.next();
				AbstractFigure wallFigure = editor.getFigureManager().getFigureByModelElement(wall);
				if (wall != modelElement && wallFigure.containsPoint(point)) {
					bestPoint.setLocation(point);
					if (wall instanceof RectangleWall) {
						RectangleWall rectangleWall = (RectangleWall) wall;
						PrecisionPoint baseLocation = new PrecisionPoint(rectangleWall.getX(), rectangleWall.getY());
						// bestPoint is passed as both the target and the pointer. This works
						// because findClosestSegment reads the pointer into localPoint before it
						// writes the result.
						if (findClosestSegment(PointDistanceUtilities.getCornerPoints(rectangleWall), bestPoint, bestPoint, baseLocation, tolerance) >= 0) {
							pointList.addPoint(EclipseGeometry.toPoint(temporaryPoint, bestPoint));
						}
					} else if (wall instanceof OvalWall) {
						OvalWall ovalWall = (OvalWall) wall;
						PrecisionPoint baseLocation = new PrecisionPoint(ovalWall.getX(), ovalWall.getY());
						PrecisionPoint relativePoint = new PrecisionPoint(point.preciseX() - baseLocation.preciseX(), point.preciseY() - baseLocation.preciseY());
						CoordinateRounder.rotate(relativePoint, -ovalWall.getRotation());
						double radiusX = ovalWall.getRadiusX();
						double radiusY = ovalWall.getRadiusY();
						double product = radiusX * radiusY;
						// A product of zero means one of the radii is zero, so the ellipse is
						// degenerate and contributes no candidate.
						if (product != 0.0) {
							// Scale the ellipse to a circle of radius radiusX
							relativePoint.scale(1.0, radiusX / radiusY);
							Vector relativeVector = new Vector(relativePoint);
							double vectorLength = relativeVector.getLength();
							// Accepts points in a band of width twice the tolerance around the
							// circle, projects them radially onto it, then rescales y by radiusY /
							// radiusX to land back on the ellipse. For radiusX 10, radiusY 5, no
							// rotation, tolerance 3 and a relative point of (0,4): scaling gives
							// (0,8), length 8 lies in [7,13], normalising gives (0,10), and
							// rescaling gives (0,5).
							if (vectorLength >= radiusX - tolerance && vectorLength <= radiusX + tolerance) {
								relativePoint.setPreciseLocation(relativePoint.preciseX() / vectorLength * radiusX, relativePoint.preciseY() / vectorLength * radiusX);
								relativePoint.setPreciseY(relativePoint.preciseY() / radiusX * radiusY);
								CoordinateRounder.rotate(relativePoint, ovalWall.getRotation());
								bestPoint.setLocation(relativePoint);
								bestPoint.translate(baseLocation);
								pointList.addPoint(EclipseGeometry.toPoint(temporaryPoint, bestPoint));
							}
						}
					} else if (wall instanceof Wall) {
						Wall userDefinedWall = (Wall) wall;
						OMPoint2D baseLocation = EclipseGeometry.toPoint(userDefinedWall.getX(), userDefinedWall.getY());
						GPrecisionPoint relativePoint = EclipseGeometry.toPoint(point.preciseX() - baseLocation.preciseX(), point.preciseY() - baseLocation.preciseY());
						Iterator segmentIterator = userDefinedWall.getSegments().iterator();

						// Every segment near the point adds its projection, so a point near a
						// corner yields one candidate per adjacent segment.
						while (segmentIterator.hasNext()) {
							RoadSegment segment = (RoadSegment) segmentIterator.next();
							if (segment.isNear(relativePoint.preciseX(), relativePoint.preciseY(), tolerance)) {
								segment.projectPoint(temporaryPoint, relativePoint);
								GeometryUtils.translate(temporaryPoint, baseLocation);
								pointList.addPoint(temporaryPoint);
							}
						}
					}

					if (pointList.size() > 0) {
						GPrecisionPoint closestPoint = EclipseGeometry.newOMPrecisionPoint();
						// The first candidate seeds the comparison, and only a strictly closer
						// candidate replaces it.
						pointList.get(closestPoint, 0);

						for (int pointIndex = 0; pointIndex < pointList.size(); ++pointIndex) {
							pointList.get(temporaryPoint, pointIndex);
							if (EclipseGeometry.getDistance(temporaryPoint, point) < EclipseGeometry.getDistance(closestPoint, point)) {
								GeometryUtils.setLocation(closestPoint, temporaryPoint);
							}
						}

						EclipseGeometry.setLocation(point, closestPoint);
					}
				}
			}

		}
	}
}
