package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationOutput;

import java.util.function.Function;

import java.util.List;

/**
 * Generates the Java class of a run configuration: the agent type it runs and the names of the
 * inputs and outputs it exposes, as constants for the runner that reads them.
 */
public class RunConfigurationGenerator extends if_ {

	public String generate(OMRunConfiguration conf, List<ICodePlace> places, IModelGenerationContext context) {
		begin(conf, places, null);
		line("public class " + conf.getName() + " implements java.io.Serializable {");
		line("");
		line("\tpublic static final String ROOT = \"" + rootClass(conf.getActiveObjectClass()) + "\";");
		line("\tpublic static final String[] INPUTS = {" + names(conf.getInputsList(), i -> i.getInputReference() != null ? i.getInputReference().getElementName() : null) + "};");
		line("\tpublic static final String[] OUTPUTS = {" + names(conf.getOutputsList(), o -> o.getOutputReference() != null ? o.getOutputReference().getElementName() : null) + "};");
		return end();
	}

	private static <T> String names(List<T> items, Function<T, String> name) {
		StringBuilder result = new StringBuilder();
		for (T item : items) {
			String n = name.apply(item);
			if (n != null) {
				result.append(result.length() > 0 ? ", " : "").append('"').append(n).append('"');
			}
		}
		return result.toString();
	}
}
