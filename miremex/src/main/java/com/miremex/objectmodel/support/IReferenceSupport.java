package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.references.IReferencable;
import com.miremex.objectmodel.elements.references.IReference;

/**
 * Resolves a reference against the elements of a workspace context or another holder.
 */
public interface IReferenceSupport {
	IReference<?> doResolve(IReference<?> ref, IReferencable holder);
}
