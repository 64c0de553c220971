/*
 * Adds no fields to the base class, so the type alone marks a segment as straight between its two
 * points.
 */
package com.miremex.engine.elements;

/**
 * The data of a straight segment
 */
public class MarkupSegmentLineDescriptor extends MarkupSegmentDescriptor {

	private static final long serialVersionUID = 1950683016446404183L;

	public MarkupSegmentLineDescriptor(double sx, double sy, double sz, double ex, double ey, double ez) {
		super(sx, sy, sz, ex, ey, ez);
	}
}
