package com.miremex.ui;

import com.miremex.objectmodel.elements.OMModel;

/**
 * The lines that the generated source of a model's Java class has above the class's own text:
 * the model's package, the model's imports and the blank lines around them, as the generator of
 * Java classes writes them.
 */
public enum JavaClassHeaders {
	INSTANCE;

	public String getHeader(OMModel model, String className) {
		return "package " + model.getJavaPackageName() + ";\n\n" + ModelImports.INSTANCE.importLines(model, null) + "\n";
	}
}
