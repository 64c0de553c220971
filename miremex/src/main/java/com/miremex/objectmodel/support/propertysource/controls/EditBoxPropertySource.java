/*
 * Maps an edit box's "Link" property to and from the compound name of its variable reference, and
 * sends all other ids to the text-control superclass.
 */
package com.miremex.objectmodel.support.propertysource.controls;

import com.miremex.objectmodel.elements.graphical.controls.EditBox;
import com.miremex.objectmodel.elements.references.VariableReference;

public class EditBoxPropertySource extends ControlWithTextPropertySource<EditBox> {

	public EditBoxPropertySource(EditBox element) {
		super(element);
	}

	@Override
	protected Object getCustomPropertyValue(String id) {
		if ("Link".equals(id)) {
			VariableReference varRef = element.getLink();
			// Returns "" rather than null when no variable is linked.
			return (varRef != null) ? varRef.getCompoundName() : "";
		} else {
			return super.getCustomPropertyValue(id);
		}
	}

	@Override
    protected boolean setCustomPropertyValue(String id, Object value) {
		boolean set = false;
		if ("Link".equals(id)) {
			String var = (String)value;
			// An empty or null value unlinks. The value must be a String or the cast above throws.
			element.setLink((var != null) && !"".equals(var) ? new VariableReference(var) : null);
			set = true;
		}
		if (!set) {
			set = super.setCustomPropertyValue(id, value);
		}
		return set;
    }
}
