package com.miremex.ui;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.Collection;

/**
 * Decides whether elements dropped or pasted into an editor may go into its container.
 */
public class DropValidator {

	private DropValidator() {
	}

	/**
	 * @return true when the container accepts each of the elements as its child
	 */
	public static boolean canDrop(IContainer container, Collection<? extends OMAbstractModelElement> elements) {
		return elements.stream().allMatch(container::acceptAsChild);
	}
}
