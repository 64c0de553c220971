package com.miremex.objectmodel.elements;

import com.miremex.codegen.NotEngineClass;

/**
 * This class represents USD Attribute and Variant
 * 
 */
public interface OMUsdAttribute extends NotEngineClass, OMAbstractModelElement
{
    // attribute fields
    public String getAttributeName();

    /**
     * The same name and value fields serve both attributes and variants; the variant flag tells
     * them apart.
     */
    public void setAttributeName(String attrName);


    /**
     * The value is held as text, whatever the attribute's type.
     */
    public String getValue();

    public void setValue(String attrValue);


    // variant fields

    /**
     * Returns true if the object can be interpreted as USD Variant.
     * 
     * @return if the object represents variant
     */
    public boolean isVariant();

    /**
     * Method allows to flag object as a variant
     * 
     * @param isVariant
     */
    public void setVariant(boolean isVariant);

}
