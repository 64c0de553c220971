package com.miremex.ui;

/**
 * A segment of a segmented markup element, seen by its length. The name is the program's own
 * obfuscated one; {@link RoadSegment} is the segment class that extends it.
 */
public abstract class gbg {

	public abstract double getLength();

	/**
	 * @return the length of this segment
	 */
	public double d() {
		return getLength();
	}
}
