/*
 * Keeps the values given to the top agent type's parameters as a list, a resolver built over that
 * same list, and a separately settable list of name and value pairs. Lookup by parameter walks the
 * value list directly. The value list is final and edited in place, while the name and value list
 * is replaced whole through its setter.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.metadata.util.WidgetType;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.ParamsResolver;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.references.IReference;

import java.util.ArrayList;
import java.util.List;

/**
 * An experiment that gives values to the parameters of its top agent type.
 */
public abstract class ParameterizedExperiment extends Experiment implements OMParameterizedExperiment {

	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.TABLE)
	@Label(LabelsRepo.PARAMETERS)
	@Property(value = "Parameter Values", readOnly = true)
	private final List<OMParamValue> paramValues = new ArrayList<>();

	/**
	 * Must stay below paramValues: field initializers run in order, so moving this line up would
	 * hand the resolver a null list. It also receives this before any subclass constructor body
	 * has run.
	 */
	private final ParamsResolver paramsResolver = new ParamsResolver(this, paramValues);

	private List<OMParamNameValue> paramNameValues = new ArrayList<>();

	private IReference<OMAbstractDatabaseTable<?>> contextDatabaseTableReference;

	public ParameterizedExperiment() {
		super();
	}

	public ParameterizedExperiment(String name) {
		super(name);
	}

	@Override
	public List<OMParamValue> getParamValues() {
		return paramValues;
	}

	/**
	 * @return the value given to the parameter, or {@code null} if it has none here
	 */
	@Override
	public OMParamValue getParamValue(OMParameter parameter) {
		// Matches by identity, not equals, and returns the first entry for the parameter. If a
		// parameter is listed twice, its later entries are hidden.
		for (OMParamValue value : paramValues) {
			if (value.getParameter() == parameter) {
				return value;
			}
		}
		return null;
	}

	@Override
	public List<OMParamNameValue> getParamNameValues() {
		return paramNameValues;
	}

	/**
	 * Replaces the whole list reference, and the event carries the old list object. Editing the
	 * list returned by getParamNameValues fires nothing.
	 */
	@Override
	public void setParamNameValues(final List<OMParamNameValue> paramNameValues) {
		List<OMParamNameValue> old = this.paramNameValues;
		this.paramNameValues = paramNameValues;
		firePropertyChange("Param Name Values", old, paramNameValues);
	}

	@Override
	public IReference<OMAbstractDatabaseTable<?>> getContextDatabaseTableReference() {
		return contextDatabaseTableReference;
	}

	public ParamsResolver getParamsResolver() {
		return paramsResolver;
	}
}
