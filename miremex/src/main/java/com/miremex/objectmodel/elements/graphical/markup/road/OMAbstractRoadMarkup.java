package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

public interface OMAbstractRoadMarkup extends IOffset, OMAbstractMarkup, IRoadElement {
	// Region Fields
	/**
	 * The shift from the middle line of the lane. Can be either side of the road where it is located depending on the position
	 * of the side road element or zero if it is located on an intersection path.
	 **/
	double getOffset();

	void setOffset(double offset);

	/** Determines what lane side of the road the element is located on. **/
	boolean isOnForwardSide();

	/**
	 * The offset is measured toward the side this flag picks; on an intersection path the offset
	 * is zero.
	 */
	void setOnForwardSide(boolean onForwardSide);
	// Endregion
}
