package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.graphical.IXY;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

/**
 * The end of a conveyor at a conveyor node: half the conveyor's width on each side.
 */
public class ConveyorEnd extends SegmentEnd<Conveyor> {

	/**
	 * @param atStart whether the conveyor starts at the node (else it ends there)
	 */
	public ConveyorEnd(OMConveyor conveyor, IXY node, boolean atStart) {
		super((Conveyor) conveyor, node, atStart);
	}

	@Override
	public double getRightWidth() {
		return ScaleUtilities.toPixels(element, element.getWidth()) / 2;
	}

	@Override
	public double getLeftWidth() {
		return getRightWidth();
	}
}
