package com.miremex.ui;

import static com.miremex.ui.GeneratedModel.event;
import static com.miremex.ui.GeneratedModel.get;
import static com.miremex.ui.GeneratedModel.variable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.codegen.GenerationMode;
import com.miremex.engine.Experiment;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.RandomNumberGenerationType;
import com.miremex.objectmodel.elements.experiment.ReplicationConfidenceLevelEnum;
import com.miremex.objectmodel.elements.experiment.ReplicationProperties;
import com.miremex.objectmodel.elements.experiment.SelectionModeForSimultaneousEventsEnum;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationEngineEnum;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;
import com.miremex.objectmodel.elements.experiment.paramvariation.FreeformParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamTypeEnum;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamValue;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The experiments' own settings, generated as a build generates them, compiled against the engine
 * and run behind its licence check: the random generator's seed, the order of simultaneous events,
 * the parameter variation's ranges, fixed and freeform values and replications, and the
 * optimization's replications.
 */
class ExperimentSettingsGeneratorTest {

	/**
	 * The experiment's list runs, filled after each run with the root's rate and total (10 times
	 * rate times scale, added by an event each second to time 10) and the run's replication.
	 */
	private static final String RUNS = "public final List<String> runs = new ArrayList<>();\n"
			+ "{ addExecutionListener(new ExperimentExecutionListener() { @Override public void onAfterSimulationRun(Agent r) {"
			+ " Main root = (Main) r; runs.add(String.format(Locale.ROOT, \"%.2f %.2f %d\", root.rate, root.total,"
			+ " getCurrentReplication())); } }); }";

	@TempDir
	Path dir;

	private final Model model = new Model("Plant");

	private final ActiveObjectClass main = new ActiveObjectClass("Main");

	private final Parameter rate = parameter("rate");

	private final Parameter scale = parameter("scale");

	ExperimentSettingsGeneratorTest() {
		model.setJavaPackageName("plant");
		model.addModelElement(main);
		variable(main, "double", "total", null);
		event(main, "step", EventTimeoutModeEnum.cyclic, "1", "total += rate * scale;");
	}

	/** A draw at time 1 is the same in two runs with seed 42 and another with seed 43. */
	@Test
	void aFixedSeedGivesTheSameDrawsInTwoRunsAndAnotherSeedOthers() throws Exception {
		variable(main, "double", "draw", null);
		event(main, "sample", EventTimeoutModeEnum.occuresOnce, "1", "draw = uniform();");
		SimulationExperiment simulation = GeneratedModel.simulation(model, main, 2);
		simulation.setRandomNumberGenerationType(RandomNumberGenerationType.fixedSeed);
		simulation.setSeedValue(42);
		Object first = get(GeneratedModel.run(dir.resolve("first"), model, simulation).getRoot(), "draw");
		Object second = get(GeneratedModel.run(dir.resolve("second"), model, simulation).getRoot(), "draw");
		simulation.setSeedValue(43);
		Object other = get(GeneratedModel.run(dir.resolve("other"), model, simulation).getRoot(), "draw");
		assertEquals(first, second);
		assertNotEquals(first, other);
	}

	/** Two events at time 1, a before b in the agent type: FIFO runs them in that order, LIFO the other way. */
	@Test
	void fifoAndLifoGiveTheTwoOrdersOfTwoEventsAtOneTime() throws Exception {
		variable(main, "String", "order", "\"\"");
		event(main, "a", EventTimeoutModeEnum.occuresOnce, "1", "order += \"a\";");
		event(main, "b", EventTimeoutModeEnum.occuresOnce, "1", "order += \"b\";");
		SimulationExperiment simulation = GeneratedModel.simulation(model, main, 2);
		simulation.setSelectionModeForSimultaneousEvents(SelectionModeForSimultaneousEventsEnum.FIFO);
		Object fifo = get(GeneratedModel.run(dir.resolve("fifo"), model, simulation).getRoot(), "order");
		simulation.setSelectionModeForSimultaneousEvents(SelectionModeForSimultaneousEventsEnum.LIFO);
		Object lifo = get(GeneratedModel.run(dir.resolve("lifo"), model, simulation).getRoot(), "order");
		assertEquals("ab", fifo);
		assertEquals("ba", lifo);
	}

