package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMFreeformParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMRangeVariationParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamTypeEnum;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Generates the Java class of a parameter variation experiment: multiple runs of its agent type,
 * with the code run after each iteration and after the experiment. Its parameters are varied over
 * ranges (from, to, by a step: an iteration for each combination of their values, the first
 * changing fastest) and the fixed ones take their value; or, freeform, its number of runs each
 * set the parameters to their expressions. Each iteration runs as many replications as it gives,
 * a varying number ended by the confidence of its expression's value.
 */
public class nc extends if_ {

	public String j(OMParamVariationExperiment e, List<ICodePlace> places, IModelGenerationContext context) {
		String root = experiment(e, places, "ExperimentParamVariation");
		line("\tpublic " + e.getName() + "() {");
		line("\t\tsuper(" + e.isAllowParallelEvaluations() + ");");
		replications(e.getReplicationProperties());
		line("\t}");
		line("");
		if (e.isUseFreeformParameters()) {
			freeform(e, root);
		} else {
			ranges(root, e.getRangeVariationParamValues().getParametersAndValues().values().stream()
					.filter(v -> v != null && v.getParameter() != null).collect(Collectors.toList()));
		}
		String confidence = e.getReplicationProperties().getExpressionForConfidenceComputation();
		if (confidence != null && !confidence.isBlank()) {
			line("\t@Override");
			line("\tpublic double getValueForConfidenceComputation(" + root + " root) {");
			line("\t\treturn " + confidence + ";");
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
	 * Writes the number of runs and the setup of each run's root with the freeform expressions.
	 */
	private void freeform(OMParamVariationExperiment e, String root) {
		line("\t@Override");
		line("\tpublic int getMaximumIterations() {");
		line("\t\treturn " + e.getNumberOfRuns() + ";");
		line("\t}");
		line("");
		line("\t@Override");
		line("\tpublic void setupRootParameters(" + root + " root, int iteration, boolean isLoadFromSnapshot) {");
		for (OMFreeformParamValue v : e.getFreeformParamValues().getParametersAndValues().values()) {
			if (v != null && v.getParameter() != null) {
				assign(v);
			}
		}
		line("\t}");
		line("");
	}

	/**
	 * Writes the range parameters (their number, the number of values of each and the setup of a
	 * value) and the setup of the fixed ones in each run's root.
	 */
	private void ranges(String root, List<OMRangeVariationParamValue> values) {
		List<OMRangeVariationParamValue> ranges = values.stream().filter(v -> v.getType() == RangeVariationParamTypeEnum.RANGE)
				.collect(Collectors.toList());
		if (!ranges.isEmpty()) {
			line("\t@Override");
			line("\tpublic int getRangeParametersNumber() {");
			line("\t\treturn " + ranges.size() + ";");
			line("\t}");
			line("");
			line("\t@Override");
			line("\tpublic int[] calculateRangeParameterValuesNumbers() {");
			line("\t\treturn new int[] {");
			for (OMRangeVariationParamValue v : ranges) {
				// the values from, from + step ... up to to, which a rounding of the division may miss
				line("\t\t\t(int) Math.floor(((" + code(v.getTo()) + ") - (" + code(v.getFrom()) + ")) / (" + code(v.getStep())
						+ ") + 1e-9) + 1,");
			}
			line("\t\t};");
			line("\t}");
			line("");
			line("\t@Override");
			line("\tpublic void setupRangeVariedParameter(" + root
					+ " root, int rangeParameterIndex, int valueNumber, boolean isLoadFromSnapshot) {");
			line("\t\tswitch (rangeParameterIndex) {");
			for (int i = 0; i < ranges.size(); i++) {
				OMRangeVariationParamValue v = ranges.get(i);
				line("\t\tcase " + i + ":");
				line("\t\t\troot." + v.getParameter().getName() + " = (" + v.getParameter().getType() + ") ((" + code(v.getFrom())
						+ ") + (" + code(v.getStep()) + ") * valueNumber);");
				line("\t\t\tbreak;");
			}
			line("\t\t}");
			line("\t}");
			line("");
		}
		line("\t@Override");
		line("\tpublic void setupRootParameters(" + root + " root, int iteration, boolean isLoadFromSnapshot) {");
		line("\t\tsuper.setupRootParameters(root, iteration, isLoadFromSnapshot);");
		values.stream().filter(v -> v.getType() != RangeVariationParamTypeEnum.RANGE).forEach(this::assign);
		line("\t}");
		line("");
	}

	/**
	 * Writes the assignment of the value's code to its parameter in the root; an empty value leaves
	 * the parameter's default.
	 */
	private void assign(OMFreeformParamValue v) {
		ICodeValue value = v.getExpression();
		if (value != null && !value.isEmpty()) {
			line("\t\troot." + v.getParameter().getName() + " = " + value.getCode() + ";");
		}
	}

	/**
	 * @return the code of a bound or step of a range (the values of an experiment's parameters have
	 *         no place of their own), 0 where it gives none
	 */
	private static String code(ICodeValue value) {
		return value == null || value.isEmpty() ? "0" : value.getCode();
	}
}
