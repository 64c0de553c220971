package com.miremex.externalalp;

import com.miremex.objectmodel.elements.util.StringUtilities;

/**
 * The files of a model saved in the extended format: the model file (.alp) beside its "_alp"
 * folder of element files.
 */
public class ExternalAlpUtils {

	private static final String MODEL_FILE_EXTENSION = ".alp";

	private ExternalAlpUtils() {
	}

	/**
	 * @return whether the file (name or path) is a model file
	 */
	public static boolean isModelAlpFile(String fileName) {
		return StringUtilities.endsWithIgnoreCase(fileName, MODEL_FILE_EXTENSION);
	}
}
