package com.miremex.objectmodel.metadata.util;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.util.IAMESelection;

import java.util.Set;

/**
 * When a property is shown in the properties of the selected elements: visible (not hidden) and
 * enabled, as its Hide and Disable annotations say.
 *
 * @param <T> the kind of element
 */
public interface IShowCondition<T extends AbstractModelElement> {

	boolean isVisible(IAMESelection<T> selection);

	boolean isEnabled(IAMESelection<T> selection);

	boolean isShowed(IAMESelection<T> selection);

	/**
	 * @return the properties whose change can show, hide, enable or disable this one
	 */
	Set<String> getDependentPropertyNames();

	Set<String> getHideConditionPropertyNames();

	Set<String> getDisableConditionPropertyNames();
}
