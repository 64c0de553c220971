/*
 * Describes a resizable stock variable: a dynamic variable with an expression and an initial value
 * held as strings, an equation style, and its own width and height as doubles.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.graphical.IResizable;

public interface OMStockVariable extends IResizable, OMDynamicVariable {
   EquationStyleEnum getEquationStyle();

   void setEquationStyle(EquationStyleEnum equationStyle);

   String getExpression();

   void setExpression(String expression);

   double getHeight();

   void setHeight(double height);

   String getInitialValue();

   void setInitialValue(String initialValue);

   double getWidth();

   void setWidth(double width);
}
