/*
 * Reference to a class-level element that also exposes the module and package name of that
 * element.
 */
package com.miremex.objectmodel.elements.references;

public interface OMClassReference<T extends IClassReferencable> extends IHasClassReference<T>, OMAbstractReference<T> {

    @Override
    public OMClassReference<T> getClassReference();

    public IModule getPackageElement();

    public String getPackageName();

}
