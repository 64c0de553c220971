package com.miremex.objectmodel.metadata.util;

/**
 * Whether a property holds references, and in which form: one reference, a list of them, or a
 * list of pairs of them.
 */
public class ReferenceInfo {

	/**
	 * The info of a property that holds no references.
	 */
	public static final ReferenceInfo NONE = new ReferenceInfo(false, false, false, new Class<?>[0]);

	private final boolean reference;

	private final boolean listOfReferences;

	private final boolean listOfPairReferences;

	private final Class<?>[] referenceClasses;

	public ReferenceInfo(boolean reference, boolean listOfReferences, boolean listOfPairReferences, Class<?>[] referenceClasses) {
		this.reference = reference;
		this.listOfReferences = listOfReferences;
		this.listOfPairReferences = listOfPairReferences;
		this.referenceClasses = referenceClasses;
	}

	/**
	 * @return {@code true} if the property holds references in any form
	 */
	public boolean isReference() {
		return reference;
	}

	public boolean isListOfReferences() {
		return listOfReferences;
	}

	public boolean isListOfPairReferences() {
		return listOfPairReferences;
	}

	/**
	 * @return the classes of the elements the references may point at
	 */
	public Class<?>[] getReferenceClasses() {
		return referenceClasses;
	}
}
