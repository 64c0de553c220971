/*
 * Names the control kinds a parameter editor can be set to through
 * OMParameterEditor.setEditorControlType. Its explicit private constructor gives the same access
 * enum constructors always have.
 */
package com.miremex.objectmodel.elements.graphical.variables;

public enum EditorControlEnum {
   TEXT_BOX,
   CHECK_BOX,
   RADIO_BUTTONS,
   COMBO,
   EDITABLE_COMBO,
   SLIDER,
   CALENDAR,
   FILE_CHOOSER,
   HYPER_ARRAY_EDITOR,
   AGENT_CREATOR,
   PROFILE_CREATOR,
   COLOR_PICKER,
   ELEMENT_CHOOSER,
   AGENT_CLASS,
   ONE_DIMENSIONAL_ARRAY,
   ROTATION_EDITOR,
   TWO_DIMENSIONAL_ARRAY,
   UNIT_EDITOR,
   DATABASE_TABLE_COMBO;

   private EditorControlEnum() {
   }
}
