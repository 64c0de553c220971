/*
 * Reference to an element of type T: it carries the element name, reports whether it resolved, and
 * gives plain and readable full names.
 */
package com.miremex.objectmodel.elements.references;

public interface IReference<T extends IReferencable> {
    String getElementName();

    T getElement();

    boolean isResolved();

    boolean referencesTo(IReferencable element);

    String getFullName();

    OMPackageReference<?> getPackageReference();

    String getReadableName();

    String getFullReadableName();
}
