package com.miremex.serialization;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * A model element read from its XML, and whether all of it could be read in the current edition.
 */
public class LoadedElement {

	private final AbstractModelElement element;
	private final boolean consistentWithEdition;

	LoadedElement(AbstractModelElement element, boolean consistentWithEdition) {
		this.element = element;
		this.consistentWithEdition = consistentWithEdition;
	}

	public AbstractModelElement getElement() {
		return element;
	}

	/**
	 * @return false when something the current edition does not allow was left out
	 */
	public boolean isConsistentWithEdition() {
		return consistentWithEdition;
	}
}
