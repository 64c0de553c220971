/*
 * Adds a Dimensions property to dynamic variables, built from the variable's own dimensions and
 * those of its enclosing model; other names go to the base handlers.
 */
package com.miremex.objectmodel.support.propertysource;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.support.propertysource.utils.DimensionsValue;

import java.util.ArrayList;

public class DynamicVariablePropertySource<T extends OMDynamicVariable> extends AbstractModelElementPropertySource<T> {

	public DynamicVariablePropertySource(T dynamicVariable) {
		super(dynamicVariable);
	}

	@Override
	protected Object getCustomPropertyValue(String propertyName) {
		if ("Dimensions".equals(propertyName)) {
			// Assumes the parent is an agent class whose parent is the model; a non-array variable
			// gets two empty lists, though the parent cast still runs first.
			OMActiveObjectClass agent = (OMActiveObjectClass) element.getParent();
			DimensionsValue res = element.isArray() ?
					new DimensionsValue(element.getDimensions(), ((OMModel) agent.getParent()).getDimensions()) :
					new DimensionsValue(new ArrayList<>(), new ArrayList<>());

			return res;
		}

		return super.getCustomPropertyValue(propertyName);
	}

	@Override
	protected boolean setCustomPropertyValue(String propertyName, Object value) {
		boolean processed = false;

		if ("Dimensions".equals(propertyName)) {
			DimensionsValue newDimensionsValue = (DimensionsValue) value;
			// Only getCurrentList() is written back to the element.
			element.setDimensions(newDimensionsValue.getCurrentList());
			processed = true;
		}

		if (!processed) {
			processed = super.setCustomPropertyValue(propertyName, value);
		}

		return processed;
	}

}
