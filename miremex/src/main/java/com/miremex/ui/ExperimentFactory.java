package com.miremex.ui;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.experiment.OMCustomExperiment;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.experiment.OMRLExperiment;
import com.miremex.objectmodel.elements.experiment.OMTestExperiment;
import com.miremex.objectmodel.elements.experiment.compareruns.OMCompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.optimization.ObjectiveEnum;
import com.miremex.objectmodel.elements.experiment.paramvariation.FreeformParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMFreeformParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.references.ClassReference;

import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.javatuples.Pair;

/**
 * Creates the experiment that {@link NewExperimentWizard} describes, with the values of its pages.
 * The element gets its name and root agent type but is not added to the model: the caller does that
 * through a command.
 */
public class ExperimentFactory {

	private ExperimentFactory() {
	}

	private static <T extends OMExperiment> T create(Class<T> type, OMModel model, OMActiveObjectClass agent, String name) {
		T experiment = OM8.newAME(type, model);
		experiment.setName(name);
		experiment.setActiveObjectClass(agent);
		return experiment;
	}

	public static OMSimulationExperiment createSimulationExperiment(OMModel model, OMActiveObjectClass agent, String name) {
		return create(OMSimulationExperiment.class, model, agent, name);
	}

	public static OMOptimizationExperiment createOptimizationExperiment(OMModel model, OMActiveObjectClass agent, String name) {
		return create(OMOptimizationExperiment.class, model, agent, name);
	}

	public static OMParamVariationExperiment createParamVariationExperiment(OMModel model, OMActiveObjectClass agent, String name) {
		return create(OMParamVariationExperiment.class, model, agent, name);
	}

	/**
	 * The chosen parameters get their default values in the experiment, where they can be changed
	 * between runs.
	 */
	public static OMCompareRunsExperiment createCompareRunsExperiment(OMModel model, OMActiveObjectClass agent, String name,
			OMParameter[] parameters, ExperimentSetting[] items) {
		OMCompareRunsExperiment experiment = create(OMCompareRunsExperiment.class, model, agent, name);
		for (OMParameter parameter : parameters) {
			OMParamValue value = OM8.newAME(OMParamValue.class, experiment);
			value.setParameter(parameter);
			value.setValue(parameter.getDefaultValue());
			experiment.getParamValues().add(value);
		}
		return experiment;
	}

	/**
	 * Each parameter takes the value of its expression (for example a random distribution) anew in
	 * each of the replications.
	 */
	public static OMParamVariationExperiment createMonteCarloExperiment(OMModel model, OMActiveObjectClass agent, String name,
			int replications, List<Pair<OMParameter, ICodeValue>> parameterValues, ExperimentVariable[] variables,
			TableEntry[] histograms) {
		OMParamVariationExperiment experiment = createParamVariationExperiment(model, agent, name);
		experiment.setUseFreeformParameters(true);
		experiment.setNumberOfRuns(replications);
		for (Pair<OMParameter, ICodeValue> pair : parameterValues) {
			setFreeformValue(experiment, pair.getValue0(), pair.getValue1());
		}
		return experiment;
	}

	/**
	 * The parameter takes the value of its expression in each of the runs.
	 */
	public static OMParamVariationExperiment createSensitivityExperiment(OMModel model, OMActiveObjectClass agent, String name,
			OMParameter parameter, OMFreeformParamValue value, int runCount, ExperimentSetting[] series) {
		OMParamVariationExperiment experiment = createParamVariationExperiment(model, agent, name);
		experiment.setUseFreeformParameters(true);
		experiment.setNumberOfRuns(runCount);
		setFreeformValue(experiment, parameter, value.getExpression());
		return experiment;
	}

	private static void setFreeformValue(OMParamVariationExperiment experiment, OMParameter parameter, ICodeValue expression) {
		FreeformParamValue value = new FreeformParamValue(experiment, parameter);
		value.setExpression(expression);
		experiment.getFreeformParamValues().setParameterValue(parameter, value);
	}

