package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A control whose initial value is given by code.
 */
public interface IDefaultValueCode {
	String getDefaultValueCode();

	void setDefaultValueCode(String defaultValueCode);
}
