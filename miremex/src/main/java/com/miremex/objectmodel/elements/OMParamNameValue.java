package com.miremex.objectmodel.elements;

import java.util.Map;

/**
 * A named code value with an open map of editor properties.
 */
public interface OMParamNameValue extends OMDataObject
{
	public Map<String, Object> getEditorProperties();
    public void setEditorProperties(Map<String, Object> editorProperties);
	/**
	 * Sets one editor property; the key is taken by its text.
	 */
	public void setEditorPropertyValue(Object key, Object value);

	public String getName();
	public void setName(String name);

	public ICodeValue getValue();
	public void setValue(ICodeValue value);
}
