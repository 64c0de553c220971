package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A control whose label may be given by dynamic code.
 */
public interface ILabelCode {
	String getLabelCode();

	void setLabelCode(String labelCode);
}
