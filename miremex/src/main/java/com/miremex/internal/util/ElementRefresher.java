package com.miremex.internal.util;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * Tells the editors and views that show an element (and its parents) to read it again after
 * commands have changed it as a whole, e.g. a new population with its agent type.
 */
public final class ElementRefresher {

	private ElementRefresher() {
	}

	/**
	 * Fires a change of all properties (a <code>null</code> property name) on the element.
	 */
	public static void refresh(OMAbstractModelElement element) {
		if (element instanceof AbstractModelElement)
			((AbstractModelElement) element).firePropertyChange((String) null);
	}
}
