package com.miremex.objectmodel;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * Lets a plug-in finish each element that {@link OM8} creates, e.g. with defaults from the
 * preferences.
 */
public interface OMFactoryExtension {
	void postInit(OMAbstractModelElement element, IContainer parent);
}
