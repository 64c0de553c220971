/*
 * Lets a property sheet read and write a slider's "Link" as a variable name. Other ids go to the
 * generic element superclass rather than the text-control one.
 */
package com.miremex.objectmodel.support.propertysource.controls;

import com.miremex.objectmodel.elements.graphical.controls.Slider;
import com.miremex.objectmodel.elements.references.VariableReference;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;

public class SliderPropertySource extends AbstractModelElementPropertySource<Slider> {

	public SliderPropertySource(Slider element) {
		super(element);
	}

	@Override
	protected Object getCustomPropertyValue(String id) {
		if ("Link".equals(id)) {
			VariableReference varRef = element.getLink();
			return (varRef != null) ? varRef.getCompoundName() : "";
		} else {
			return super.getCustomPropertyValue(id);
		}
	}

	@Override
    protected boolean setCustomPropertyValue(String id, Object value) {
		boolean set = false;
		if ("Link".equals(id)) {
			VariableReference var;
			// Accepts either a ready VariableReference or a String, which is wrapped. Any other
			// type fails the String cast.
			if ((value!= null) && !(value instanceof VariableReference)) {
				var = new VariableReference((String)value);
			} else {
				var = (VariableReference)value;
			}
			// Null or "" clears the link. For "", the reference built above is discarded.
			element.setLink((value != null) && !"".equals(value) ? var : null);
			set = true;
		}
		if (!set) {
			set = super.setCustomPropertyValue(id, value);
		}
		return set;
    }
}
