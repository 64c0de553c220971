package com.miremex.objectmodel.elements.graphical.analysis.data;

import com.miremex.objectmodel.elements.graphical.analysis.AbstractAnalysisElement;

/**
 * The base of the elements that collect data.
 */
public abstract class AbstractDataElement extends AbstractAnalysisElement implements OMAbstractDataElement {

	public AbstractDataElement() {
		super();
	}
}
