package com.miremex.ui;

/**
 * A curved segment of a centre line, as opposed to a straight one.
 */
public abstract class ArcRoadSegment extends RoadSegment {
}
