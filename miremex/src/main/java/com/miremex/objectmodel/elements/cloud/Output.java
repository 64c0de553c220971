/*
 * Holds one output's settings in fields, most of them annotated with a section, widget, label and
 * property name, each changed through a setter that reports the change. The annotated fields form
 * a chain, each @TopAdjacent naming the @Property of the one before it: "Show label", then
 * Computation Moment, Computation Time Code, Type, Unit Type and Value. The date, the embedded
 * object reference and the unit of value carry no annotations but fire change events as the others
 * do. The parent lookup goes up the element tree only once the output has a parent.
 */
package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.ComputationMomentEnum;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.Date;

/**
 * A result of a run that an agent type reports: the value's code, its type and unit, and when it is
 * computed (at a moment of the run, at a time or on a date).
 */
public class Output extends AbstractGraphicalElement implements OMOutput {

	/**
	 * Defaults to the moment the Output is constructed; setComputationDate stores the caller's
	 * Date object itself rather than a copy, and the getter hands that same object back.
	 */
	private Date computationDate = new Date();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.COMPUTATION_MOMENT)
	@Property("Computation Moment")
	private ComputationMomentEnum computationMoment = ComputationMomentEnum.ON_SIMULATION_END;

	/**
	 * Null until set; the embedded object reference, unit of value, unit type and value also start
	 * null, while type starts as "double".
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Computation Moment")
	@Widget(WidgetType.CODE_UNIT_EDITOR)
	@Label(LabelsRepo.COMPUTATION_TIME_CODE)
	@Property("Computation Time Code")
	private ICodeUnitValue<?, TimeUnits> computationTimeCode;

	private IReference<OMEmbeddedObject> embeddedObjectReference;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Computation Time Code")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.TYPE)
	@Property("Type")
	private String type = "double";

	private IUnitEnum unitOfValue;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Type")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.UNIT_TYPE)
	@Property("Unit Type")
	private UnitType unitType;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Unit Type")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.VALUE)
	@Property("Value")
	private ICodeValue value;

	public Output() {
		super();
	}

	@Override
	public IClassReferencable getClassReferencableParent() {
		// With no parent it returns null without searching; otherwise the lookup of the enclosing
		// IClassReferencable is left to findUp.
		return getParent() == null ? null : findUp(IClassReferencable.class);
	}

	@Override
	public Date getComputationDate() {
		return computationDate;
	}

	@Override
	public void setComputationDate(Date computationDate) {
		// The old value is taken before the assignment so the event carries both; every setter
		// below follows the same order.
		Date old = this.computationDate;
		this.computationDate = computationDate;
		firePropertyChange("Computation Date", old, computationDate);
	}

	@Override
	public ComputationMomentEnum getComputationMoment() {
		return computationMoment;
	}

	@Override
	public void setComputationMoment(ComputationMomentEnum computationMoment) {
		ComputationMomentEnum old = this.computationMoment;
		this.computationMoment = computationMoment;
		firePropertyChange("Computation Moment", old, computationMoment);
	}

	@Override
	public ICodeUnitValue<?, TimeUnits> getComputationTimeCode() {
		return computationTimeCode;
	}

	@Override
	public void setComputationTimeCode(ICodeUnitValue<?, TimeUnits> computationTimeCode) {
		ICodeUnitValue<?, TimeUnits> old = this.computationTimeCode;
		this.computationTimeCode = computationTimeCode;
		firePropertyChange("Computation Time Code", old, computationTimeCode);
	}

	@Override
	public IReference<OMEmbeddedObject> getEmbeddedObjectReference() {
		return embeddedObjectReference;
	}

	@Override
	public void setEmbeddedObjectReference(IReference<OMEmbeddedObject> embeddedObjectReference) {
		IReference<OMEmbeddedObject> old = this.embeddedObjectReference;
		this.embeddedObjectReference = embeddedObjectReference;
		// The event name "Embedded Object Reference" matches no @Property annotation in this
		// class.
		firePropertyChange("Embedded Object Reference", old, embeddedObjectReference);
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		String old = this.type;
		this.type = type;
		firePropertyChange("Type", old, type);
	}

	@Override
	public IUnitEnum getUnitOfValue() {
		return unitOfValue;
	}

	@Override
	public void setUnitOfValue(IUnitEnum unitOfValue) {
		IUnitEnum old = this.unitOfValue;
		this.unitOfValue = unitOfValue;
		firePropertyChange("Unit Of Value", old, unitOfValue);
	}

	@Override
	public UnitType getUnitType() {
		return unitType;
	}

	@Override
	public void setUnitType(UnitType unitType) {
		UnitType old = this.unitType;
		this.unitType = unitType;
		firePropertyChange("Unit Type", old, unitType);
	}

	@Override
	public ICodeValue getValue() {
		return value;
	}

	@Override
	public void setValue(ICodeValue value) {
		ICodeValue old = this.value;
		this.value = value;
		firePropertyChange("Value", old, value);
	}
}