	/**
	 * The calibration searches the given parameter ranges for the values that minimize the sum of
	 * the criteria's deviations.
	 */
	public static OMOptimizationExperiment createCalibrationExperiment(OMModel model, OMActiveObjectClass agent, String name,
			Map<OMParameter, OMOptimizationExperimentParamValue> parameterValues, List<ParamDefinition> criteria) {
		OMOptimizationExperiment experiment = createOptimizationExperiment(model, agent, name);
		parameterValues.forEach(experiment.getParameterValuesStore()::setParameterValue);
		experiment.setObjective(ObjectiveEnum.MINIMIZE);
		experiment.setObjectiveFunctionCode(criteria.stream()
				.map(criterion -> "(" + criterion.getExpression() + ")").collect(Collectors.joining(" + "))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return experiment;
	}

	public static OMRLExperiment createReinforcementLearningExperiment(OMModel model, OMActiveObjectClass agent, String name) {
		OMRLExperiment experiment = OM8.newAME(OMRLExperiment.class, model);
		experiment.setName(name);
		experiment.setActiveObjectClass(agent);
		return experiment;
	}

	/**
	 * The code runs one simulation of the agent type. With a simulation experiment named, its root
	 * is created and set up by that experiment, as it would be when the experiment runs.
	 */
	public static OMCustomExperiment createCustomExperiment(OMModel model, OMActiveObjectClass agent, String name,
			OMExperiment baseExperiment, String simulationName) {
		OMCustomExperiment experiment = OM8.newAME(OMCustomExperiment.class, model);
		experiment.setName(name);
		if (baseExperiment != null) {
			experiment.setVmArgs(baseExperiment.getVmArgs());
			experiment.setMaximumMemory(baseExperiment.getMaximumMemory());
			experiment.setCommandLineArguments(baseExperiment.getCommandLineArguments());
		}
		if (agent != null) {
			String root = agent.getName();
			StringBuilder code = new StringBuilder("Engine engine = createEngine();\n"); //$NON-NLS-1$
			if (simulationName != null && !simulationName.trim().isEmpty()) {
				code.append(simulationName).append(" simulation = new ").append(simulationName).append("();\n") //$NON-NLS-1$ //$NON-NLS-2$
					.append(root).append(" root = simulation.createRoot(engine);\n") //$NON-NLS-1$
					.append("root.setParametersToDefaultValues();\n") //$NON-NLS-1$
					.append("simulation.setupRootParameters(root, false);\n"); //$NON-NLS-1$
			} else {
				code.append(root).append(" root = new ").append(root).append("(engine, null, null);\n") //$NON-NLS-1$ //$NON-NLS-2$
					.append("root.setParametersToDefaultValues();\n"); //$NON-NLS-1$
			}
			code.append("engine.start(root);\nengine.runFast();\nengine.stop();\n"); //$NON-NLS-1$
			experiment.setCode(code.toString());
		}
		return experiment;
	}

	/**
	 * The test experiment runs the simulation experiment, possibly of another model, with its Java
	 * machine settings; the other model's file is recorded relative to this model's folder.
	 */
	public static OMTestExperiment createTestExperiment(OMModel model, String name, OMSimulationExperiment simulation) {
		OMTestExperiment test = OM8.newAME(OMTestExperiment.class, model);
		test.setName(name);
		test.setSimulationReference(new ClassReference<>(simulation));
		test.setVmArgs(simulation.getVmArgs());
		test.setMaximumMemory(simulation.getMaximumMemory());
		test.setCommandLineArguments(simulation.getCommandLineArguments());
		OMModel simulationModel = simulation.getModel();
		if (simulationModel != null && simulationModel != model && simulationModel.getFileName() != null) {
			test.setModelRelativePath(Paths.get(model.getModelFolder()).relativize(Paths.get(simulationModel.getModelFolder())
					.resolve(Paths.get(simulationModel.getFileName()).getFileName())).toString());
		}
		return test;
	}
}
