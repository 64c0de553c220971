/*
 * Common base for controls that offer a list of values. It joins a default-value code, an optional
 * variable link and text styling, and adds the array of choices.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.references.OMVariableReference;

/**
 * Describes MireMex ListOfValuesControl class
 */
public interface OMListOfValuesControl extends IDefaultValueCode, IVariableLinkable, OMControlWithText {
    @Override
    String getDefaultValueCode();

    @Override
    void setDefaultValueCode(String defaultValueCode);

    @Override
    boolean isLinkTo();

    @Override
    void setLinkTo(boolean linkTo);

    @Override
    OMVariableReference getLink();

    @Override
    void setLink(OMVariableReference link);

    /**
     * Values are plain strings held as an array; setValues replaces the whole array.
     */
    String[] getValues();

    void setValues(String[] values);
}
