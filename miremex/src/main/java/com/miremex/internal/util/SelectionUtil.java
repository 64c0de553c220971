package com.miremex.internal.util;

import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

/**
 * Selects elements in the graphical editor.
 */
public final class SelectionUtil {

	private SelectionUtil() {
	}

	/**
	 * Opens the graphical editor of the element's container (or brings it to the front) with the
	 * element selected.
	 */
	public static void select(OMAbstractGraphicalElement element) {
		OMAbstractContainerElement container = ModelUtilities.getContainer(element);
		if (container != null) {
			ShowInGEAction.openGraphicalEditor(container, element);
		}
	}
}
