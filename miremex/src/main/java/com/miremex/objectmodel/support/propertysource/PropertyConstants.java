package com.miremex.objectmodel.support.propertysource;

import com.miremex.objectmodel.elements.experiment.OMConditionBase;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMRequirement;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.resources.OMResource;

import java.beans.PropertyChangeEvent;
import java.util.Objects;
import java.util.Set;

/**
 * Names of properties that the property sources treat apart.
 */
public final class PropertyConstants {
	/** The name of a property that holds no value of its own (a place in the property sheet). */
	public static final String FAKE_PROPERTY = "FAKE";

	private PropertyConstants() {
	}

	public static boolean isFakeProperty(String propertyName) {
		return FAKE_PROPERTY.equals(propertyName);
	}

	/**
	 * Changes the program makes for its own bookkeeping (indicators, workspace settings, build and
	 * dirty state, disposed Java resources), which change nothing in the model.
	 */
	private static final Set<String> SERVICE_PROPERTIES = Set.of("Indicators changed", "Indicator added", "Indicator removed",
			"Workspace Settings Loaded", "Workspace Settings Before Save", "Java Resource Disposed", "Model builded", "Dirty Flag");

	/**
	 * @return whether the change was fired by the property's name alone, with no old nor new value,
	 *         so that listeners read the property again
	 */
	public static boolean isSimpleFire(PropertyChangeEvent event) {
		return event.getOldValue() == null && event.getNewValue() == null;
	}

	public static boolean isServicePropertyChange(PropertyChangeEvent event) {
		return SERVICE_PROPERTIES.contains(event.getPropertyName());
	}

	/**
	 * @return whether the change only resolves or unresolves a reference: the old and the new value
	 *         are references to the same name
	 */
	public static boolean isReferenceResolvingPropertyChange(PropertyChangeEvent event) {
		return event.getOldValue() instanceof IReference<?> oldReference && event.getNewValue() instanceof IReference<?> newReference
				&& Objects.equals(oldReference.getFullName(), newReference.getFullName());
	}

	/**
	 * @return whether the change is of the references to a resource, by elements or by user code,
	 *         which decide whether the resource is unused
	 */
	public static boolean isUnusedResourceChangeEvent(PropertyChangeEvent event) {
		return event.getSource() instanceof OMResource
				&& ("RESOURCE_REFERENCED_FROM_USER_CODE".equals(event.getPropertyName()) || "RESOURCE_REFERENCES".equals(event.getPropertyName()));
	}

	/**
	 * @return the name of the property that holds the experiment's additional stop condition, its
	 *         index among them: "Stop Condition 2"
	 */
	public static String formatPropertyNameForStopCondition(OMOptimizationExperiment experiment, OMConditionBase condition) {
		return "Stop Condition " + experiment.getModelTimeProperties().getAdditionalStopConditions().indexOf(condition);
	}

	/**
	 * @return the name of the property that holds the experiment's requirement, its index among
	 *         them: "Requirement 0"
	 */
	public static String formatPropertyNameForRequirement(OMOptimizationExperiment experiment, OMRequirement requirement) {
		return "Requirement " + experiment.getRequirements().indexOf(requirement);
	}
}