	/** rate from 0.1 to 0.3 by 0.1, scale fixed at 10: three iterations whose totals are 10, 20 and 30. */
	@Test
	void aRangeVariationRunsEachValueOfTheRangeWithTheFixedValues() throws Exception {
		ParamVariationExperiment variation = variation();
		range(variation);
		assertEquals(List.of("0.10 10.00 1", "0.20 20.00 1", "0.30 30.00 1"), runs(variation, 3));
	}

	/** Four freeform runs, each setting rate to the value of its iteration. */
	@Test
	void aFreeformVariationRunsItsNumberOfRunsWithTheGivenValues() throws Exception {
		ParamVariationExperiment variation = variation();
		variation.setUseFreeformParameters(true);
		variation.setNumberOfRuns(4);
		FreeformParamValue value = new FreeformParamValue(variation, rate);
		value.setExpression(new CodeValue("new double[] { 0.5, 2, 8, 32 }[getCurrentIteration() - 1]"));
		variation.getFreeformParamValues().setParameterValue(rate, value);
		FreeformParamValue fixed = new FreeformParamValue(variation, scale);
		fixed.setExpression(new CodeValue("1"));
		variation.getFreeformParamValues().setParameterValue(scale, fixed);
		assertEquals(List.of("0.50 5.00 1", "2.00 20.00 1", "8.00 80.00 1", "32.00 320.00 1"), runs(variation, 4));
	}

	/** Five fixed replications of each of the range's three values. */
	@Test
	void fiveFixedReplicationsRunFivePerValue() throws Exception {
		ParamVariationExperiment variation = variation();
		range(variation);
		ReplicationProperties replications = variation.getReplicationProperties();
		replications.setUseReplication(true);
		replications.setFixedReplicationsNumber(true);
		replications.setReplicationPerIteration(5);
		List<String> expected = new ArrayList<>();
		for (String value : List.of("0.10 10.00 ", "0.20 20.00 ", "0.30 30.00 ")) {
			for (int replication = 1; replication <= 5; replication++) {
				expected.add(value + replication);
			}
		}
		assertEquals(expected, runs(variation, 3));
	}

	/**
	 * Replications from 2 to 10 at 95 % confidence on the replication's number (1, 2, 3 ...): the
	 * engine ends an iteration after the fifth, the first whose value lies beyond the interval's
	 * half-width from the mean (after the third at 80 %).
	 */
	@Test
	void variableReplicationsRunUntilTheirConfidenceOnTheGivenValue() throws Exception {
		ParamVariationExperiment variation = variation();
		RangeVariationParamValue fixed = new RangeVariationParamValue(variation, rate);
		fixed.setExpression(new CodeValue("0.1"));
		variation.getRangeVariationParamValues().setParameterValue(rate, fixed);
		ReplicationProperties replications = variation.getReplicationProperties();
		replications.setUseReplication(true);
		replications.setFixedReplicationsNumber(false);
		replications.setMinimumReplication(2);
		replications.setMaximumReplication(10);
		replications.setConfidenceLevel(ReplicationConfidenceLevelEnum.LEVEL_95);
		replications.setErrorPercent(0.01);
		variation.getReplicationProperties().setExpressionForConfidenceComputation("getCurrentReplication()");
		assertEquals(5, runs(variation, 1).size());
		replications.setConfidenceLevel(ReplicationConfidenceLevelEnum.LEVEL_80);
		assertEquals(3, runs(variation, 1).size());
	}

