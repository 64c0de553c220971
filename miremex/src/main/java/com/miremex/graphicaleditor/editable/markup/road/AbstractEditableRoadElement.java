/*
 * Adapts a road markup model for editing, so that dragging it turns a canvas point into a distance
 * along the parent road plus a choice of road side. The getX and getY methods recompute the
 * location from the road-relative fields. The setPosition method goes the other way: it projects
 * the point onto the road, derives the side from a signed distance, stores a snapped or rounded
 * offset, and then keeps the raw x and y. Subclasses build on getShift, getRightDirectionSign and
 * setOffset to lay themselves out beside the lanes.
 */
package com.miremex.graphicaleditor.editable.markup.road;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.INotSnapable;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GVector;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.OMAbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.ui.PointDistanceUtilities;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.util.EclipseGeometry;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public abstract class AbstractEditableRoadElement<T extends AbstractRoadMarkup> extends AbstractOriginableEditable<T> implements INotSnapable {

	@Deprecated
	protected PrecisionPoint tmp = new PrecisionPoint();
	/**
	 * Scratch point shared by getX, getY and subclass code, holding only the latest computed
	 * location, so read its coordinates before the next call overwrites them.
	 */
	protected GPrecisionPoint tmp2 = EclipseGeometry.newOMPrecisionPoint();

	public AbstractEditableRoadElement(T model){
		super(model);
	}

	@Override
	public double getX() {
		// The location is recomputed from the model on every call rather than cached, so it
		// follows changes to the road or the offset at once.
		RoadUtilities.getLocation(tmp2, (OMAbstractRoadMarkup) model);
		return tmp2.preciseX();
	}

	@Override
	public double getY() {
		RoadUtilities.getLocation(tmp2, (OMAbstractRoadMarkup) model);
		return tmp2.preciseY();
	}

	@Override
	public void setPosition(double x, double y) {

		// Only markups on a road get their offset and side recomputed; under any other parent the
		// call just stores x and y.
		if (model.getParent() instanceof OMRoad){
			Road road = (Road) model.getParent();
			GPrecisionPoint point = EclipseGeometry.toPoint(x, y);
			// The offset is how far along the road the dragged point projects; point2 is the road
			// point at that offset, and the distance is signed against a reference point 20 units
			// along the normal, so its sign tells which side the drag is on.
			double offset = RoadSegmentUtilities.getOffsetOfPoint(road, point);
			GVector vector = RoadSegmentUtilities.getDirectionAt(road, offset).getOrthogonalComplement();
			GPrecisionPoint point2 = EclipseGeometry.newOMPrecisionPoint();
			RoadSegmentUtilities.computePointAt(road, point2, offset);
			double distance = PointDistanceUtilities.getSignedDistance(point, point2, PointDistanceUtilities.findPointAlongNormal(point2.getPreciseCopy(), vector, 20));
			// The sign is inverted on roads where isRightDirection is false, so that "forward
			// side" keeps the same meaning for both road orientations.
			if (!RoadUtilities.isRightDirection(road)){
				distance *= -1;
			}
			// A point exactly on the centre line gives a distance of zero and keeps the previous
			// side, rather than forcing one.
			if (distance != 0){
				setOnForwardSide(distance > 0);
			}
			setOffset(offset);
		}

		model.setX(x);
		model.setY(y);
	}

	public double getShift(OMRoad road) {
		// The sum covers the delimiter half-width plus all lanes of the chosen side; for example,
		// delimiter 2, three lanes of width 3.5, and sign +1 give 1 + 10.5 = 11.5.
		int lanesCount = model.isOnForwardSide() ? road.getForwardLanesCount() : RoadUtilities.getBackwardLanesCount(road);
		double laneWidth = RoadUtilities.getLaneWidth(road);
		double delimiterWidth = RoadUtilities.getDelimiterWidth(road);
		return getRightDirectionSign() * (delimiterWidth / 2 + lanesCount * laneWidth);
	}
	
	public double getRightDirectionSign(){
		// A markup with no road parent is treated as right-direction, so the sign then depends
		// only on the forward-side flag.
		boolean rightDirection = model.getParent() instanceof OMRoad ? RoadUtilities.isRightDirection((OMRoad) model.getParent()) : true;
		// The result is +1 when the side flag agrees with the road direction and -1 otherwise, for
		// example forward on a road that is not right-direction gives -1.
		return model.isOnForwardSide() == rightDirection ? 1 : -1;
	}

	public void setOffset(double offset) {
		FigureCanvasViewer viewer = ConnectionHelper.getViewer(getOrigin());
		// Snapping applies only when a viewer is found for the origin and its snap manager is
		// enabled; otherwise the offset is rounded by Utilities.getRounded.
		double temp = (viewer != null && viewer.getSnapManager().isEnabled()) ? viewer.getSnapManager().getSnapped(offset) : Utilities.getRounded(offset);
		model.setOffset(temp);
	}

	public double getOffset() {
		return RoadUtilities.getOffset((OMAbstractRoadMarkup) model);
	}

	public boolean isOnForwardSide(){
		return model.isOnForwardSide();
	}

	public double getSign() {
		return model.isOnForwardSide() ? 1 : -1;
	}

	public void setOnForwardSide(boolean value) {
		model.setOnForwardSide(value);
	}
}
