package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.options.OMOption;
import com.miremex.objectmodel.elements.options.OMOptionsList;

import java.util.List;

/**
 * Generates the Java enum of an options list: one constant a option, in the list's order.
 */
public class OptionsListGenerator extends if_ {

	public String generate(OMOptionsList list, List<ICodePlace> places, IModelGenerationContext context) {
		begin(list, places, null);
		line("public enum " + list.getName() + " {");
		List<OMOption> options = list.getOptions();
		for (int i = 0; i < options.size(); i++) {
			line("\t" + options.get(i).getName() + (i < options.size() - 1 ? "," : ";"));
		}
		return end();
	}
}
