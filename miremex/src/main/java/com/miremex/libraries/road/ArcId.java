package com.miremex.libraries.road;

import java.io.Serializable;
import java.util.List;

/**
 * One way through a network arc: the lane a car takes there, as its pieces.
 */
class ArcId implements Serializable {
    final LaneSegment lane;
    private final List<LineSegment> segments;
    private static final long serialVersionUID = 1L;

    ArcId(LaneSegment lane, List<LineSegment> segments) {
        this.lane = lane;
        this.segments = segments;
    }

    List<LineSegment> getSegments() {
        return segments;
    }
}
