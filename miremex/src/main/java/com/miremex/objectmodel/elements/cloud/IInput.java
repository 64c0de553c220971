package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.IModelElement;
import com.miremex.objectmodel.elements.references.IReferencable;

/**
 * A model element that a cloud run configuration can take as an input; the counterpart of IOutput.
 */
public interface IInput extends IModelElement, IReferencable, IRCNode {
}
