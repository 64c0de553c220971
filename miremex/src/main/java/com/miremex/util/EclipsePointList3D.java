package com.miremex.util;

import com.miremex.objectmodel.elements.geometry3d.PointList3D;

/**
 * The Draw2D point list with z that {@link EclipseGeometry} converts a GPointList3D to and from.
 * Figures and feedbacks read it as a {@link PointList3D}.
 */
public class EclipsePointList3D extends PointList3D {

	private static final long serialVersionUID = 1L;

	public EclipsePointList3D(int capacity) {
		super(capacity);
	}
}
