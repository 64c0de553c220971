/*
 * Base property source for experiments with a root agent class. It reads and writes the "Active
 * Object Class" id as a class name, and it gives subclasses a lookup from prefixed ids to the root
 * class's parameters. Ids it does not handle go to the superclass.
 */
package com.miremex.objectmodel.support.propertysource.experiment;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.IExperimentWithRoot;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;

import java.util.Collection;

/**
 * Property source for experiments with root agent
 */
public class AbstractExperimentWithRootPropertySource<T extends OMAbstractModelElement & IExperimentWithRoot> extends AbstractModelElementPropertySource<T> {

	public AbstractExperimentWithRootPropertySource(T element) {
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
		if ("Active Object Class".equals(id)) {
			// Null clears the class. A name is matched against the owning model's classes, which
			// requires the parent to be an OMModel.
			if (value != null) {
				// find OMActiveObjectClass
				Collection<OMActiveObjectClass> aoc = (Collection<OMActiveObjectClass>) (Collection) ((OMModel)element.getParent()).getActiveObjectClasses();
				for (OMActiveObjectClass omaoc : aoc) {
					if (omaoc.getName().equals(value)) {
						element.setActiveObjectClass(omaoc);
					}
				}
			} else {
				element.setActiveObjectClass(null);
			}
			// Reports true even when no class had the name, leaving the previous class set. With
			// duplicate names the last match wins.
			return true;
		} else {
			return super.setCustomPropertyValue(id, value);
		}
	}

	/**
	 * Resolves the id against the current root class's parameter list using the given prefix.
	 * Callers treat null as no matching parameter.
	 */
	protected OMParameter getParameterByPropertyName(String id, String prefix) {
		return (OMParameter) ModelUtilities.findPrefixedProperty(element, e -> e.getActiveObjectClass().getParameters(), id, prefix);
	}
}
