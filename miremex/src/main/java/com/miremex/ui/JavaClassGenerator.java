package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.OMJavaClass;

import java.util.List;

/**
 * Generates the source of a Java class of the model: the class as written, in the model's package
 * with the model's imports. Its place spans the text and the line ends around it.
 */
public class JavaClassGenerator extends if_ {

	public String generate(OMJavaClass c, List<ICodePlace> places, IModelGenerationContext context) {
		begin(c, places, null);
		framed(c, "Text", c.getText() != null ? c.getText() : "");
		return result();
	}
}
