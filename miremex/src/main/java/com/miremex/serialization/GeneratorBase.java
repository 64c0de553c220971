package com.miremex.serialization;

import com.miremex.objectmodel.elements.ICodeValue;

/**
 * Base of the XML generators of model and library files: the kind of file written and the tests
 * that decide whether an optional element is written.
 */
public abstract class GeneratorBase {

	/**
	 * Set by the generators of model (.alp) files, clear for library descriptors; parts of the
	 * output differ between the two.
	 */
	protected boolean ALP;

	/**
	 * Whether the text is set and not empty; white space counts as a value.
	 */
	protected static boolean hasValue(String text) {
		return text != null && !text.isEmpty();
	}

	/**
	 * Whether the code value is set and holds code.
	 */
	protected static boolean hasValue(ICodeValue value) {
		return value != null && !value.isEmpty();
	}

	/**
	 * Whether the text holds anything other than white space.
	 */
	protected static boolean hasText(String text) {
		return text != null && !text.trim().isEmpty();
	}

	/**
	 * Whether this generator writes a file for the product edition of the given name.
	 */
	abstract boolean accepts(String edition);

	/**
	 * Whether the name is one of the product editions.
	 */
	protected static boolean isAccepted(String edition) {
		for (Product product : Product.values()) {
			if (product.name().equals(edition)) {
				return true;
			}
		}
		return false;
	}

}
