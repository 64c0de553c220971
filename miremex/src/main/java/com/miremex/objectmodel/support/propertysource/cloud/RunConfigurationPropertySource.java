/*
 * Shows a run configuration's root agent class in a property sheet as its name, handling the
 * "Active Object Class" id and passing every other id to the superclass. Reads give the name or an
 * empty string, and writes look the name up among the owning model's classes.
 */
package com.miremex.objectmodel.support.propertysource.cloud;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;

import java.util.Collection;

public class RunConfigurationPropertySource extends AbstractModelElementPropertySource<RunConfiguration> {

	public RunConfigurationPropertySource(RunConfiguration element) {
		super(element);
	}

	@Override
	protected Object getCustomPropertyValue(String id) {
		if ("Active Object Class".equals(id)) {
			return (element.getActiveObjectClass() == null) ? "" : element.getActiveObjectClass().getName();
		} else {
			return super.getCustomPropertyValue(id);
		}
	}

	@Override
	protected boolean setCustomPropertyValue(String id, Object value) {
		boolean set = true;
		if ("Active Object Class".equals(id)) {
			// A null value clears the class. A name that matches no class still returns true and
			// keeps the previous class.
			if (value != null) {
				// find OMActiveObjectClass
				Collection<OMActiveObjectClass> aoc = (Collection<OMActiveObjectClass>) (Collection) ((OMModel)element.getParent()).getActiveObjectClasses();
				// The parent must be an OMModel or the cast above throws. There is no break, so if
				// two classes share the name, the last one wins.
				for (OMActiveObjectClass omaoc : aoc) {
					if (omaoc.getName().equals(value)) {
						element.setActiveObjectClass(omaoc);
					}
				}
			} else {
				element.setActiveObjectClass(null);
			}
		} else {
			set = false;
		}
		if (!set) {
			set = super.setCustomPropertyValue(id, value);
		}
		return set;
	}
}
