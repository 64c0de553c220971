/*
 * Describes a table function: a list of argument/value points with an interpolation method,
 * approximation order, out-of-range handling and optional units. It also holds a database query
 * object and a Load From Database flag. The constructor creates that query and makes this function
 * its parent, and getChildren returns it as the only child unless it is later set to null. Every
 * setter stores the new value and fires a property-change event named after the field's @Property
 * string. The query's event uses "Values Query", which no @Property field carries.
 */
package com.miremex.objectmodel.elements.graphical.tablefunction;

import com.miremex.objectmodel.elements.database.DatabaseTableFunctionQuery;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMTableFunctionValue;
import com.miremex.objectmodel.elements.database.OMDatabaseTableFunctionQuery;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.metadata.annotation.ComplexProperty;
import com.miremex.objectmodel.metadata.annotation.Condition;
import com.miremex.objectmodel.metadata.annotation.Hide;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.HideDisableValue;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A function given by a table of (argument, value) pairs, interpolated between them.
 */
public class TableFunction extends AbstractGraphicalElement implements OMTableFunction {

	/**
	 * Access starts null and the approximation order 0, since neither has an initializer; of the
	 * combo fields, only interpolation method (LINEAR) and out-of-range behaviour (ERROR) get
	 * defaults.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.ACCESS)
	@Property("Access")
	private AccessTypeEnum access;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Access")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.APPROXIMATION_ORDER)
	@Property("Approximation Order")
	private int approximationOrder;


	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Approximation Order")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.INTERPOLATION_METHOD)
	@Property("Interpolation Method")
	private InterpolationMethodEnum interpolationMethod = InterpolationMethodEnum.LINEAR;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Interpolation Method")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.OUT_OF_RANGE_BEHAVIOUR)
	@Property("Out Of Range Behaviour")
	private OutOfRangeBehaviourEnum outOfRangeBehaviour = OutOfRangeBehaviourEnum.ERROR;

	/**
	 * A boxed Double that starts null, so unboxing the getter's result into a double on a new
	 * function throws NullPointerException.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Out Of Range Behaviour")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.OUT_OF_RANGE_CUSTOM_VALUE)
	@Property("Out Of Range Custom Value")
	private Double outOfRangeCustomValue;

	/**
	 * Hide names Use Units with the false value. Since useUnits starts false, a new function
	 * starts out matching that condition.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Out Of Range Custom Value")
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Use Units", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.UNIT)
	@Property("Unit")
	private String unit;

	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.TABLE)
	@Label(LabelsRepo.POINTS)
	@Property("Values")
	private List<OMTableFunctionValue> values = new ArrayList<>();

	@ComplexProperty
	private DatabaseTableFunctionQuery valuesQuery;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Unit")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.LOAD_FROM_DATABASE)
	@Property("Load From Database")
	private boolean loadFromDatabase;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Load From Database")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.STATIC_FUNCTION)
	@Property("Static Function")
	private boolean staticFunction;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Static Function")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.USE_UNITS)
	@Property("Use Units")
	private boolean useUnits;

	public TableFunction() {
		super();
		valuesQuery = new DatabaseTableFunctionQuery();
		// Links the query back to this function, the same parent link that setValuesQuery gives a
		// replacement query.
		valuesQuery.setParent(this);
	}

	@Override
	public AccessTypeEnum getAccess() {
		return access;
	}

	@Override
	public void setAccess(AccessTypeEnum access) {
		AccessTypeEnum old = this.access;
		this.access = access;
		firePropertyChange("Access", old, access);
	}

	@Override
	public int getApproximationOrder() {
		return approximationOrder;
	}

	@Override
	public void setApproximationOrder(int approximationOrder) {
		int old = this.approximationOrder;
		this.approximationOrder = approximationOrder;
		firePropertyChange("Approximation Order", old, approximationOrder);
	}

	/**
	 * @return the query the values are loaded by, if any
	 */
	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		return valuesQuery == null ? List.of() : List.of(valuesQuery);
	}

	@Override
	public InterpolationMethodEnum getInterpolationMethod() {
		return interpolationMethod;
	}

	@Override
	public void setInterpolationMethod(InterpolationMethodEnum interpolationMethod) {
		InterpolationMethodEnum old = this.interpolationMethod;
		this.interpolationMethod = interpolationMethod;
		firePropertyChange("Interpolation Method", old, interpolationMethod);
	}

	@Override
	public OutOfRangeBehaviourEnum getOutOfRangeBehaviour() {
		return outOfRangeBehaviour;
	}

	@Override
	public void setOutOfRangeBehaviour(OutOfRangeBehaviourEnum outOfRangeBehaviour) {
		OutOfRangeBehaviourEnum old = this.outOfRangeBehaviour;
		this.outOfRangeBehaviour = outOfRangeBehaviour;
		firePropertyChange("Out Of Range Behaviour", old, outOfRangeBehaviour);
	}

	@Override
	public Double getOutOfRangeCustomValue() {
		return outOfRangeCustomValue;
	}

	@Override
	public void setOutOfRangeCustomValue(Double outOfRangeCustomValue) {
		Double old = this.outOfRangeCustomValue;
		this.outOfRangeCustomValue = outOfRangeCustomValue;
		firePropertyChange("Out Of Range Custom Value", old, outOfRangeCustomValue);
	}

	@Override
	public String getUnit() {
		return unit;
	}

	@Override
	public void setUnit(String unit) {
		String old = this.unit;
		this.unit = unit;
		firePropertyChange("Unit", old, unit);
	}

	@Override
	public List<OMTableFunctionValue> getValues() {
		// Returns the stored list itself, so a caller that adds or removes points changes this
		// function directly, and no property-change event fires.
		return values;
	}

	@Override
	public void setValues(List<OMTableFunctionValue> values) {
		List<OMTableFunctionValue> old = this.values;
		// The given list is kept, not copied, so a caller that goes on changing it changes this
		// function's points too.
		this.values = values;
		firePropertyChange("Values", old, values);
	}

	@Override
	public DatabaseTableFunctionQuery getValuesQuery() {
		return valuesQuery;
	}

	@Override
	public void setValuesQuery(OMDatabaseTableFunctionQuery valuesQuery) {
		OMDatabaseTableFunctionQuery old = this.valuesQuery;
		// The cast comes before the field changes. A query of another OMDatabaseTableFunctionQuery
		// type throws ClassCastException, leaving the old query in place with no event. A null
		// query passes the cast and makes getChildren return an empty list.
		this.valuesQuery = (DatabaseTableFunctionQuery) valuesQuery;
		if (valuesQuery != null) {
			// Only the new query's parent is set; the replaced one appears as the event's old
			// value but is not otherwise touched here.
			valuesQuery.setParent(this);
		}
		firePropertyChange("Values Query", old, valuesQuery);
	}

	@Override
	public boolean isLoadFromDatabase() {
		return loadFromDatabase;
	}

	@Override
	public void setLoadFromDatabase(boolean loadFromDatabase) {
		boolean old = this.loadFromDatabase;
		this.loadFromDatabase = loadFromDatabase;
		firePropertyChange("Load From Database", old, loadFromDatabase);
	}

	@Override
	public boolean isStaticFunction() {
		return staticFunction;
	}

	@Override
	public void setStaticFunction(boolean staticFunction) {
		boolean old = this.staticFunction;
		this.staticFunction = staticFunction;
		firePropertyChange("Static Function", old, staticFunction);
	}

	@Override
	public boolean isUseUnits() {
		return useUnits;
	}

	@Override
	public void setUseUnits(boolean useUnits) {
		boolean old = this.useUnits;
		this.useUnits = useUnits;
		firePropertyChange("Use Units", old, useUnits);
	}
}
