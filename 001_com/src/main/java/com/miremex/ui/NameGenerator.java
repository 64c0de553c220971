package com.miremex.ui;

import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Names pasted and cloned elements so that they differ from the other children of their parent.
 */
public class NameGenerator {

	private NameGenerator() {
	}

	/**
	 * @return the element's name if no other child of its parent has it, else the name with the
	 *         smallest free number appended; the name itself when the element has no parent
	 */
	public static String generateUniqueName(OMAbstractModelElement element) {
		if (!(element.getParent() instanceof IReadContainer parent)) {
			return element.getName();
		}
		List<OMAbstractModelElement> siblings = parent.getChildren().stream()
				.filter(child -> child != element).collect(Collectors.toList());
		return ModelUtilities.makeUniqueName(element.getName(), siblings);
	}
}
