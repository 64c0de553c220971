/*
 * One hide condition for a parameter editor: it compares a parameter with a string code value by
 * EQUALS or NOT_EQUALS. OMParameterEditor combines such conditions in an OMLogicalTreeNode.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public interface OMHideCondition extends NotEngineClass, OMAbstractModelElement {
   OperationEnum getOperation();

   void setOperation(OperationEnum operation);

   OMParameter getParameter();

   void setParameter(OMParameter parameter);

   IStringCodeValue getValue();

   void setValue(IStringCodeValue value);
}
