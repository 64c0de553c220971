/*
 * Declares a checkbox control with text styling. It combines a default-value code, a label held
 * both as code and as text, and an optional link to a variable through IVariableLinkable. The
 * parent accessors are redeclared here with @Override.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.references.OMVariableReference;

/**
 * Describes MireMex CheckBox control
 */
public interface OMCheckBox extends IDefaultValueCode, ILabelCode, IVariableLinkable, OMControlWithText {
    @Override
    String getDefaultValueCode();

    @Override
    void setDefaultValueCode(String defaultValueCode);

    @Override
    String getLabelCode();

    @Override
    void setLabelCode(String labelCode);

    /**
     * Label text is declared here and not in ILabelCode, so it sits beside the label code as a
     * separate property.
     */
    String getLabelText();

    void setLabelText(String labelText);

    @Override
    boolean isLinkTo();

    @Override
    void setLinkTo(boolean linkTo);

    @Override
    OMVariableReference getLink();

    @Override
    void setLink(OMVariableReference link);
}