	/** An optimization of 4 iterations with 3 fixed replications runs each of its solutions 3 times. */
	@Test
	void anOptimizationWithFixedReplicationsRunsThemForEachSolution() throws Exception {
		OptimizationExperiment optimization = new OptimizationExperiment("Optimization");
		optimization.setActiveObjectClass(main);
		optimization.setOptimizationEngine(OptimizationEngineEnum.OPTQUEST);
		optimization.setAllowParallelEvaluations(false);
		optimization.setObjectiveFunctionCode("root.total");
		OptimizationExperimentParamValue value = new OptimizationExperimentParamValue(rate);
		value.setType(OptimizationParamTypeEnum.CONTINUOUS);
		value.setMin(new CodeValue("0"));
		value.setMax(new CodeValue("1"));
		optimization.getParameterValuesStore().setParameterValue(rate, value);
		optimization.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_AT_TIME);
		optimization.getModelTimeProperties().setFinalTime(10);
		optimization.getModelTimeProperties().setIterationCount(4);
		optimization.getReplicationProperties().setUseReplication(true);
		optimization.getReplicationProperties().setReplicationPerIteration(3);
		optimization.setAdditionalCode(RUNS);
		model.addModelElement(optimization);
		OptimizationExperimentGenerator generator = new OptimizationExperimentGenerator();
		generator.setGenerationMode(GenerationMode.MODE_BUILD);
		List<String> runs = run(generator.generate(optimization, new ArrayList<>(), 0, GeneratedModel.context()), "Optimization", 1, 4);
		assertEquals(12, runs.size());
		for (int i = 0; i < 12; i++) {
			// the rate of each run, the same in the 3 replications of a solution
			assertEquals(runs.get(i / 3 * 3).split(" ")[0], runs.get(i).split(" ")[0], runs.toString());
		}
	}

	private Parameter parameter(String name) {
		Parameter parameter = new Parameter(name);
		parameter.setType("double");
		main.addModelElement(parameter);
		return parameter;
	}

	/** A parameter variation of Main, whose runs stop at 10. */
	private ParamVariationExperiment variation() {
		ParamVariationExperiment variation = new ParamVariationExperiment("Variation");
		variation.setActiveObjectClass(main);
		variation.setAllowParallelEvaluations(false);
		variation.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_AT_TIME);
		variation.getModelTimeProperties().setFinalTime(10);
		variation.setAdditionalCode(RUNS);
		model.addModelElement(variation);
		return variation;
	}

	/** rate varied from 0.1 to 0.3 by 0.1, scale fixed at 10. */
	private void range(ParamVariationExperiment variation) {
		RangeVariationParamValue range = new RangeVariationParamValue(variation, rate);
		range.setType(RangeVariationParamTypeEnum.RANGE);
		range.setFrom(new CodeValue("0.1"));
		range.setTo(new CodeValue("0.3"));
		range.setStep(new CodeValue("0.1"));
		variation.getRangeVariationParamValues().setParameterValue(rate, range);
		RangeVariationParamValue fixed = new RangeVariationParamValue(variation, scale);
		fixed.setExpression(new CodeValue("10"));
		variation.getRangeVariationParamValues().setParameterValue(scale, fixed);
	}

	/**
	 * Generates the variation, runs it to its end and returns its runs, each its rate, total and
	 * replication, after checking its number of iterations.
	 */
	private List<String> runs(ParamVariationExperiment variation, int iterations) throws Exception {
		nc generator = new nc();
		generator.setGenerationMode(GenerationMode.MODE_BUILD);
		return run(generator.j(variation, new ArrayList<>(), GeneratedModel.context()), variation.getName(), 8, iterations);
	}

	/**
	 * Compiles the model with the experiment's source, runs the experiment as one of the given
	 * kind to its end and returns its runs, after checking its number of iterations.
	 */
	@SuppressWarnings("unchecked")
	private List<String> run(String code, String name, int kind, int iterations) throws Exception {
		Class<?> compiled = GeneratedModel.compile(dir, model, name, code);
		try (URLClassLoader loader = (URLClassLoader) compiled.getClassLoader()) {
			com.miremex.engine.ExperimentMultipleRuns<?> experiment = (com.miremex.engine.ExperimentMultipleRuns<?>) GeneratedModel
					.start(compiled, kind);
			experiment.run();
			for (int i = 0; i < 600 && experiment.getState() != Experiment.State.FINISHED
					&& experiment.getState() != Experiment.State.ERROR; i++) {
				Thread.sleep(50);
			}
			assertSame(Experiment.State.FINISHED, experiment.getState());
			assertEquals(iterations, experiment.getNumberOfCompletedIterations());
			return (List<String>) get(experiment, "runs");
		}
	}
}
