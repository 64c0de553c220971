package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.experiment.OMTestExperiment;

import java.util.List;

/**
 * Generates the Java class of a test experiment: runs the simulation it names, with its code run
 * before the start and before the stop of the run.
 */
public class TestExperimentGenerator extends if_ {

	public String generate(OMTestExperiment e, List<ICodePlace> places, IModelGenerationContext context) {
		begin(e, places, e.getImportText());
		line("public class " + e.getName() + " extends ExperimentTest<Agent> {");
		line("");
		String simulation = e.getSimulationReference() != null ? e.getSimulationReference().getElementName() : null;
		line("\t@Override");
		line("\tprotected String getSimulationClassName() {");
		line("\t\treturn " + (simulation != null ? "\"" + e.getModel().getJavaPackageName() + "." + simulation + "\"" : "null") + ";");
		line("\t}");
		line("");
		method("@Override\n\tprotected void beforeRun(Engine engine, Agent root)", null, e, "OnBeforeStartCode", e.getOnBeforeStartCode());
		method("@Override\n\tprotected void afterRun(Engine engine, Agent root)", null, e, "OnBeforeStopCode", e.getOnBeforeStopCode());
		field(e, "AdditionalCode", e.getAdditionalCode());
		return end();
	}
}
