/*
 * A predefined value offered by a parameter editor, held as string code, with a field count that
 * has no setter here.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public interface OMPredefParamValue extends NotEngineClass, OMAbstractModelElement {
   int getFieldCount();

   IStringCodeValue getValue();

   void setValue(IStringCodeValue value);
}
