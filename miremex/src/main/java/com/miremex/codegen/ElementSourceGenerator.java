package com.miremex.codegen;

import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.ui.if_;

import java.util.List;

/**
 * Runs one element generator of SourceManager on one element: returns the element's Java source
 * and fills the list with the places of its code fields.
 */
@FunctionalInterface
public interface ElementSourceGenerator<E extends OMAbstractModelElement, G extends if_> {

	String generate(G generator, E element, List<ICodePlace> places, IModelGenerationContext context);
}
