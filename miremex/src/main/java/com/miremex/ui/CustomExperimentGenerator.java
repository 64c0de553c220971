/*
 * Emits the Java source of a custom experiment as text: a class named after it that extends
 * ExperimentCustom, whose constructor passes the parent experiment up, with a run method built
 * from its Code and its AdditionalCode after it.
 */
package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.experiment.OMCustomExperiment;

import java.util.List;

/**
 * Generates the Java class of a custom experiment: its code is the experiment's run.
 */
public class CustomExperimentGenerator extends if_ {

	public String generate(OMCustomExperiment e, List<ICodePlace> places, IModelGenerationContext context) {
		begin(e, places, e.getImportText());
		line("public class " + e.getName() + " extends ExperimentCustom {");
		line("");
		line("\tpublic " + e.getName() + "(Object parentExperiment) {");
		line("\t\tsuper(parentExperiment);");
		line("\t}");
		line("");
		// The signature string holds the @Override line and a newline-tab, so run() lands indented
		// on its own line.
		method("@Override\n\tpublic void run()", null, e, "Code", e.getCode());
		field(e, "AdditionalCode", e.getAdditionalCode());
		return end();
	}
}
