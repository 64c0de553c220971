package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.graphical.ComputationMomentEnum;
import com.miremex.objectmodel.elements.graphical.analysis.OMAbstractAnalysisElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMAxisDataElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMDataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMHistogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMHistogramData;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMStatistics;
import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Generates an agent type's analysis data as the engine collects it: data sets (a point of the
 * horizontal and vertical values at each update, time when there is no horizontal value),
 * statistics (discrete, or continuous in time), histogram data (a fixed range, or one that grows
 * with the values) and 2D histogram data, each an agent field whose updater adds the values of its
 * expressions; an automatically updated one is updated from its first occurrence on, every
 * recurrence. An output takes its value when the simulation ends, at a model time or at a date.
 */
class AnalysisDataGenerator {

	private final if_ out;

	AnalysisDataGenerator(if_ out) {
		this.out = out;
	}

	private static List<OMAbstractAnalysisElement> data(OMActiveObjectClass aoc) {
		return aoc.getChildren().stream().filter(e -> e instanceof OMDataSet || e instanceof OMStatistics
				|| e instanceof OMHistogramData || e instanceof OMHistogram2DData).map(e -> (OMAbstractAnalysisElement) e)
				.collect(Collectors.toList());
	}

	/**
	 * @return the statements that start the automatic updates of the agent's data and the
	 *         computation of its outputs at their times
	 */
	String starts(OMActiveObjectClass aoc) {
		StringBuilder code = new StringBuilder();
		for (OMAbstractAnalysisElement e : data(aoc)) {
			OMRecurringEventProperties update = e.getUpdateTimeProperties();
			if (e.isAutoUpdate() && update != null) {
				code.append(" new DynamicEvent(this, ").append(AgentTypeGenerator.modelTime(update.getOccurrenceTimeCode()))
						.append(") { @Override public void execute() { super.execute(); updateData_xjal(").append(e.getName())
						.append("::update, ").append(AgentTypeGenerator.modelTime(update.getRecurrenceCode())).append("); } };");
			}
		}
		for (OMOutput o : aoc.getOutputs()) {
			String delay = o.getComputationMoment() == ComputationMomentEnum.AT_MODEL_TIME ? AgentTypeGenerator.modelTime(o.getComputationTimeCode())
					: o.getComputationMoment() == ComputationMomentEnum.AT_CALENDAR_DATE && o.getComputationDate() != null
							? "dateToTime(new Date(" + o.getComputationDate().getTime() + "L)) - time()" : null;
			if (delay != null) {
				code.append(" new DynamicEvent(this, ").append(delay).append(") { @Override public void execute() { super.execute(); compute_")
						.append(o.getName()).append("_xjal(); } };");
			}
		}
		return code.toString();
	}

