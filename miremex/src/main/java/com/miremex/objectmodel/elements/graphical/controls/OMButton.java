/*
 * Button control with text styling; it keeps a label both as a code, redeclared from ILabelCode,
 * and as plain label text.
 */
package com.miremex.objectmodel.elements.graphical.controls;

public interface OMButton extends ILabelCode, OMControlWithText {
    @Override
    String getLabelCode();

    @Override
    void setLabelCode(String labelCode);

    String getLabelText();

    void setLabelText(String labelText);
}
