/*
 * Describes how a parameter is edited. It holds the control kind with its custom filter, a label,
 * slider bounds, angle units, a delimiter type and predefined values. It also holds a section
 * heading, the required flag and a tree of hide conditions.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.units.AngleUnits;

import java.util.List;

public interface OMParameterEditor extends NotEngineClass, IContainer, OMAbstractModelElement {
   AngleUnits getAngleUnits();

   void setAngleUnits(AngleUnits angleUnits);

   EditorControlCustomFilterEnum getCustomFilter();

   void setCustomFilter(EditorControlCustomFilterEnum customFilter);

   DelimeterType getDelimeterType();

   void setDelimeterType(DelimeterType delimeterType);

   EditorControlEnum getEditorControlType();

   void setEditorControlType(EditorControlEnum editorControlType);

   /**
    * Because conditions sit in a logical tree, several can be joined by a node's operator and
    * nested in sub-nodes.
    */
   OMLogicalTreeNode<OMHideCondition> getHideConditionsTree();

   void setHideConditionsTree(OMLogicalTreeNode<OMHideCondition> hideConditionsTree);

   String getLabel();

   void setLabel(String label);

   /**
    * Slider bounds are held as strings, not numbers, so nothing here parses them or checks that
    * min is below max.
    */
   String getMaxSliderValue();

   void setMaxSliderValue(String maxSliderValue);

   String getMinSliderValue();

   void setMinSliderValue(String minSliderValue);

   List<OMPredefParamValue> getPredefParamValues();

   void setPredefParamValues(List<OMPredefParamValue> predefParamValues);

   String getStartSectionWithName();

   /** Whether a value must be given for the parameter where an agent of its type is used. */
   boolean isRequiredParameter();

   void setRequiredParameter(boolean requiredParameter);

   void setStartSectionWithName(String startSectionWithName);
}
