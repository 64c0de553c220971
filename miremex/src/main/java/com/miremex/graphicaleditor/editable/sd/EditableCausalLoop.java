/*
 * Wraps an OMCausalLoop as a graphical editable with no behavior beyond what
 * AbstractGraphicalEditable provides.
 */
package com.miremex.graphicaleditor.editable.sd;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.variables.OMCausalLoop;

public class EditableCausalLoop extends AbstractGraphicalEditable<OMCausalLoop> {

	public EditableCausalLoop(OMCausalLoop model) {
		super(model);
	}
}
