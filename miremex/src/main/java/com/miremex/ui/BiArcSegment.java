package com.miremex.ui;

/**
 * A curved segment ({@link MarkupSegment}) of two arcs, {@link RoadBiArcSegment}:
 * {@link #getStartArc()} is the arc at its start, {@link #getEndArc()} the arc at its end.
 */
public interface BiArcSegment {

	SegmentArc getStartArc();

	SegmentArc getEndArc();
}
