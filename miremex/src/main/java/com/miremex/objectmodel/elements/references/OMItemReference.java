/*
 * Reference to an item inside a class: besides the item it gives the enclosing class element and
 * name, that class's reference, and the module and package name.
 */
package com.miremex.objectmodel.elements.references;

public interface OMItemReference<T extends IItemReferencable> extends IHasClassReference, OMAbstractReference<T> {

    public IClassReferencable getClassElement();

    public String getClassName();

    @Override
    public OMClassReference<?> getClassReference();

    public IModule getPackageElement();

    public String getPackageName();

}
