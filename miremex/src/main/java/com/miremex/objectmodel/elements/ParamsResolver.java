package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameter value store of an agent type, an embedded object or an experiment: it binds the
 * values its owner holds by parameter name (the param name values, as read from the model file)
 * to the parameters of an agent type, one param value a parameter, in the order of the parameters.
 */
public class ParamsResolver implements IParamValueStore {

	private final IParameterized owner;

	private final List<OMParamValue> paramValues;

	/**
	 * @param paramValues the owner's own list of param values, which this store fills
	 */
	public ParamsResolver(IParameterized owner, List<OMParamValue> paramValues) {
		this.owner = owner;
		this.paramValues = paramValues;
	}

	public List<OMParamNameValue> getParamNameValues() {
		return owner.getParamNameValues();
	}

	/**
	 * Gives each parameter of the agent type a param value: the one it had, found by name, or a new
	 * one that takes the value of the param name value of that name. Values of parameters the type
	 * lacks are dropped; a null type drops all.
	 */
	@Override
	public void resolveParameters(OMActiveObjectClass newAoc) {
		Map<String, OMParamValue> byName = new HashMap<>();
		for (OMParamValue value : paramValues) {
			if (value.getParameter() != null) {
				byName.put(value.getParameter().getName(), value);
			}
		}
		paramValues.clear();
		if (newAoc == null) {
			return;
		}
		for (OMParameter parameter : newAoc.getParameters()) {
			OMParamValue value = byName.get(parameter.getName());
			paramValues.add(value != null ? bind(value, parameter) : createValue(parameter));
		}
	}

	/**
	 * The new parameter's value goes to the place the parameter has among those of the type.
	 */
	@Override
	public void insertAccordingAOCInheritance(OMActiveObjectClass aoc, OMParameter newParameter) {
		int index = aoc.getParameters().indexOf(newParameter);
		paramValues.add(index < 0 ? paramValues.size() : Math.min(index, paramValues.size()), createValue(newParameter));
	}

	@Override
	public void changeOrder(int index, int from) {
		if (from >= 0 && from < paramValues.size() && index >= 0 && index < paramValues.size()) {
			paramValues.add(index, paramValues.remove(from));
		}
	}

	@Override
	public void onParameterRenamed(String oldName, String newName) {
		for (OMParamNameValue nameValue : getParamNameValues()) {
			if (oldName.equals(nameValue.getName())) {
				nameValue.setName(newName);
			}
		}
	}

	@Override
	public void removeParameter(OMParameter dies) {
		paramValues.removeIf(value -> value.getParameter() == dies);
		getParamNameValues().removeIf(nameValue -> dies.getName().equals(nameValue.getName()));
	}

	@Override
	@Deprecated
	public void clearParamNameValues() {
		getParamNameValues().clear();
		paramValues.clear();
	}

	private OMParamValue bind(OMParamValue value, OMParameter parameter) {
		value.setParameter(parameter);
		return value;
	}

	private OMParamValue createValue(OMParameter parameter) {
		ParamValue value = new ParamValue();
		value.setParent((OMAbstractModelElement) owner);
		value.setParameter(parameter);
		for (OMParamNameValue nameValue : getParamNameValues()) {
			if (parameter.getName().equals(nameValue.getName())) {
				value.setValue(nameValue.getValue());
			}
		}
		return value;
	}
}
