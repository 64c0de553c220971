/*
 * Callback that receives the model element to be selected.
 */
package com.miremex.graphicaleditor;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

public interface Selectable {
	public void select(OMAbstractModelElement element);
}
