/*
 * Empty marker interface; types extending it share only this common supertype.
 */
package com.miremex.objectmodel.elements;

public interface OMDataObject
{

}
