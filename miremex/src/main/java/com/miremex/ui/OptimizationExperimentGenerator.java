package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.experiment.optimization.OMConstraint;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.optimization.OMRequirement;
import com.miremex.objectmodel.elements.experiment.optimization.ObjectiveEnum;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationEngineEnum;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Generates the Java class of an optimization experiment: multiple runs of its agent type by the
 * optimizer the experiment names, keeping the given number of log entries (OptQuest only). Each
 * parameter that the experiment varies is a decision variable of the optimizer (continuous,
 * discrete or boolean, with its range, step and suggested value), made and registered when the
 * experiment is made, and set in the root of each run; a fixed one gets its value. After each run
 * the objective's code, which reads the run's {@code root}, gives the value to minimize or maximize.
 * Its enabled constraints (on the parameters, before a run) and requirements (on the run's
 * {@code root}, after it) bound the solutions the optimizer takes as feasible.
 */
public class OptimizationExperimentGenerator extends if_ {

	private static final String OPTIMIZATION = "com.miremex.engine.optimization.";

	public String generate(OMOptimizationExperiment e, List<ICodePlace> places, int logBufferLength, IModelGenerationContext context) {
		String root = experiment(e, places, "ExperimentOptimization");
		List<OMOptimizationExperimentParamValue> values = e.getParameterValuesStore().getParametersAndValues().values().stream()
				.filter(v -> v != null && v.getParameter() != null).collect(Collectors.toList());
		for (OMOptimizationExperimentParamValue v : values) {
			OptimizationParamTypeEnum type = v.getType();
			if (type != OptimizationParamTypeEnum.FIXED) {
				String kind = type == OptimizationParamTypeEnum.CONTINUOUS ? "Continuous"
						: type == OptimizationParamTypeEnum.DISCRETE ? "Discrete" : "Binary";
				line("\tpublic final " + OPTIMIZATION + "I" + kind + "Variable " + variable(v) + " = create"
						+ (type == OptimizationParamTypeEnum.DISCRETE ? "Dicsrete" : kind) + "Variable_xjal();");
			}
		}
		List<OMConstraint> constraints = e.getConstraints().stream().filter(OMConstraint::isEnabled).collect(Collectors.toList());
		List<OMRequirement> requirements = e.getRequirements().stream().filter(OMRequirement::isEnabled).collect(Collectors.toList());
		for (int i = 0; i < constraints.size(); i++) {
			line("\tpublic final " + OPTIMIZATION + "IPreConstraint _constraint" + i + "_xjal = createPreConstraint_xjal();");
		}
		for (int i = 0; i < requirements.size(); i++) {
			line("\tpublic final " + OPTIMIZATION + "IPostConstraint _requirement" + i + "_xjal = createPostConstraint_xjal();");
		}
		line("");
		line("\tpublic " + e.getName() + "() {");
		line("\t\tsuper(" + e.isAllowParallelEvaluations() + ");");
		replications(e.getReplicationProperties());
		boolean suggested = false;
		for (OMOptimizationExperimentParamValue v : values) {
			OptimizationParamTypeEnum type = v.getType();
			if (type == OptimizationParamTypeEnum.FIXED) {
				continue;
			}
			String name = v.getParameter().getName();
			text("\t\tsetParameterVariable(" + variable(v) + ", \"" + name + "\"");
			if (type == OptimizationParamTypeEnum.DISCRETE) {
				text(", " + OPTIMIZATION + "DiscreteParameterDataType." + (isInteger(v) ? "INTEGER" : "DOUBLE"));
			}
			if (type != OptimizationParamTypeEnum.BOOLEAN) {
				bound(v.getMin());
				bound(v.getMax());
			}
			if (type == OptimizationParamTypeEnum.DISCRETE) {
				bound(v.getStep());
			}
			line(");");
			line("\t\taddParameterVariable(" + variable(v) + ");");
			ICodeValue start = v.getSuggestedValue();
			if (start != null && !start.isEmpty()) {
				line("\t\tsetParameterSuggestedValue(" + variable(v) + ", (" + v.getParameter().getType() + ") (" + start.getCode()
						+ "));");
				suggested = true;
			}
		}
		if (suggested) {
			line("\t\taddSuggestedSolution();");
		}
		for (int i = 0; i < constraints.size(); i++) {
			OMConstraint c = constraints.get(i);
			line("\t\tsetConstraint(_constraint" + i + "_xjal, " + c.getBound() + ", " + OPTIMIZATION + "ConstraintTypeEnum."
					+ c.getType().name() + ", \"" + PresentationCodeGenerator.escape(c.getExpression()) + "\");");
			line("\t\taddConstraint(_constraint" + i + "_xjal);");
		}
		for (int i = 0; i < requirements.size(); i++) {
			line("\t\tsetRequirement(_requirement" + i + "_xjal, " + requirements.get(i).getBound() + ", " + OPTIMIZATION
					+ "ConstraintTypeEnum." + requirements.get(i).getType().name() + ");");
			line("\t\taddRequirement(_requirement" + i + "_xjal);");
		}
		line(e.getObjective() == ObjectiveEnum.MAXIMIZE ? "\t\tsetObjectiveMaximize();" : "\t\tsetObjectiveMinimize();");
		OMOptimizationModelTimeProperties time = e.getModelTimeProperties();
		if (time != null) {
			if (time.isStopAfterIterationCount()) {
				line("\t\tsetMaximumIterations(" + time.getIterationCount() + ");");
			}
			line("\t\tsetAutoStop(" + time.isAutomaticStop() + ");");
		}
		boolean objective = e.getObjectiveFunctionCode() != null && !e.getObjectiveFunctionCode().isBlank();
		if (objective || !requirements.isEmpty()) {
			line("\t\taddExecutionListener(new ExperimentExecutionListener() {");
			line("\t\t\t@Override");
			line("\t\t\tpublic void onAfterSimulationRun(Agent _root_xjal) {");
			line("\t\t\t\t" + root + " root = (" + root + ") _root_xjal;");
			for (int i = 0; i < requirements.size(); i++) {
				line("\t\t\t\tsetCurrentRequirementValue_xjal(_requirement" + i + "_xjal, " + requirements.get(i).getExpression() + ");");
			}
			if (objective) {
				text("\t\t\t\tsetCurrentObjectiveValue(");
				expression(e, "ObjectiveFunctionCode", e.getObjectiveFunctionCode(), "");
				line(");");
			}
			line("\t\t\t}");
			line("\t\t});");
		}
		line("\t}");
		line("");
		line("\t@Override");
		line("\tpublic void setupRootParameters(" + root + " root, boolean restore) {");
		for (OMOptimizationExperimentParamValue v : values) {
			String parameter = v.getParameter().getName();
			if (v.getType() != OptimizationParamTypeEnum.FIXED) {
				line("\t\troot." + parameter + " = (" + v.getParameter().getType() + ") getCurrentParam(" + variable(v) + ");");
			} else if (v.getValue() != null && !v.getValue().isEmpty()) {
				line("\t\troot." + parameter + " = " + v.getValue().getCode() + ";");
			}
		}
		line("\t}");
		line("");
		boolean optQuest = e.getOptimizationEngine() == OptimizationEngineEnum.OPTQUEST;
		line("\t@Override");
		line("\tpublic OptimizationEngine getOptimizationEngineType() {");
		line("\t\treturn OptimizationEngine." + (optQuest ? "OPT_QUEST" : "GENETIC") + ";");
		line("\t}");
		line("");
		if (!optQuest) {
			// the genetic optimizer asks for the constraints' values at the current parameters
			line("\t@Override");
			line("\tpublic void evaluateConstraints(List<? extends " + OPTIMIZATION + "IPreConstraint> constraints, List<? extends "
					+ OPTIMIZATION + "IVariable> parameters) {");
			if (!constraints.isEmpty()) {
				values.stream().filter(v -> v.getType() != OptimizationParamTypeEnum.FIXED).forEach(v -> line("\t\t"
						+ v.getParameter().getType() + " " + v.getParameter().getName() + " = (" + v.getParameter().getType()
						+ ") getCurrentParam(" + variable(v) + ");"));
			}
			for (int i = 0; i < constraints.size(); i++) {
				line("\t\tsetCurrentPreConstraintValue_xjal(_constraint" + i + "_xjal, " + constraints.get(i).getExpression() + ");");
			}
			line("\t}");
			line("");
		}
		if (logBufferLength > 0) {
			line("\t{");
			line("\t\tsetLogBufferLength(" + logBufferLength + ");");
			line("\t}");
			line("");
		}
		method("@Override\n\tpublic void onAfterIteration()", "super.onAfterIteration();", e, "AfterIterationCode",
				e.getAfterIterationCode());
		method("@Override\n\tpublic void onAfterExperiment()", "super.onAfterExperiment();", e, "AfterExperimentCode",
				e.getAfterExperimentCode());
		return end();
	}

	/**
	 * @return the field of the decision variable of the parameter
	 */
	private static String variable(OMOptimizationExperimentParamValue v) {
		return "_" + v.getParameter().getName() + "_xjal";
	}

	private static boolean isInteger(OMOptimizationExperimentParamValue v) {
		String type = v.getParameter().getType();
		return "int".equals(type) || "long".equals(type) || "short".equals(type) || "byte".equals(type);
	}

	/**
	 * Writes a bound (or step) of a decision variable as the text the optimizer reads, the value of
	 * its code (the values of an experiment's parameters have no place of their own).
	 */
	private void bound(ICodeValue value) {
		text(", String.valueOf(" + (value == null || value.isEmpty() ? "0" : value.getCode()) + ")");
	}
}
