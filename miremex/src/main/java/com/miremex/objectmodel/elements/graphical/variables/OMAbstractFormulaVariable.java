/*
 * Adds to the dynamic variable the formula, value and constant and external flags that
 * formula-based variables such as OMAuxVariable share.
 */
package com.miremex.objectmodel.elements.graphical.variables;

public interface OMAbstractFormulaVariable extends OMDynamicVariable {
   boolean isConstant();

   void setConstant(boolean constant);

   boolean isExternal();

   void setExternal(boolean external);

   String getFormula();

   void setFormula(String formula);

   String getValue();

   void setValue(String value);
}
