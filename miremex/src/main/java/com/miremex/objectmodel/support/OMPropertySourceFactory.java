package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.support.propertysource.IAMEPropertySource;

/**
 * Creates the property source of a model element, through which its properties are read by
 * name. The bundle activator binds the implementation (see {@link OMBasicWorkPreferences}).
 */
public interface OMPropertySourceFactory {
	IAMEPropertySource createPropertySource(OMAbstractModelElement element);
}
