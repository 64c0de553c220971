package com.miremex.preview3d.dto.base;

import com.miremex.ui.RoadSegment;

import java.util.List;

/**
 * Exposes its segments as a list of RoadSegment elements.
 */
public interface ISegmentableDto {

	List<RoadSegment> getSegments();
}
