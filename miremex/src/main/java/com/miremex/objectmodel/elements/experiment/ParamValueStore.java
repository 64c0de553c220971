package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The values an experiment gives to the parameters of its top agent type, one value of type V for
 * each parameter, kept in the order of the parameters of that type.
 */
public class ParamValueStore<V extends OMAbstractComplexParameterValue> implements OMParamValueStore<V> {

	private final Map<OMParameter, V> parametersAndValues = new LinkedHashMap<>();

	@Override
	public Map<OMParameter, V> getParametersAndValues() {
		return parametersAndValues;
	}

	@Override
	public void setParameterValue(final OMParameter parameter, final V value) {
		parametersAndValues.put(parameter, value);
	}

	@Override
	public V getParameterValue(final OMParameter parameter) {
		return parametersAndValues.get(parameter);
	}

	/**
	 * @return the value of the parameter with the given id, or {@code null} if the store has none
	 */
	public V getParameterValueById(long id) {
		for (Map.Entry<OMParameter, V> entry : parametersAndValues.entrySet()) {
			if (entry.getKey().getId() == id) {
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * Adds the new parameter, with no value yet, at its place among the parameters of the type.
	 */
	@Override
	public void insertAccordingAOCInheritance(OMActiveObjectClass aoc, OMParameter newParameter) {
		Map<OMParameter, V> old = new LinkedHashMap<>(parametersAndValues);
		parametersAndValues.clear();
		for (OMParameter parameter : aoc.getParameters()) {
			if (parameter == newParameter || old.containsKey(parameter)) {
				parametersAndValues.put(parameter, old.remove(parameter));
			}
		}
		parametersAndValues.putAll(old);
	}

	@Override
	public void changeOrder(int index, int from) {
		List<Map.Entry<OMParameter, V>> entries = new ArrayList<>(parametersAndValues.entrySet());
		entries.add(index, entries.remove(from));
		parametersAndValues.clear();
		for (Map.Entry<OMParameter, V> entry : entries) {
			parametersAndValues.put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Values are keyed by the parameter itself, so a new name needs no change here.
	 */
	@Override
	public void onParameterRenamed(String oldName, String newName) {
	}

	@Override
	public void removeParameter(OMParameter dies) {
		parametersAndValues.remove(dies);
	}

	/**
	 * Keys the values by the parameters of the new type, matched by name; values of parameters the
	 * type lacks are dropped.
	 */
	@Override
	public void resolveParameters(OMActiveObjectClass newAoc) {
		Map<String, V> byName = new LinkedHashMap<>();
		parametersAndValues.forEach((parameter, value) -> byName.put(parameter.getName(), value));
		parametersAndValues.clear();
		if (newAoc == null) {
			return;
		}
		for (OMParameter parameter : newAoc.getParameters()) {
			if (byName.containsKey(parameter.getName())) {
				parametersAndValues.put(parameter, byName.get(parameter.getName()));
			}
		}
	}

	/**
	 * The store keeps no name and value pairs apart from its values.
	 */
	@Override
	@Deprecated
	public void clearParamNameValues() {
	}
}
