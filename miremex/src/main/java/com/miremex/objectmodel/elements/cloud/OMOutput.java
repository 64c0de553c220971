/*
 * Describes an output element of a model, a typed, unit-bearing graphical element that holds a
 * value as code together with settings for when that value is computed. Each property is reached
 * through a getter and setter pair, and getType, getUnitOfValue and getUnitType redeclare methods
 * inherited from the element interfaces above. The class-level referencable owner comes from
 * getClassReferencableParent.
 */
package com.miremex.objectmodel.elements.cloud;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.ITypedUnitableElement;
import com.miremex.objectmodel.elements.graphical.ComputationMomentEnum;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.units.UnitType;

import java.util.Date;

public interface OMOutput extends NotEngineClass, ITypedUnitableElement, IOutput, OMAbstractGraphicalElement, IItemReferencable {
	@Override
	IClassReferencable getClassReferencableParent();

	Date getComputationDate();

	void setComputationDate(Date computationDate);

	ComputationMomentEnum getComputationMoment();

	void setComputationMoment(ComputationMomentEnum computationMoment);

	/**
	 * Computation time is held as code whose unit is restricted to TimeUnits. It sits beside the
	 * moment and date settings.
	 */
	ICodeUnitValue<?, TimeUnits> getComputationTimeCode();

	void setComputationTimeCode(ICodeUnitValue<?, TimeUnits> computationTimeCode);

	IReference<OMEmbeddedObject> getEmbeddedObjectReference();

	void setEmbeddedObjectReference(IReference<OMEmbeddedObject> embeddedObjectReference);

	@Override
	String getType();
	void setType(String type);
	@Override
	IUnitEnum getUnitOfValue();

	void setUnitOfValue(IUnitEnum unitOfValue);

	@Override
	UnitType getUnitType();

	void setUnitType(UnitType unitType);

	/**
	 * The output's value is held as code, while its unit is read separately through getUnitOfValue
	 * and getUnitType.
	 */
	ICodeValue getValue();

	void setValue(ICodeValue value);
}
