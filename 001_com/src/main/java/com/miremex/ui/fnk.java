package com.miremex.ui;

/**
 * A curved segment ({@link gbg}) of two arcs, {@link RoadBiArcSegment}: {@link #j()} is the arc
 * at its start, {@link #c()} the arc at its end.
 */
public interface fnk {

	SegmentArc j();

	SegmentArc c();
}
