package com.miremex.objectmodel.elements;

import java.util.HashMap;
import java.util.Map;

/**
 * A value given to a parameter named by its name, with the settings of the editor it is typed in.
 */
public class ParamNameValue implements OMParamNameValue {

	private String name;

	private ICodeValue value;

	private Map<String, Object> editorProperties = new HashMap<>();

	public ParamNameValue() {
	}

	/**
	 * @param editorProperties the editor settings, or {@code null} for none
	 */
	public ParamNameValue(String name, ICodeValue value, Map<String, Object> editorProperties) {
		this.name = name;
		this.value = value;
		if (editorProperties != null) {
			this.editorProperties = editorProperties;
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public ICodeValue getValue() {
		return value;
	}

	@Override
	public void setValue(ICodeValue value) {
		this.value = value;
	}

	@Override
	public Map<String, Object> getEditorProperties() {
		return editorProperties;
	}

	@Override
	public void setEditorProperties(Map<String, Object> editorProperties) {
		this.editorProperties = editorProperties;
	}

	@Override
	public void setEditorPropertyValue(Object key, Object value) {
		editorProperties.put(String.valueOf(key), value);
	}
}
