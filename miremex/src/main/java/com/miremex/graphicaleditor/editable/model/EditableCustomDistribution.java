/*
 * Wraps a custom distribution model element as a graphical editable, relying entirely on the
 * inherited base-class behavior.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;

public class EditableCustomDistribution extends AbstractGraphicalEditable<OMCustomDistribution> {
	
	public EditableCustomDistribution(OMCustomDistribution omET) {
		super(omET);
	}
}
