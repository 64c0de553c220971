package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.metadata.AnnotationAnalyser;

/**
 * The element factory of the palette: elements made by {@link ElementCreator}, type names from the elements'
 * annotations.
 */
public class DefaultElementFactory implements ElementFactory {

	@Override
	public <T extends OMAbstractModelElement> T create(Class<T> elementType, IContainer parent) {
		return ElementCreator.create(elementType, parent);
	}

	@Override
	public String elementTypeNameByClass(Class<? extends AbstractModelElement> elementType) {
		return AnnotationAnalyser.getElementEntry(elementType).getNameInfo().getTypeName();
	}
}
