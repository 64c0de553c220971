package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * How a palette item or a creation tool makes the element it places, and the name it shows for the element's
 * type.
 */
public interface ElementFactory {

	<T extends OMAbstractModelElement> T create(Class<T> elementType, IContainer parent);

	String elementTypeNameByClass(Class<? extends AbstractModelElement> elementType);
}
