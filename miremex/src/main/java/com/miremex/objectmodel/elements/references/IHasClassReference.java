/*
 * Marks any type that can hand out a class reference to T.
 */
package com.miremex.objectmodel.elements.references;

public interface IHasClassReference<T extends IClassReferencable> {

	OMClassReference<T> getClassReference();

}
