/*
 * Marker type for model outputs that combines the model-element, referencable and IRCNode
 * contracts and declares no members of its own.
 */
package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.IModelElement;
import com.miremex.objectmodel.elements.references.IReferencable;

public interface IOutput extends IModelElement, IReferencable, IRCNode {
}
