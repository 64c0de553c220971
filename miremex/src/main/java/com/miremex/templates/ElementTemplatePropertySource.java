package com.miremex.templates;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.propertysource.utils.processing.AbstractMapFiller;
import com.miremex.ui.ElementCreator;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.viewers.StructuredSelection;

/**
 * The properties of an element that a template can hold: the settable properties of its class, by
 * the names its change events carry, with their values.
 */
public class ElementTemplatePropertySource {

	/**
	 * One property of an element: its name (the id a template stores), the name shown, its value.
	 */
	public record PropertyItem(String id, String name, Object value) {
	}

	/**
	 * Counts that their setters apply only under the definition type of the element: they are
	 * applied after the other properties of a template, so that the type is in place.
	 */
	public static final Set<String> delayedProps = Set.of("STORAGE_NUMBER_OF_UNITS", "STORAGE_NUMBER_OF_BAYS",
			"Storage Number of Cells");

	private ElementTemplatePropertySource() {
	}

	/**
	 * @param onlyChanged whether only the properties whose values differ from those of a new
	 *        element of the same class are returned
	 * @return the properties of the element a template can hold, by name
	 */
	public static Set<PropertyItem> getPropertiesForTemplate(AbstractModelElement element, boolean onlyChanged) {
		OMAbstractModelElement defaults = onlyChanged ? ElementCreator.create(element.getClass()) : null;
		Set<PropertyItem> result = new LinkedHashSet<>();
		for (String property : new TreeSet<>(AbstractMapFiller.getMutatorMap(element).keySet())) {
			if (property.equals("Name")) {
				continue; // names are unique in their agent type: a template gives none
			}
			Object value;
			try {
				value = ModelUtilities.getPropertyValue(element, property);
			} catch (IllegalArgumentException e) {
				continue; // reached through a nested object only: no template sets it
			}
			if (value != null && (defaults == null || !Objects.equals(value, ModelUtilities.getPropertyValue(defaults, property)))) {
				result.add(new PropertyItem(property, property, value));
			}
		}
		return result;
	}

	/**
	 * @return the properties whose values differ from those of a new element of the same class
	 */
	public static Set<PropertyItem> getChangedPropertiesForTemplate(AbstractModelElement element) {
		return getPropertiesForTemplate(element, true);
	}

	/**
	 * @return the command that gives the target the value the source has for the property
	 */
	public static ICommand createPropertyChangeCommand(String property, OMAbstractModelElement target, OMAbstractModelElement source) {
		return new PropertyChangeCommand(new StructuredSelection(target), property, ModelUtilities.getPropertyValue(source, property));
	}
}
