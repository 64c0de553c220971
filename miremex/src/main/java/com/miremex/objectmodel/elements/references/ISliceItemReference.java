package com.miremex.objectmodel.elements.references;

/**
 * A coordinate of a custom expression of an array variable: a whole dimension or one item of it.
 */
public interface ISliceItemReference<T extends IReferencable> extends IReference<T> {
}
