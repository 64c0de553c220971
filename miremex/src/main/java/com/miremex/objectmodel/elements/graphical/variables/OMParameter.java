/*
 * Describes a parameter: a typed, unit-aware variable that can take arguments, hold default value
 * code, be an array and carry on-change code. It is edited through an OMParameterEditor. It also
 * serves as an input and a method argument and can be referenced as an item. Unit data is spread
 * over a unit string, a use-units flag, a unit of value and a unit type.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.ITypedUnitableElement;
import com.miremex.objectmodel.elements.IUnitable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.PeerReference;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.graphical.IMethodArgument;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;
import com.miremex.objectmodel.elements.references.OMDimensionReference;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;

import java.util.Collection;
import java.util.List;

public interface OMParameter extends IReadContainer, ITypedUnitableElement, IUnitable, IInput, IMethodArgument, IArrayVariable, OMVariable, IItemReferencable {
   List<OMMethodArgument> getArguments();

   void setArguments(List<OMMethodArgument> arguments);

   Collection<? extends OMAbstractModelElement> getChildren();

   IClassReferencable getClassReferencableParent();

   ICodeValue getDefaultValue();

   void setDefaultValue(ICodeValue defaultValue);

   List<OMDimensionReference> getDimensionReferences();

   void setDimensionReferences(List<OMDimensionReference> dimensionReferences);

   /**
    * Marked as an explicit peer reference, unlike the calculated one on OMDynamicVariable; here
    * the setter takes a List.
    */
   @PeerReference(PeerReference.Type.EXPLICIT)
   List<OMDimension> getDimensions();

   void setDimensions(List<OMDimension> dimensions);

   ModificatorEnum getModificator();

   void setModificator(ModificatorEnum modificator);

   String getOnChangeCode();

   void setOnChangeCode(String onChangeCode);

   /**
    * There is no setter in this interface, so the editor is reached only through this getter.
    */
   OMParameterEditor getParamEditor();

   boolean isSaveInSnapshot();

   void setSaveInSnapshot(boolean saveInSnapshot);

   boolean isSystemDynamicsArray();

   void setSystemDynamicsArray(boolean systemDynamicsArray);

   String getType();

   void setType(String type);

   String getUnit();

   void setUnit(String unit);

   IUnitEnum getUnitOfValue();

   void setUnitOfValue(IUnitEnum unitOfValue);

   /**
    * A read-only flag with no setter here; the interface does not tie it to getUnitType.
    */
   boolean isUnitParameter();

   UnitType getUnitType();

   void setUnitType(UnitType unitType);

   boolean isUseUnits();

   void setUseUnits(boolean useUnits);
}
