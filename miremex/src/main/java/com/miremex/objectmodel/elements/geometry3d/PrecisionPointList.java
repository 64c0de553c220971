package com.miremex.objectmodel.elements.geometry3d;

import com.miremex.util.EclipsePrecisionPointList;

/**
 * The name that files of an earlier version of the program give to
 * {@link EclipsePrecisionPointList}, the Draw2D point list with double coordinates.
 */
public class PrecisionPointList extends EclipsePrecisionPointList {

	private static final long serialVersionUID = 1L;

	public PrecisionPointList() {
	}

	public PrecisionPointList(int capacity) {
		super(capacity);
	}

	public PrecisionPointList(double[] coords) {
		super(coords);
	}
}
