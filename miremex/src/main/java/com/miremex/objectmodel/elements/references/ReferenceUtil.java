package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * Checks on references and the forms in which the generated code writes them.
 */
public final class ReferenceUtil {

	private ReferenceUtil() {
	}

	/**
	 * @return whether the reference points at an element
	 */
	public static boolean isElementExist(IReference<?> ref) {
		return ref != null && ref.getElement() != null;
	}

	/**
	 * @return whether the reference points at an element that still lies in a model (an element
	 *         removed from its model is not OK)
	 */
	public static boolean isOK(IReference<?> ref) {
		return isElementExist(ref) && (!(ref.getElement() instanceof OMAbstractModelElement element) || element.getModel() != null);
	}

	/**
	 * @return the name the code uses for the referenced element (a table or column name); empty for
	 *         no reference
	 */
	public static String getReferenceStringCodeValue(IReference<?> ref) {
		return ref == null ? "" : ref.getElementName();
	}

	public static <T extends IReferencable> OMAbstractReference<T> createReference(T element) {
		return OM8.newReference(element);
	}
}
