package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.ui.RoadSegment;

import java.util.List;

/**
 * A markup element drawn along segments (a path, conveyor, road, track, wall ...): its centre
 * line as a list of segments, in the element's own coordinates.
 */
public interface ISegmentModel {

	List<RoadSegment> getSegments();
}
