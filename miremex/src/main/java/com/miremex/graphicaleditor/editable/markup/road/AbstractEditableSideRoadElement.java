/*
 * Handles road markups that lie beside the carriageway and have a length, by working on a copy of
 * the road path shifted sideways to the lane edge. One shifted segment list is cached per
 * direction, created lazily by createSegments. Offsets are converted between the road centre line
 * and that shifted path. After the base positioning, setPosition adjusts the offset when the
 * markup's far end lands on either end of the shifted path.
 */
package com.miremex.graphicaleditor.editable.markup.road;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractSideRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.RoadPointUtilities;
import com.miremex.ui.RoadSegment;
import com.miremex.ui.RoadSegmentShifter;
import com.miremex.ui.RoadSegmentUtilities;

import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public abstract class AbstractEditableSideRoadElement<T extends AbstractSideRoadMarkup> extends AbstractEditableRoadElement<T> {

	/**
	 * These lists are filled by createSegments according to the current right-direction sign and
	 * are reset to null only when the parent is not an OMRoad.
	 */
	private List<RoadSegment> forwardSegments;
	private List<RoadSegment> backwardSegments;

	public AbstractEditableSideRoadElement(T model){
		super(model);
	}

	@Override
	public void setPosition(double x, double y) {
		super.setPosition(x, y);
		if (model.getParent() instanceof ISegmentModel){
			ISegmentModel road = (ISegmentModel) model.getParent();
			double startOffset = getShiftedOffset();
			// Forward-side markups extend toward growing offsets and backward-side ones toward
			// smaller offsets, so the far end is the start plus or minus the length.
			double endOffset = startOffset + getSign() * getLength();
			double totalLength = RoadSegmentUtilities.getTotalLength(getShiftedSegments());

			if (CoordinateRounder.isRoundedEqual(endOffset, totalLength)){
				setOffset(startOffset + totalLength - endOffset);
			}
			// When the far end reaches offset zero, the point lying one length along the shifted
			// path is projected back onto the road to obtain the stored offset.
			if (CoordinateRounder.isRoundedEqual(0, endOffset)){
				getPointByOffset(tmp, getLength());
				setOffset(RoadPointUtilities.getOffsetOfPoint(road, tmp));
			}
		}
	}

	public void getPointByOffset(PrecisionPoint point, double offset) {
		if (model.getParent() instanceof ISegmentModel){
			OMAbstractGraphicalElement parent = (OMAbstractGraphicalElement) model.getParent();
			RoadPointUtilities.computePointAt(getShiftedSegments(), point, offset);
			// computePointAt yields a point relative to the parent, so the parent's position is
			// added to get absolute canvas coordinates.
			point.translate(parent.getX(), parent.getY());
		}
	}

	public List<RoadSegment> getShiftedSegments() {
		// A cache miss for the current direction builds and caches the list through
		// createSegments.
		List<RoadSegment> temp = getRightDirectionSign() > 0 ? forwardSegments : backwardSegments;
		return temp == null ? createSegments() : temp;
	}

	public double getShiftedOffset() {
		double result = getOffset();

		if (model.getParent() instanceof ISegmentModel){
			// The centre-line offset is turned into a point, which is then projected onto the
			// shifted path; this reuses the shared tmp2 point.
			RoadSegmentUtilities.computePointAt(((ISegmentModel) model.getParent()).getSegments(), tmp2, getOffset());
			result = RoadSegmentUtilities.getOffsetOfPoint(getShiftedSegments(), tmp2);
		}
		return result;
	}

	public List<RoadSegment> createSegments() {
		List<RoadSegment> temp = Collections.emptyList();

		if (model.getParent() instanceof OMRoad){
			Road parent = (Road) model.getParent();
			// The road segments are moved sideways by getShift, so the sign and distance depend on
			// the side flag and the lane counts at the time of the call.
			temp = RoadSegmentShifter.shift(parent.getSegments(), getShift(parent));

			if (getRightDirectionSign() > 0){
				forwardSegments = temp;
			} else {
				backwardSegments = temp;
			}
		} else {
			forwardSegments = null;
			backwardSegments = null;
		}

		return temp;
	}

	public abstract double getLength();

	public abstract void setLength(double length);

	public double getWidth(){
		return RoadUtilities.getSideRoadWidth((OMAbstractMarkup) getOrigin());
	}

	public void setWidth(double value) {}

	@Override
	public void setOnForwardSide(boolean value) {
		model.setOnForwardSide(value);
	}
}
