/*
 * Parameter kinds, each carrying the display text returned by getText; four use fixed literals and
 * the option-list label comes from OptionLabels.
 */
package com.miremex.ui;

import com.miremex.util.ui.IHumanReadable;

/**
 * Types of parameters
 */
public enum ParameterType implements IHumanReadable {
	INT("int"), //$NON-NLS-1$
	DOUBLE("double"), //$NON-NLS-1$
	BOOLEAN("boolean"), //$NON-NLS-1$
	OPTION_LIST(OptionLabels.lf), 
	STRING("String");

	private String label;

	private ParameterType(String label) {
		this.label = label;
	}

	public String getText() {
		return label;
	}

}
