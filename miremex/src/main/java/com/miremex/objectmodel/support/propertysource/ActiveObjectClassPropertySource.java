/*
 * Extends the base property source for agent classes with two custom properties: the
 * agent-properties flag for environment-defined initial location, and any name starting with
 * "Parameter Value ", whose reads and writes are delegated to EmbeddedObjectPropertySource with
 * default values supplied by ModelUtilities for this element. Names not handled here fall back to
 * the base handlers.
 */
package com.miremex.objectmodel.support.propertysource;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IParameterized;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMAgentProperties;
import com.miremex.objectmodel.elements.util.ModelUtilities;

/**
 * {@link IPropertySource} for MireMex Agent in "Properties" tab of "Properties view".
 *
 */
public class ActiveObjectClassPropertySource extends AbstractModelElementPropertySource<OMActiveObjectClass> {

	/**
	 * Creates the {@link IPropertySource} for the specified element.
	 *
	 * @param omaoc element instance
	 */
	public ActiveObjectClassPropertySource(final OMActiveObjectClass omaoc) {
		super(omaoc);
	}

	@Override
	protected Object getCustomPropertyValue(final String propertyName) {
		// Fetched before the name check, so it is requested on every custom read, even for names
		// this class does not handle.
		final OMAgentProperties agentProperties = element.getAgentProperties();

		if ("Environment Defines Init Location".equals(propertyName)) {
			return agentProperties.isEnvironmentDefinesInitialLocation();
		} else if (propertyName.startsWith("Parameter Value ")) {
			return EmbeddedObjectPropertySource.getActualParameterValue(propertyName, (IParameterized) element,
					parameter -> ModelUtilities.getDefaultParameterValue(element, parameter));
		}

		return super.getCustomPropertyValue(propertyName);
	}

	@Override
	protected boolean setCustomPropertyValue(final String propertyName, final Object value) {
		// Starts true and is cleared only when neither name matches, so the base handler, which
		// covers the inspection window theme, is consulted only for other names.
		boolean processed = true;

		final OMAgentProperties agentProperties = element.getAgentProperties();
		if ("Environment Defines Init Location".equals(propertyName)) {
			agentProperties.setEnvironmentDefinesInitialLocation((Boolean) value);
		} else if (propertyName.startsWith("Parameter Value ")) {
			EmbeddedObjectPropertySource.setActualParameterValue(propertyName, (IParameterized) element, (ICodeValue) value,
					parameter -> ModelUtilities.getDefaultParameterValue(element, parameter));
		} else {
			processed = false;
		}

		if (!processed) {
			processed = super.setCustomPropertyValue(propertyName, value);
		}

		return processed;
	}

}
