/*
 * List-of-values control with static fill, plus a flag that allows selecting several entries.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.graphical.IFillableStatic;

/**
 * Describes MireMex ListBox control
 */
public interface OMListBox extends IFillableStatic, OMListOfValuesControl {
    boolean isMultipleSelection();

    void setMultipleSelection(boolean multipleSelection);
}
