package com.miremex.views.fulljava;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * Listener, notified when java document is changed
 *
 */
public interface IJavaEditorListener {
	/**
	 * Notifies listener that contents are changed
	 * @param element model element being edited
	 * @param property java property of the element
	 * @param newText new property contents
	 */
	boolean contentsChanged(OMAbstractModelElement element, String property, String newText);
}
