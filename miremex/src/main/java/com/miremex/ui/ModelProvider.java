/*
 * Gives access to a recently used repository location and to a model element.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMModel;

public interface ModelProvider {
	public SvnUrlWithCredentials getRecentModel();
    public OMModel getModelElement();
}
