package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.IXY;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.util.RoadUtilities;

/**
 * The end of a road at a junction. Its forward lanes are those that run into the junction, its
 * backward lanes those that run out of it; in each direction lane 0 is the outermost one.
 */
public class RoadEnd extends SegmentEnd<OMRoad> {

	/**
	 * @param atStart whether the road starts at the junction (else it ends there)
	 */
	public RoadEnd(OMRoad road, IXY junction, boolean atStart) {
		super(road, junction, atStart);
	}

	/**
	 * The end of the road at the junction: its start when the road starts there.
	 */
	public RoadEnd(OMRoad road, IXY junction) {
		this(road, junction, road.getSource() == junction);
	}

	/** The lanes that run into the junction. */
	public int getForwardLanesCount() {
		return atStart ? RoadUtilities.getBackwardLanesCount(element) : element.getForwardLanesCount();
	}

	/** The lanes that run out of the junction. */
	public int getBackwardLanesCount() {
		return atStart ? element.getForwardLanesCount() : RoadUtilities.getBackwardLanesCount(element);
	}

	/** The lanes on the right, coming along the road into the junction. */
	public int getRightLanesCount() {
		return RoadUtilities.isRightDirection(element) ? getForwardLanesCount() : getBackwardLanesCount();
	}

	/** The lanes on the left, coming along the road into the junction. */
	public int getLeftLanesCount() {
		return RoadUtilities.isRightDirection(element) ? getBackwardLanesCount() : getForwardLanesCount();
	}

	@Override
	public double getRightWidth() {
		return getRightLanesCount() * RoadUtilities.getLaneWidth(element) + RoadUtilities.getDelimiterWidth(element) / 2;
	}

	@Override
	public double getLeftWidth() {
		return getLeftLanesCount() * RoadUtilities.getLaneWidth(element) + RoadUtilities.getDelimiterWidth(element) / 2;
	}

	/**
	 * The middle of a lane across the end.
	 *
	 * @param lane     the lane's number in its direction, 0 the outermost
	 * @param incoming whether the lane runs into the junction (else out of it)
	 */
	public GPrecisionPoint getLanePoint(int lane, boolean incoming) {
		int count = incoming ? getForwardLanesCount() : getBackwardLanesCount();
		double laneWidth = RoadUtilities.getLaneWidth(element);
		double offset = RoadUtilities.getDelimiterWidth(element) / 2 + laneWidth / 2 + (count - 1 - lane) * laneWidth;
		return getPoint(incoming == RoadUtilities.isRightDirection(element) ? offset : -offset);
	}
}
