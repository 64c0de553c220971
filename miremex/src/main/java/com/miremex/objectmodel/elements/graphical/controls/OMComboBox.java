/*
 * List-of-values control with static fill that adds a flag saying whether the combo box is
 * editable.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.graphical.IFillableStatic;

/**
 * Describes MireMex ComboBox control
 */
public interface OMComboBox extends IFillableStatic, OMListOfValuesControl {
    boolean isEditable();

    void setEditable(boolean editable);
}
