package com.miremex.ui;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.Collection;

/**
 * The checks a paste passes before it runs: the edition's limits on what a model or an agent type
 * may hold. A paste past a limit is refused, and the user is told which limit.
 */
public class PasteChecks {

	private PasteChecks() {
	}

	public static boolean canPaste(IContainer container, Collection<OMAbstractModelElement> elements) {
		return LicenseGuard.checkLimits(container, elements);
	}
}
