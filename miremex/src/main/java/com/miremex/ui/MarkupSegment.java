package com.miremex.ui;

/**
 * A segment of a segmented markup element, seen by its length. {@link RoadSegment} is the segment
 * class that extends it.
 */
public abstract class MarkupSegment {

	public abstract double getLength();

	/**
	 * @return the length of this segment
	 */
	public double length() {
		return getLength();
	}
}
