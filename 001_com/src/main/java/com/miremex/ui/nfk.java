package com.miremex.ui;

/**
 * A straight segment ({@link gbg}); {@link RoadLineSegment} is the program's one.
 */
public interface nfk {
}
