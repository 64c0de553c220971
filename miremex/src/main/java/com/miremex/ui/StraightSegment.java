package com.miremex.ui;

/**
 * A straight segment ({@link MarkupSegment}); {@link RoadLineSegment} is the program's one.
 */
public interface StraightSegment {
}