	/**
	 * Writes the data elements as fields with their updaters, the update of the automatically
	 * updated ones, and the outputs with their computation.
	 */
	void write(OMActiveObjectClass aoc) {
		List<OMAbstractAnalysisElement> data = data(aoc);
		for (OMAbstractAnalysisElement e : data) {
			if (e instanceof OMDataSet set) {
				out.line("\tpublic DataSet " + set.getName() + " = new DataSet(" + (set.getSamplesToKeep() > 0 ? set.getSamplesToKeep() : 100)
						+ ", new DataUpdater_xjal() {");
				out.line("\t\t@Override");
				out.text("\t\tpublic double getDataXValue() {\n\t\t\treturn ");
				out.expression(set, "HorizontalAxisExpression", set.getHorizontalAxisExpression(), "time()");
				out.line(";\n\t\t}\n");
				updater(set, "BasicDataSet", "getDataXValue(), ", "VerticalAxisExpression", set.getVerticalAxisExpression(), "");
			} else if (e instanceof OMStatistics statistics) {
				String type = statistics.isDiscrete() ? "StatisticsDiscrete" : "StatisticsContinuous";
				out.line("\tpublic " + type + " " + statistics.getName() + " = new " + type + "(new DataUpdater_xjal() {");
				updater(statistics, type, "", "ValueCode", statistics.getValueCode(), statistics.isDiscrete() ? "" : ", time()");
			} else if (e instanceof OMHistogramData histogram) {
				String percents = histogram.isCalculateCDF() + ", " + histogram.isCalculatePercentiles() + ", "
						+ histogram.getLowPercent() / 100.0 + ", " + histogram.getHighPercent() / 100.0;
				int intervals = histogram.getNumberOfIntervals() > 0 ? histogram.getNumberOfIntervals() : 10;
				out.line("\tpublic HistogramData " + histogram.getName() + " = " + (histogram.isMinMaxAutodetect()
						? "new HistogramSmartData(" + intervals + ", " + code(histogram.getInitialIntervalSize(), "0.1")
						: "new HistogramSimpleData(" + intervals + ", " + code(histogram.getRangeMinExpression(), "0") + ", "
								+ code(histogram.getRangeMaxExpression(), "1"))
						+ ", " + percents + ", new DataUpdater_xjal() {");
				updater(histogram, "HistogramData", "", "Value", histogram.getValue(), "");
			} else if (e instanceof OMHistogram2DData histogram) {
				double[] envelopes = histogram.getEnvelopes();
				out.line("\tpublic Histogram2DData " + histogram.getName() + " = new Histogram2DData("
						+ (histogram.getHorizontalIntervals() > 0 ? histogram.getHorizontalIntervals() : 10) + ", "
						+ code(histogram.getHorizontalRangeFromExpression(), "0") + ", " + code(histogram.getHorizontalRangeToExpression(), "1")
						+ ", " + (histogram.getVerticalIntervals() > 0 ? histogram.getVerticalIntervals() : 10) + ", "
						+ code(histogram.getVerticalRangeFromExpression(), "0") + ", " + code(histogram.getVerticalRangeToExpression(), "1")
						+ ", " + (envelopes == null || envelopes.length == 0 ? "null" : "new double[] { "
								+ Arrays.stream(envelopes).mapToObj(String::valueOf).collect(Collectors.joining(", ")) + " }")
						+ ", new DataUpdater_xjal() {");
				out.line("\t\t@Override");
				out.text("\t\tpublic void update(Histogram2DData _d_xjal) {\n\t\t\t_d_xjal.add(");
				axis(histogram);
				out.line(");\n\t\t}\n\t});");
			}
		}
		out.line("");
		if (data.stream().anyMatch(OMAbstractAnalysisElement::isAutoUpdate)) {
			out.line("\tprivate void updateData_xjal(Runnable update, double recurrence) {");
			out.line("\t\tupdate.run();");
			out.line("\t\tif (recurrence > 0) {");
			out.line("\t\t\tnew DynamicEvent(this, recurrence) {");
			out.line("\t\t\t\t@Override");
			out.line("\t\t\t\tpublic void execute() {");
			out.line("\t\t\t\t\tsuper.execute();");
			out.line("\t\t\t\t\tupdateData_xjal(update, recurrence);");
			out.line("\t\t\t\t}");
			out.line("\t\t\t};");
			out.line("\t\t}");
			out.line("\t}");
			out.line("");
		}
		outputs(aoc.getOutputs());
	}

	/**
	 * Writes the update of a data element's updater, which adds the value of its expression (after
	 * the given arguments, before the given ones) to the element, and closes its creation.
	 */
	private void updater(OMAbstractModelElement e, String type, String before, String property, String value, String after) {
		out.line("\t\t@Override");
		out.text("\t\tpublic void update(" + type + " _d_xjal) {\n\t\t\t_d_xjal.add(" + before);
		out.expression(e, property, value, "0");
		out.line(after + ");\n\t\t}\n\t});");
	}

	private void axis(OMAxisDataElement e) {
		out.expression(e, "HorizontalAxisExpression", e.getHorizontalAxisExpression(), "0");
		out.text(", ");
		out.expression(e, "VerticalAxisExpression", e.getVerticalAxisExpression(), "0");
	}

	/**
	 * Writes each output as a field of its type and the method that computes its value; those
	 * computed when the simulation ends are computed when the engine finishes.
	 */
	private void outputs(List<OMOutput> outputs) {
		if (outputs.isEmpty()) {
			return;
		}
		for (OMOutput o : outputs) {
			out.line("\tpublic " + type(o) + " " + o.getName() + ";");
		}
		out.line("");
		for (OMOutput o : outputs) {
			out.text("\tprivate void compute_" + o.getName() + "_xjal() {\n\t\t" + o.getName() + " = ");
			out.expression(o, "Value", o.getValue() == null ? null : o.getValue().getCode(), "0");
			out.line(";\n\t}\n");
		}
		List<OMOutput> atEnd = outputs.stream().filter(o -> o.getComputationMoment() == null
				|| o.getComputationMoment() == ComputationMomentEnum.ON_SIMULATION_END).toList();
		if (!atEnd.isEmpty()) {
			out.line("\t@Override");
			out.line("\tpublic void onEngineFinished() {");
			out.line("\t\tsuper.onEngineFinished();");
			atEnd.forEach(o -> out.line("\t\tcompute_" + o.getName() + "_xjal();"));
			out.line("\t}");
			out.line("");
		}
	}

	private static String type(OMOutput o) {
		return o.getType() == null || o.getType().isBlank() ? "double" : o.getType();
	}

	private static String code(String code, String empty) {
		return code == null || code.isBlank() ? empty : "(" + code + ")";
	}
}
