/*
 * Declares two ensureCentred overloads, one for a single graphical element and one for a
 * collection of model elements, each with a center flag.
 */
package com.miremex.views;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import java.util.Collection;

public interface ICentered {

	void ensureCentred(OMAbstractGraphicalElement modelElement, boolean center);
	
	void ensureCentred(Collection<? extends OMAbstractModelElement> selection, boolean center);

}
