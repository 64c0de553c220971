package com.miremex.engine.elements;

import java.io.Serializable;

/**
 * The data of a segment of a space markup element, as the generated code gives it: start and
 * end point
 */
public abstract class MarkupSegmentDescriptor implements Serializable {

	private static final long serialVersionUID = -1734011826392730458L;

	public final double sx, sy, sz;
	public final double ex, ey, ez;

	protected MarkupSegmentDescriptor(double sx, double sy, double sz, double ex, double ey, double ez) {
		this.sx = sx;
		this.sy = sy;
		this.sz = sz;
		this.ex = ex;
		this.ey = ey;
		this.ez = ez;
	}
}
