package com.miremex.objectmodel.elements.references;

/**
 * An element that item references point at (parameters, columns, dimension items ...); it lies
 * in a class-referencable parent.
 */
public interface IItemReferencable extends IReferencable {
	IReferencable getClassReferencableParent();
}
