package com.miremex.graphicaleditor.tools.drop;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.templates.ElementTemplate;

/**
 * What a templated palette item drags: the element to drop and the template applied to it once
 * it is dropped.
 */
public record DroppedTemplate(ElementTemplate template, OMAbstractModelElement element) {

	public OMAbstractModelElement getElement() {
		return element;
	}
}
