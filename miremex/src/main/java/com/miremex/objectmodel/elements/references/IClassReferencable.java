package com.miremex.objectmodel.elements.references;

/**
 * An element that class references point at (agent types, Java classes, tables ...); it lies in
 * a package-referencable parent.
 */
public interface IClassReferencable extends IReferencable {
	IReferencable getPackageReferencableParent();
}
