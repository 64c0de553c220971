/*
 * Decides per model element whether it is disabled or hidden. By default nothing is hidden,
 * disabled elements get alpha 50, and all others get 255.
 */
package com.miremex.graphicaleditor;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

public interface IDisabler {

	boolean isDisabled(OMAbstractModelElement element);
	
	default boolean isHidden(OMAbstractModelElement element) {
		return false;
	}
	
	default int getAlpha(OMAbstractModelElement element) {
		return isDisabled(element) ? 50 : 255;
	}
	
}
