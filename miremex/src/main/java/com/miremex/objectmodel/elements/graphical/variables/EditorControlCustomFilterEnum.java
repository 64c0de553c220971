/*
 * Names the custom filters a parameter editor can apply, set through
 * OMParameterEditor.setCustomFilter.
 */
package com.miremex.objectmodel.elements.graphical.variables;

public enum EditorControlCustomFilterEnum {
   ALL_OF_TYPE_EXCEPT_THIS_ELEMENT,
   ALL_MAIN_LIFTS,
   RESOURCE_TASK_FAILURE,
   RESOURCE_TASK_MAINTENANCE_FAILURE,
   RESOURCE_TASK_CUSTOM,
   ALL_CRANES_WITHOUT_SINGLE_BRIDGES;

   private EditorControlCustomFilterEnum() {
   }
}
