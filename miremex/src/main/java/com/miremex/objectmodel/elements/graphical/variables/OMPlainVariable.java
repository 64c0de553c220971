/*
 * Describes a plain variable: a type given as a string, initial value code, a unit, an access
 * type, and constant, static and snapshot flags. Unlike OMDynamicVariable, it has no array, shadow
 * or custom-expression members.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.IUnitable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.Collection;

public interface OMPlainVariable extends IReadContainer, IUnitable, OMVariable {
   AccessTypeEnum getAccessType();

   void setAccessType(AccessTypeEnum accessType);

   Collection<? extends OMAbstractModelElement> getChildren();

   boolean isConstant();

   void setConstant(boolean constant);

   /**
    * A code value here, whereas OMStockVariable keeps its initial value as a plain string.
    */
   ICodeValue getInitialValue();

   void setInitialValue(ICodeValue initialValue);

   boolean isSaveInSnapshot();

   void setSaveInSnapshot(boolean saveInSnapshot);

   boolean isStaticVariable();

   void setStaticVariable(boolean staticVariable);

   String getType();

   void setType(String type);

   String getUnit();

   void setUnit(String unit);

   boolean isUseUnits();

   void setUseUnits(boolean useUnits);
}
