/*
 * Adds a double offset, declared through IOffset, to markup that is also an IMaterialElement;
 * OMConveyorSimpleStation builds on it.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.IOffset;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

public interface OMAbstractMaterialMarkup extends IOffset, OMAbstractMarkup, IMaterialElement {

	double getOffset();

	void setOffset(double offset);

}
