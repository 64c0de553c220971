package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.experiment.OMRLExperiment;

import java.util.List;

/**
 * Generates the Java class of a reinforcement learning experiment: its observation, action and
 * configuration as classes with the fields the experiment declares (subclasses of the RL jar's
 * types, which the learning platforms take), and the data accessor that
 * fills the observation from the root, applies the action and the configuration to it and checks
 * the episode's stop condition, each by the experiment's code.
 */
public class RLExperimentGenerator extends if_ {

	public String generate(OMRLExperiment e, List<ICodePlace> places, IModelGenerationContext context) {
		begin(e, places, e.getImportText());
		String root = rootClass(e.getActiveObjectClass());
		String types = root + ", Observation, Action, Configuration";
		// the class's own member types are not in scope in its extends clause
		line("public class " + e.getName() + " extends ExperimentReinforcementLearning<" + types.replace(", ", ", " + e.getName() + ".") + "> {");
		line("");
		data("Observation", e.getObservationData());
		data("Action", e.getActionData());
		data("Configuration", e.getConfigurationData());
		line("\t@Override");
		line("\tpublic " + root + " createRoot(Engine engine) {");
		line("\t\treturn new " + root + "(engine, null, null);");
		line("\t}");
		line("");
		randomGenerator(e);
		line("\t@Override");
		line("\tpublic ReinforcementLearningDataAccessor<" + types + "> getDataAccessor() {");
		line("\t\treturn new ReinforcementLearningDataAccessor<" + types + ">() {");
		line("\t@Override public Observation createObservation() { return new Observation(); }");
		line("\t@Override public Action createAction() { return new Action(); }");
		line("\t@Override public Configuration createConfiguration() { return new Configuration(); }");
		method("@Override public void getObservation(" + root + " root, Observation observation)", null, e, "ObservationCode",
				e.getObservationCode());
		method("@Override public void applyAction(" + root + " root, Action action)", null, e, "ActionCode", e.getActionCode());
		method("@Override public void applyConfiguration(" + root + " root, Configuration configuration)", null, e,
				"ConfigurationCode", e.getConfigurationCode());
		text("\t@Override public boolean checkEpisodeStopCondition(" + root + " root) { return ");
		expression(e, "StopCondition", e.getStopCondition(), "false");
		line("; }");
		line("\t\t};");
		line("\t}");
		line("");
		field(e, "AdditionalCode", e.getAdditionalCode());
		return end();
	}

	private void data(String name, List<OMMethodArgument> fields) {
		line("\tpublic static class " + name + " extends com.miremex.rl.data." + name + " implements java.io.Serializable {");
		for (OMMethodArgument f : fields) {
			line("\t\tpublic " + f.getType() + " " + f.getName() + ";");
		}
		line("\t}");
		line("");
	}
}
