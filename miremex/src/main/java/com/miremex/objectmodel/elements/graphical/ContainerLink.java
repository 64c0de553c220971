/*
 * Holds, for a link drawn between an agent and the agent containing it, a reference to an agent
 * type, and announces each change of that reference to property listeners.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.references.OMClassReference;

/**
 * The link of an agent to the agent that contains it.
 */
public class ContainerLink extends AbstractGraphicalElement implements OMContainerLink {

	private OMClassReference<OMActiveObjectClass> aocReference;

	public ContainerLink() {
		super();
	}

	@Override
	public OMClassReference<OMActiveObjectClass> getAocReference() {
		return aocReference;
	}

	@Override
	public void setAocReference(OMClassReference<OMActiveObjectClass> aocReference) {
		// The previous reference is captured first so the "Aoc Reference" event can carry both the
		// old and the new value.
		OMClassReference<OMActiveObjectClass> old = this.aocReference;
		this.aocReference = aocReference;
		firePropertyChange("Aoc Reference", old, aocReference);
	}
}
