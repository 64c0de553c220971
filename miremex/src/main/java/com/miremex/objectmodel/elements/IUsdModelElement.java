package com.miremex.objectmodel.elements;

/**
 * Model elements which have USD properties
 */
public interface IUsdModelElement extends IModelElement {
    /**
     * Declared without public, yet interface methods are public anyway.
     */
    OMUsdProperties getUsdProperties();
}
