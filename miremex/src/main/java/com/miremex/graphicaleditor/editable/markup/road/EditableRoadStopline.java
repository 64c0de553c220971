/*
 * Editable stop line drawn across one side of a road between two lane indices, rightLane and
 * leftLane. The getPrecisePoint method turns each index into a point by scaling the road's offset
 * vector by lane width times the index, capped at the side's lane count. The setPoint method
 * reverses this by projecting a dragged handle onto the same vector and rounding to a whole lane.
 * The setPosition method reuses the base road positioning, then either clamps the lane range to
 * the new side or, when a junction is set, copies the side from the origin. A line with a junction
 * reports no point handles.
 */
package com.miremex.graphicaleditor.editable.markup.road;

import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.RoadPointUtilities;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

public class EditableRoadStopline extends AbstractEditableRoadElement<RoadStopline> implements IPointable {
	public EditableRoadStopline(RoadStopline model) {
		super(model);
	}

	@Override
	public Point getPoint(int index) {
		return getPrecisePoint(index);
	}

	public PrecisionPoint getPrecisePoint(int index) {
		// Only indices 0 and 1 exist: 0 is the rightLane end and 1 the leftLane end.
		if (index > 1) throw new IndexOutOfBoundsException();

		if (model.getParent() instanceof OMRoad) {
			OMRoad road = (OMRoad) model.getParent();
			double laneWidth = RoadUtilities.getLaneWidth(road);
			PrecisionPoint result = new PrecisionPoint();

			int count = model.isOnForwardSide() ? road.getForwardLanesCount() : RoadUtilities.getBackwardLanesCount(road);
			double sign = RoadUtilities.getRightDirectionSign(road, model.isOnForwardSide());
			Vector vector = RoadPointUtilities.getOffsetVector((ISegmentModel) road, getOffset());
			// The offset vector is scaled by the negated right-direction sign for the line's side,
			// so forward and backward lines extend in opposite directions.
			CoordinateRounder.scale(vector, -sign);
			// For example, lane width 3.5 with rightLane 1 and leftLane 3 on a two-lane side gives
			// 3.5 for point 0 and 3.5 × min(2, 3) = 7 for point 1.
			CoordinateRounder.scaleInto(result, vector, laneWidth * Math.min(count, index == 0 ? model.getRightLane() : model.getLeftLane()));

			return result;
		} else {
			// Without a road parent, a fixed vertical segment from -10 to 10 is returned.
			return index == 0 ? new PrecisionPoint(0, -10) : new PrecisionPoint(0, 10);
		}
	}

	@Override
	public void setPoint(double x, double y, int index) {
		if (index > 1) throw new IndexOutOfBoundsException();

		if (model.getParent() instanceof OMRoad){
			OMRoad road = (OMRoad) model.getParent();
			double sign = RoadUtilities.getRightDirectionSign(road, model.isOnForwardSide());
			Vector vector = RoadPointUtilities.getOffsetVector((ISegmentModel) road, getOffset());
			CoordinateRounder.scale(vector, -sign);
			// A drag behind the line's start projects negatively and is clamped to zero lanes.
			double distance = Math.max(vector.getDotProduct(new Vector(x, y)), 0);
			// For example, distance 8 with lane width 3.5 gives 2.29, which rounds to 2 lanes, and
			// the result is then capped at the side's lane count.
			int lanes = (int) Math.round(distance / RoadUtilities.getLaneWidth(road));
			lanes = Math.min(lanes, model.isOnForwardSide() ? road.getForwardLanesCount() : RoadUtilities.getBackwardLanesCount(road));

			if (index == 0) {
				// A handle update is accepted only if rightLane stays strictly below leftLane;
				// otherwise the drag is ignored.
				if (lanes < model.getLeftLane()) {
					model.setRightLane(lanes);
				}
			} else if (index == 1) {
				if (lanes > model.getRightLane()) {
					model.setLeftLane(lanes);
				}
			}
		}
	}

	@Override
	public void setPosition(double x, double y) {
		super.setPosition(x, y);
		
		// A line without a junction takes its lane range from the origin, clamped to the lane
		// count of the side it now lies on.
		if (model.getJunction() == null){
			model.setLeftLane(getOrigin().getLeftLane());
			model.setRightLane(getOrigin().getRightLane());
			
			if (model.getParent() instanceof OMRoad){
				OMRoad road = (OMRoad) model.getParent();
				int count = model.isOnForwardSide() ? road.getForwardLanesCount() : RoadUtilities.getBackwardLanesCount(road);
				if (getOrigin().getLeftLane() > count){
					model.setLeftLane(count);
				}
				// A rightLane equal to or past the lane count would leave no lanes to span, so it
				// falls back to 0.
				if (getOrigin().getRightLane() >= count){
					model.setRightLane(0);
				}
			}
		} else {
			// A line attached to a junction keeps the origin's side instead of the one derived
			// from the drag.
			if (model.isOnForwardSide() != getOrigin().isOnForwardSide()){
				model.setOnForwardSide(getOrigin().isOnForwardSide());
			}
		}
	}

	@Override
	public void setOffset(double value) {
		super.setOffset(value);
	}

	@Override
	public void setPoint(Point point, int index) {
		setPoint(point.preciseX(), point.preciseY(), index);
	}

	@Override
	public int getPointsCount() {
		// Returning zero hides the point handles for lines tied to a junction.
		if (model.getJunction() != null) return 0;
		return 2;
	}

	@Override
	public PointList getPoints() {
		PointList result = new PointList();
		result.addPoint(getPoint(0));
		result.addPoint(getPoint(1));
		return result;
	}

	@Override
	public void setPoints(PointList points) {
		// The points are only checked for count and are not stored; the endpoints come from the
		// lane indices.
		if (points.size() != 2) throw new IllegalArgumentException("Line should have exactly two points");
	}

	@Override
	public void removePoint(int index) {
		throw new UnsupportedOperationException("Can't remove a point from the line");
	}

	@Override
	public void addPoint(double x, double y) {
		throw new UnsupportedOperationException("Can't add a point to the line");
	}

	@Override
	public void addPoint(Point point) {
		throw new UnsupportedOperationException("Can't add a point to the line");
	}

	@Override
	public void insertPoint(double x, double y, int index) {
		throw new UnsupportedOperationException("Can't add a point to the line");
	}

	@Override
	public void insertPoint(Point point, int index) {
		throw new UnsupportedOperationException("Can't add a point to the line");
	}
}
