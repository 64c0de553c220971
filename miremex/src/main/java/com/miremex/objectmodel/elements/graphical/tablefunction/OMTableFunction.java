/*
 * Describes a table-function model element: a graphical element with interpolation and
 * out-of-range settings, units, access and static flags, and a table of values. The values can be
 * held inline as a list of OMTableFunctionValue or described by an OMDatabaseTableFunctionQuery,
 * with a load-from-database flag beside them. This interface does not say which source wins when
 * both are set. The element also presents itself for engine class generation and exposes its
 * children for reading.
 */
package com.miremex.objectmodel.elements.graphical.tablefunction;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.IDatabaseLoadable;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.IUnitable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMTableFunctionValue;
import com.miremex.objectmodel.elements.database.OMDatabaseTableFunctionQuery;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import java.util.Collection;
import java.util.List;

public interface OMTableFunction extends IEngineClassPresenter, IDatabaseLoadable, IReadContainer, IUnitable, OMAbstractGraphicalElement {
   AccessTypeEnum getAccess();

   void setAccess(AccessTypeEnum access);

   /**
    * Held as a primitive int with no range stated here; it sits beside the APPROXIMATION
    * interpolation method.
    */
   int getApproximationOrder();

   void setApproximationOrder(int approximationOrder);

   Collection<? extends OMAbstractModelElement> getChildren();

   InterpolationMethodEnum getInterpolationMethod();

   void setInterpolationMethod(InterpolationMethodEnum interpolationMethod);

   boolean isLoadFromDatabase();

   void setLoadFromDatabase(boolean loadFromDatabase);

   OutOfRangeBehaviourEnum getOutOfRangeBehaviour();

   void setOutOfRangeBehaviour(OutOfRangeBehaviourEnum outOfRangeBehaviour);

   /**
    * Boxed Double, so null is a possible value, unlike the primitive approximation order; it sits
    * beside the CUSTOM out-of-range behaviour.
    */
   Double getOutOfRangeCustomValue();

   void setOutOfRangeCustomValue(Double outOfRangeCustomValue);

   boolean isStaticFunction();

   void setStaticFunction(boolean staticFunction);

   String getUnit();

   void setUnit(String unit);

   boolean isUseUnits();

   void setUseUnits(boolean useUnits);

   List<OMTableFunctionValue> getValues();

   void setValues(List<OMTableFunctionValue> values);

   OMDatabaseTableFunctionQuery getValuesQuery();

   void setValuesQuery(OMDatabaseTableFunctionQuery valuesQuery);
}
