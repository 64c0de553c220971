package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.graphical.IXY;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;

/**
 * The end of a path at a node: a line, of no width.
 */
public class PathEnd extends SegmentEnd<OMPath> {

	/**
	 * @param atStart whether the path starts at the node (else it ends there)
	 */
	public PathEnd(OMPath path, IXY node, boolean atStart) {
		super(path, node, atStart);
	}

	@Override
	public double getRightWidth() {
		return 0;
	}

	@Override
	public double getLeftWidth() {
		return 0;
	}
}
