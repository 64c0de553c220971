/*
 * A conveyor node placed by an offset, with a boolean flag for the right side.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.IOffset;

public interface OMConveyorSpur extends IOffset, OMAbstractConveyorNode {

	double getOffset();

	void setOffset(double offset);

	boolean isOnRightSide();

	void setOnRightSide(boolean onRightSide);

}
