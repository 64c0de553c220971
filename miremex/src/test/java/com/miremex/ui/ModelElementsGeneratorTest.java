/*
 * Builds small models in the object model, generates them as a build does, compiles them into a
 * temporary directory and runs them, then checks fields of the root agent or of the experiment
 * against figures worked out by hand. Simulation tests go through run, which adds a
 * SimulationExperiment, and optimization tests through optimize. Both call load, which calls
 * compile and then GeneratedModel.start, and then poll the experiment's state until it ends.
 * compile keeps the class loader of the latest compiled class in a field, and closeLoader closes
 * it after each test.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static com.miremex.ui.GeneratedModel.block;
import static com.miremex.ui.GeneratedModel.connect;
import static com.miremex.ui.GeneratedModel.context;
import static com.miremex.ui.GeneratedModel.embed;
import static com.miremex.ui.GeneratedModel.library;
import static com.miremex.ui.GeneratedModel.parameter;
import static com.miremex.ui.GeneratedModel.value;

import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.IModelGenerationContext;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Experiment;
import com.miremex.engine.database.TableDataImporter;
import com.miremex.engine.ExperimentOptimization;
import com.miremex.engine.optimization.IVariable;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Queue;
import com.miremex.libraries.processmodeling.ResourcePool;
import com.miremex.libraries.processmodeling.Seize;
import com.miremex.libraries.processmodeling.Sink;
import com.miremex.libraries.processmodeling.Source;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.ImportSettings;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.experiment.ExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.optimization.Constraint;
import com.miremex.objectmodel.elements.experiment.optimization.ConstraintTypeEnum;
import com.miremex.objectmodel.elements.experiment.optimization.ObjectiveEnum;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationEngineEnum;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;
import com.miremex.objectmodel.elements.experiment.optimization.Requirement;
import com.miremex.objectmodel.elements.experiment.optimization.RequirementTypeEnum;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectInitializationType;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum;
import com.miremex.objectmodel.elements.graphical.event.EventTriggerTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.EquationStyleEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.units.TimeUnits;

import com.miremex.engine.database.ModelDBConfiguration;
import com.miremex.objectmodel.elements.database.DatabaseQueryCondition;
import com.miremex.objectmodel.elements.database.DatabaseQueryConditionOperator;
import com.miremex.objectmodel.elements.database.DatabaseTableQuery;
import com.miremex.objectmodel.elements.graphical.InitializationDatabaseType;
import com.miremex.objectmodel.elements.graphical.StatisticsItem;
import com.miremex.objectmodel.elements.graphical.StatisticsTypeEnum;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.references.ItemReference;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.ToolProvider;

import org.javatuples.Pair;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Models built in the object model, generated as a build generates them, compiled against the
 * engine and its libraries and run behind the licence check (experiment kind 8, as
 * {@link AgentTypeGeneratorTest} runs them) to figures computed by hand.
 */
class ModelElementsGeneratorTest {

	@TempDir
	Path tempDir;

	/**
	 * Set by compile to the loader of the latest compiled class, replacing any earlier one; it
	 * stays null in a test that compiles nothing, and closeLoader checks for that.
	 */
	private URLClassLoader loader;

	@Test
	void aStockFedAndDrainedByFlowsFollowsItsClosedForm() throws Exception {
		Model model = new Model("Town");
		model.setJavaPackageName("town");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		StockVariable pop = new StockVariable();
		pop.setName("pop");
		pop.setInitialValue("100");
		// the classic style: the stock's equation is its inflows less its outflows
		pop.setEquationStyle(EquationStyleEnum.classic);
		main.addModelElement(pop);
		// A flow from no stock into pop, so it adds to pop; deaths below is the reverse, from pop
		// to no stock, so it subtracts from pop.
		Flow births = Flow.createInstance(null, pop);
		births.setName("births");
		// reads a dynamic variable declared after it
		births.setFormula("birthRate * pop");
		main.addModelElement(births);
		Flow deaths = Flow.createInstance(pop, null);
		deaths.setName("deaths");
		deaths.setFormula("0.05 * pop");
		main.addModelElement(deaths);
		AuxVariable birthRate = new AuxVariable();
		birthRate.setName("birthRate");
		birthRate.setFormula("0.1");
		main.addModelElement(birthRate);

		// Worked through: the net rate is 0.1 - 0.05 = 0.05, so over 10 s pop grows to 100 e^0.5,
		// about 164.87, and births, 0.1 × pop, is about 16.49 at the end.
		Object root = run(model, main, 10);
		// d pop/dt = (0.1 - 0.05) pop from 100: pop(10) = 100 e^0.5
		double expected = 100 * Math.exp(0.5);
		assertEquals(expected, root.getClass().getField("pop").getDouble(root), 1e-6);
		assertEquals(0.1 * expected, root.getClass().getField("births").getDouble(root), 1e-6);
	}

	@Test
	void aPopulationAndAnEmbeddedAgentRunInsideTheRootWithTheirParameterValues() throws Exception {
		Model model = new Model("Town");
		model.setJavaPackageName("town");
		ActiveObjectClass person = new ActiveObjectClass("Person");
		model.addModelElement(person);
		Parameter age = new Parameter("age");
		age.setType("double");
		person.addModelElement(age);
		PlainVariable birthdays = new PlainVariable("birthdays");
		birthdays.setType("int");
		person.addModelElement(birthdays);
		Event birthday = new Event();
		birthday.setName("birthday");
		birthday.setTriggerType(EventTriggerTypeEnum.timeout);
		birthday.setMode(EventTimeoutModeEnum.cyclic);
		birthday.getTimeoutEventProperties().setOccurrenceTimeCode(new CodeUnitValue<>("1", TimeUnits.SECOND));
		birthday.getTimeoutEventProperties().setRecurrenceCode(new CodeUnitValue<>("1", TimeUnits.SECOND));
		birthday.setAction("birthdays++;");
		person.addModelElement(birthday);
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		EmbeddedObject people = new EmbeddedObject("people", person);
		people.setReplicatedFlag(true);
		people.setInitializationType(EmbeddedObjectInitializationType.SPECIFIED_NUMBER);
		// SPECIFIED_NUMBER with the replication code 3 creates three agents at startup; index is
		// 0, 1 and 2 for them, so their ages are 20, 30 and 40.
		people.setReplicationCode(new CodeValue("3"));
		people.addModelElement(value(age, "20 + index * 10"));
		main.addModelElement(people);
		EmbeddedObject mayor = new EmbeddedObject("mayor", person);
		mayor.addModelElement(value(age, "70"));
		main.addModelElement(mayor);
		// one more, added at run time
		main.setStartupCode("add_people();");

		Object root = run(model, main, 10);
		AgentList<?> population = (AgentList<?>) root.getClass().getField("people").get(root);
		assertEquals(4, population.size());
		// people[3] is the agent added by add_people at startup, and it is expected to have age
		// 50. So the age expression is evaluated with index 3 for it too, and not only for the
		// three agents created first.
		for (int i = 0; i < 4; i++) {
			Agent agent = population.get(i);
			assertEquals(20 + i * 10, agent.getClass().getField("age").getDouble(agent), "the age of people[" + i + "]");
			// each agent's own event ran every second from 1 to 10
			assertEquals(10, agent.getClass().getField("birthdays").getInt(agent));
		}
		// Not replicated, so the field holds one agent and not a list, and the agent's name is
		// that of the EmbeddedObject.
		Agent embedded = (Agent) root.getClass().getField("mayor").get(root);
		assertEquals(70, embedded.getClass().getField("age").getDouble(embedded));
		assertEquals(10, embedded.getClass().getField("birthdays").getInt(embedded));
		assertEquals("mayor", embedded.getName());
	}

	/**
	 * A population's statistics are methods of its list, each over the agents ({@code item}) that
	 * meet its condition: ages 20, 30, 40 and 50.
	 */
	@Test
	void aPopulationsStatisticsCountSumAverageAndTheLeastAndGreatestOfItsAgents() throws Exception {
		Model model = new Model("Town");
		model.setJavaPackageName("town");
		ActiveObjectClass person = new ActiveObjectClass("Person");
		model.addModelElement(person);
		Parameter age = new Parameter("age");
		age.setType("double");
		person.addModelElement(age);
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		EmbeddedObject people = new EmbeddedObject("people", person);
		people.setReplicatedFlag(true);
		people.setInitializationType(EmbeddedObjectInitializationType.SPECIFIED_NUMBER);
		people.setReplicationCode(new CodeValue("4"));
		people.addModelElement(value(age, "20 + index * 10"));
		// Each row is name, type, condition and expression. A null condition takes every agent.
		// count has no expression, because it only counts the agents that meet its condition.
		String[][] statistics = { { "older", "count", "item.age > 25", null }, { "total", "sum", null, "item.age" },
				{ "young", "average", "item.age < 40", "item.age" }, { "youngest", "min", null, "item.age" }, { "none", "max", "item.age > 100", "item.age" } };
		for (String[] s : statistics) {
			StatisticsItem item = new StatisticsItem();
			item.setName(s[0]);
			item.setType(StatisticsTypeEnum.valueOf(s[1]));
			item.setCondition(s[2]);
			item.setExpression(s[3]);
			people.addStatisticsItem(item);
		}
		main.addModelElement(people);

		Object root = run(model, main, 1);
		Object population = root.getClass().getField("people").get(root);
		List<Object> values = new ArrayList<>();
		for (String[] s : statistics)
			values.add(population.getClass().getMethod(s[0]).invoke(population));
		// For the ages 20, 30, 40 and 50: older counts 30, 40 and 50, which is 3, returned as an
		// int and so boxed as an Integer. total is 140.0. young averages 20 and 30, which is 25.0.
		// youngest is 20.0. none matches no agent and gives 0.0.
		assertEquals(List.of(3, 140.0, 25.0, 20.0, 0.0), values);
	}

	@Test
	void aSourceQueueDelaySinkFlowchartOfLibraryBlocksCountsItsAgents() throws Exception {
		Library library = library(Source.class, "ProcessModelingLibrary.jar");
		ActiveObjectClass source = block(library, "Source");
		Parameter arrivalType = parameter(source, "arrivalType");
		Parameter interarrivalTime = parameter(source, "interarrivalTime");
		ActiveObjectClass queue = block(library, "Queue");
		ActiveObjectClass delay = block(library, "Delay");
		Parameter delayTime = parameter(delay, "delayTime");
		Parameter capacity = parameter(delay, "capacity");
		ActiveObjectClass sink = block(library, "Sink");
		Parameter onEnter = parameter(sink, "onEnter");

		Model model = new Model("Shop");
		model.setJavaPackageName("shop");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		PlainVariable served = new PlainVariable("served");
		served.setType("int");
		main.addModelElement(served);
		EmbeddedObject arrivals = embed(main, "arrivals", source);
		arrivals.addModelElement(value(arrivalType, new CodeValue("self.INTERARRIVAL_TIME")));
		// half a minute, in the seconds of the model
		arrivals.addModelElement(value(interarrivalTime, new CodeUnitValue<>("0.5", TimeUnits.MINUTE)));
		EmbeddedObject line = embed(main, "line", queue);
		EmbeddedObject service = embed(main, "service", delay);
		// The expression is evaluated for each agent. The counts asserted below hold only if it
		// gives 100, that is, only if agent is set when the delay is computed.
		service.addModelElement(value(delayTime, new CodeValue("agent != null ? 100 : 0")));
		service.addModelElement(value(capacity, new CodeValue("2")));
		EmbeddedObject exit = embed(main, "exit", sink);
		exit.addModelElement(value(onEnter, new CodeValue("served++;")));
		// This form of connect takes each block's type as well as its embedded object. The library
		// tests use a shorter form.
		connect(main, arrivals, source, "out", line, queue, "in");
		connect(main, line, queue, "out", service, delay, "in");
		connect(main, service, delay, "out", exit, sink, "in");

		Object root = run(model, main, 400);
		// arrivals at 30, 60 ... 390; two served at once for 100 s: done at 130, 160, 230, 260, 330, 360
		assertEquals(13L, ((Source<?>) root.getClass().getField("arrivals").get(root)).count());
		// With two at a time for 100 s, services start at 30, 60, 130, 160, 230, 260, 330 and 360.
		// The first six of them end by 400, and the last two are still in progress.
		assertEquals(6L, ((Sink<?>) root.getClass().getField("exit").get(root)).count());
		assertEquals(6, root.getClass().getField("served").getInt(root));
		// the agents of 210 and 240 in service, those of 270 ... 390 waiting
		assertEquals(2, ((Delay<?>) root.getClass().getField("service").get(root)).size());
		assertEquals(5, ((Queue<?>) root.getClass().getField("line").get(root)).size());
	}

	/**
	 * A Source whose first arrival is at 2 minutes, a static parameter, in a model in seconds: its
	 * agents arrive at 120, 150 and 180 s (at 2, 32 ... 182 s were the value taken as seconds).
	 */
	@Test
	void aStaticParameterInMinutesIsTakenInTheSecondsOfTheModel() throws Exception {
		Library library = library(Source.class, "ProcessModelingLibrary.jar");
		ActiveObjectClass source = block(library, "Source");
		Model model = new Model("Shop");
		model.setJavaPackageName("shop");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		EmbeddedObject arrivals = embed(main, "arrivals", source);
		arrivals.addModelElement(value(parameter(source, "arrivalType"), new CodeValue("self.INTERARRIVAL_TIME")));
		arrivals.addModelElement(value(parameter(source, "interarrivalTime"), new CodeUnitValue<>("0.5", TimeUnits.MINUTE)));
		arrivals.addModelElement(value(parameter(source, "firstArrivalMode"), new CodeValue("self.AT_TIME")));
		arrivals.addModelElement(value(parameter(source, "firstArrivalTime"), new CodeUnitValue<>("2", TimeUnits.MINUTE)));
		EmbeddedObject exit = embed(main, "exit", block(library, "Sink"));
		connect(main, arrivals, source, "out", exit, block(library, "Sink"), "in");

		// Stopping at 200 s lets in 120, 150 and 180 but not 210. If minutes were taken as
		// seconds, the arrivals at 2, 32, 62, 92, 122, 152 and 182 would make 7.
		Object root = run(model, main, 200);
		assertEquals(3L, ((Sink<?>) root.getClass().getField("exit").get(root)).count());
	}

	/**
	 * A service flowchart of the library's blocks: agents seize a unit of a resource pool, are
	 * delayed and release it; the parameters that name the library's types (the Seize's pool) are
	 * written with their full names, as the generated model imports only the engine's packages.
	 */
	@Test
	void aSeizeDelayReleaseFlowchartServesAgentsWithTheUnitsOfAPool() throws Exception {
		Library library = library(Source.class, "ProcessModelingLibrary.jar");
		ActiveObjectClass source = block(library, "Source");
		ActiveObjectClass seize = block(library, "Seize");
		ActiveObjectClass delay = block(library, "Delay");
		ActiveObjectClass release = block(library, "Release");
		ActiveObjectClass sink = block(library, "Sink");
		ActiveObjectClass pool = block(library, "ResourcePool");

		Model model = new Model("Bank");
		model.setJavaPackageName("bank");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		EmbeddedObject arrivals = embed(main, "arrivals", source);
		arrivals.addModelElement(value(parameter(source, "arrivalType"), "self.INTERARRIVAL_TIME"));
		arrivals.addModelElement(value(parameter(source, "interarrivalTime"), new CodeUnitValue<>("30", TimeUnits.SECOND)));
		EmbeddedObject tellers = embed(main, "tellers", pool);
		tellers.addModelElement(value(parameter(pool, "capacity"), "2"));
		EmbeddedObject wait = embed(main, "wait", seize);
		wait.addModelElement(value(parameter(seize, "seizeFromOnePool"), "true"));
		// The value is the Java name of the pool embedded in the same agent, so it resolves to
		// that field of Main in the generated code.
		wait.addModelElement(value(parameter(seize, "resourcePool"), "tellers"));
		EmbeddedObject service = embed(main, "service", delay);
		service.addModelElement(value(parameter(delay, "delayTime"), new CodeUnitValue<>("100", TimeUnits.SECOND)));
		// With maximum capacity the Delay does not hold agents back. The two units of the pool are
		// then the only limit, and the asserted sizes depend on that: 2 in service and 5 waiting.
		service.addModelElement(value(parameter(delay, "maximumCapacity"), "true"));
		EmbeddedObject done = embed(main, "done", release);
		EmbeddedObject exit = embed(main, "exit", sink);
		connect(main, arrivals, source, "out", wait, seize, "in");
		connect(main, wait, seize, "out", service, delay, "in");
		connect(main, service, delay, "out", done, release, "in");
		connect(main, done, release, "out", exit, sink, "in");

		Object root = run(model, main, 400);
		// arrivals at 30, 60 ... 390; the two tellers free at 130, 160, 230, 260, 330, 360
		assertEquals(6L, ((Sink<?>) root.getClass().getField("exit").get(root)).count());
		assertEquals(2, ((Delay<?>) root.getClass().getField("service").get(root)).size());
		// No Queue block comes before the Seize, so the five that cannot get a teller wait in the
		// Seize's own queue.
		assertEquals(5, ((Seize<?>) root.getClass().getField("wait").get(root)).queueSize());
		// Both units are held by the agents of 210 and 240, which are still being served at 400.
		assertEquals(2, ((ResourcePool<?>) root.getClass().getField("tellers").get(root)).busy());
	}

	@Test
	void anOptimizationFindsTheMinimumOfTheObjective() throws Exception {
		ExperimentOptimization<?> experiment = optimize(plantOptimization());
		// (x - 3)^2 + (n - 7)^2 + 1.5 is least at x = 3, n = 7
		IVariable bestX = (IVariable) experiment.getClass().getField("_x_xjal").get(experiment);
		IVariable bestN = (IVariable) experiment.getClass().getField("_n_xjal").get(experiment);
		// x is continuous and is matched within 0.1. n is discrete with step 1 and must be exactly
		// 7. An objective tolerance of 0.01 lets x be up to 0.1 off, since 0.1 squared is 0.01.
		assertEquals(3, experiment.getBestParamValue(bestX), 0.1);
		assertEquals(7, experiment.getBestParamValue(bestN));
		assertEquals(1.5, experiment.getBestObjectiveValue(), 0.01);
	}

	/**
	 * The constraint x + n <= 8 on the parameters and the requirement x >= 2.5 on the run's root
	 * keep the optimizer from x = 3, n = 7 (and from x = 2, n = 6, the best the constraint alone
	 * allows): it finds x = 3, n = 5, where the objective is 5.5.
	 */
	@Test
	void aConstraintAndARequirementKeepTheOptimizationFromTheUnconstrainedBest() throws Exception {
		OptimizationExperiment optimization = plantOptimization();
		// The constraint is written over the parameter names, and the requirement over root, the
		// model after its run.
		optimization.setConstraints(List.of(new Constraint(optimization, true, "x + n", ConstraintTypeEnum.LESS_OR_EQUAL, 8)));
		optimization.setRequirements(List.of(new Requirement(optimization, true, "root.x", RequirementTypeEnum.MORE_OR_EQUAL, 2.5)));
		ExperimentOptimization<?> experiment = optimize(optimization);
		IVariable bestX = (IVariable) experiment.getClass().getField("_x_xjal").get(experiment);
		IVariable bestN = (IVariable) experiment.getClass().getField("_n_xjal").get(experiment);
		assertEquals(3, experiment.getBestParamValue(bestX), 0.1);
		assertEquals(5, experiment.getBestParamValue(bestN));
		// Worked check: with n an integer, n = 6 forces x ≤ 2, which breaks x ≥ 2.5. n = 5 allows
		// x up to 3, giving 0 + 4 + 1.5 = 5.5, and n = 4 gives at best 9 + 1.5. The tolerance of
		// 0.2 allows x down to about 2.55.
		assertEquals(5.5, experiment.getBestObjectiveValue(), 0.2);
	}

	/** (x - 3)^2 + (n - 7)^2 + offset minimized over x in [0, 10] and n in 0 ... 20, offset 1.5. */
	private static OptimizationExperiment plantOptimization() {
		Model model = new Model("Plant");
		model.setJavaPackageName("plant");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		Parameter x = new Parameter("x");
		x.setType("double");
		main.addModelElement(x);
		Parameter n = new Parameter("n");
		n.setType("int");
		main.addModelElement(n);
		Parameter offset = new Parameter("offset");
		offset.setType("double");
		main.addModelElement(offset);
		OptimizationExperiment optimization = new OptimizationExperiment("Optimization");
		optimization.setActiveObjectClass(main);
		optimization.setOptimizationEngine(OptimizationEngineEnum.OPTQUEST);
		// Evaluations run one at a time. Each iteration is a run of Main that stops at time 1, and
		// the objective reads the root's parameters afterwards.
		optimization.setAllowParallelEvaluations(false);
		optimization.setObjective(ObjectiveEnum.MINIMIZE);
		optimization.setObjectiveFunctionCode("(root.x - 3) * (root.x - 3) + (root.n - 7) * (root.n - 7) + root.offset");
		OptimizationExperimentParamValue xRange = new OptimizationExperimentParamValue(x);
		xRange.setType(OptimizationParamTypeEnum.CONTINUOUS);
		xRange.setMin(new CodeValue("0"));
		xRange.setMax(new CodeValue("10"));
		OptimizationExperimentParamValue nRange = new OptimizationExperimentParamValue(n);
		nRange.setType(OptimizationParamTypeEnum.DISCRETE);
		nRange.setMin(new CodeValue("0"));
		nRange.setMax(new CodeValue("20"));
		// Steps of 1 from 0 to 20 give n 21 possible values.
		nRange.setStep(new CodeValue("1"));
		OptimizationExperimentParamValue fixed = new OptimizationExperimentParamValue(offset);
		fixed.setValue(new CodeValue("1.5"));
		for (OptimizationExperimentParamValue value : List.of(xRange, nRange, fixed)) {
			// Each range or fixed value is stored against its parameter. offset gets the fixed 1.5
			// and is not searched, so it only shifts the objective.
			optimization.getParameterValuesStore().setParameterValue(value.getParameter(), value);
		}
		optimization.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_AT_TIME);
		optimization.getModelTimeProperties().setFinalTime(1);
		// optimize asserts that exactly this many iterations complete.
		optimization.getModelTimeProperties().setIterationCount(300);
		model.addModelElement(optimization);
		return optimization;
	}

	/**
	 * Generates and runs the optimization, 300 iterations by the OptQuest stand-in, started as the
	 * program starts it.
	 */
	private ExperimentOptimization<?> optimize(OptimizationExperiment optimization) throws Exception {
		Model model = optimization.getModel();
		OptimizationExperimentGenerator generator = new OptimizationExperimentGenerator();
		generator.setGenerationMode(GenerationMode.MODE_BUILD);

		ExperimentOptimization<?> experiment = (ExperimentOptimization<?>) load(model, "Optimization",
				generator.generate(optimization, new ArrayList<>(), 0, context()), 1);
		// run returns before the optimization is done. So the state is polled every 50 ms up to
		// 1200 times, a minute at most, and the loop also stops on ERROR so that the assertion
		// below reports it at once.
		experiment.run();
		for (int i = 0; i < 1200 && experiment.getState() != Experiment.State.FINISHED
				&& experiment.getState() != Experiment.State.ERROR; i++) {
			Thread.sleep(50);
		}
		assertSame(Experiment.State.FINISHED, experiment.getState());
		// An optimization that finished with fewer iterations than the 300 set fails here, even if
		// its best values look right.
		assertEquals(300, experiment.getNumberOfCompletedIterations());
		return experiment;
	}

	/**
	 * A population read from the rows of a table of the model's database whose AGE is at least
	 * 18: Ann, one agent of 30, and Bob, two of 40 (his KIDS); Cid, 12, is left out.
	 */
	@Test
	void aPopulationIsReadFromATableOfTheModelsDatabase() throws Exception {
		// An in-memory HSQLDB database. It is kept alive by this open connection for the whole try
		// block, so the model reaches the same tables through the same URL.
		try (Connection town = DriverManager.getConnection("jdbc:hsqldb:mem:town", "SA", "");
				Statement statement = town.createStatement()) {
			statement.execute("CREATE TABLE PEOPLE (NAME VARCHAR(20), AGE INT, KIDS INT)");
			statement.execute("INSERT INTO PEOPLE VALUES ('Ann', 30, 1), ('Bob', 40, 2), ('Cid', 12, 1)");
			Model model = new Model("Town");
			model.setJavaPackageName("town");
			ActiveObjectClass main = new ActiveObjectClass("Main");
			model.addModelElement(main);
			ActiveObjectClass person = new ActiveObjectClass("Person");
			model.addModelElement(person);
			GeneratedModel.parameter(person, "name", "String", ModificatorEnum.STATIC);
			GeneratedModel.parameter(person, "age", "int", ModificatorEnum.STATIC);
			EmbeddedObject people = embed(main, "people", person);
			people.setReplicatedFlag(true);
			people.setInitializationType(EmbeddedObjectInitializationType.LOAD_FROM_DATABASE);
			// Each row gives as many agents as its value in the quantity column set below: KIDS 1
			// for Ann and 2 for Bob.
			people.setInitializationDatabaseType(InitializationDatabaseType.MULTIPLE_AGENTS_PER_RECORD);
			DatabaseTableQuery adults = new DatabaseTableQuery();
			// References name the model's package, then a table or agent type, then a column or
			// parameter.
			adults.setTableReference(new ClassReference<>("town", "PEOPLE"));
			DatabaseQueryCondition grownUp = new DatabaseQueryCondition();
			grownUp.setColumnReference(new ItemReference<>("town", "PEOPLE", "AGE"));
			grownUp.setOperator(DatabaseQueryConditionOperator.GREATER_OR_EQUAL);
			grownUp.setValue(new CodeValue("18"));
			adults.getConditions().add(grownUp);
			people.setInitializationDatabaseTableQuery(adults);
			// Mapped by name: Person.name from NAME and Person.age from AGE. The generated code
			// sets both on each agent it creates for a row.
			people.setQuantityColumn(new ItemReference<>("town", "PEOPLE", "KIDS"));
			people.setMappingParameterToDatabaseColumn(List.of(
					new Pair<>(new ItemReference<>("town", "Person", "name"), new ItemReference<>("town", "PEOPLE", "NAME")),
					new Pair<>(new ItemReference<>("town", "Person", "age"), new ItemReference<>("town", "PEOPLE", "AGE"))));
			PlainVariable census = new PlainVariable("census");
			census.setType("String");
			census.setInitialValue(new CodeValue("\"\""));
			main.addModelElement(census);
			// The expected census needs the agents to be in the list in the order their rows were
			// read, with Bob's two agents next to each other.
			main.setStartupCode("for (Person p : people) census += p.name + p.age + \" \";");

			// the model's database is the table's, as the model's properties name it in a build
			Object root = run(model, main, 1, " engine.getModelDatabase().setConfiguration(new " + ModelDBConfiguration.class.getName()
					+ "(" + ModelDBConfiguration.class.getName() + ".DBType.HSQLDB_SERVER, \"jdbc:hsqldb:mem:town\", \"SA\", \"\"));");
			// The configuration is added to the before-run code, so it is in place when the
			// population is loaded at startup.
			assertEquals("Ann30 Bob40 Bob40 ", root.getClass().getField("census").get(root));
		}
	}

	/**
	 * A population of 10000 balls, each drawn from the rows of a table of the model's database by
	 * its WEIGHT: red 1, green 3, blue 6 give each colour its share of 0.1, 0.3 and 0.6, within
	 * 0.02 (four standard deviations of a share of 10000 draws, at most 0.005).
	 */
	@Test
	void aPopulationChosenByAWeightColumnHasEachRowsShareOfItsAgents() throws Exception {
		try (Connection urn = DriverManager.getConnection("jdbc:hsqldb:mem:urn", "SA", "");
				Statement statement = urn.createStatement()) {
			statement.execute("CREATE TABLE BALLS (COLOR VARCHAR(10), WEIGHT DOUBLE)");
			statement.execute("INSERT INTO BALLS VALUES ('red', 1), ('green', 3), ('blue', 6)");
			Model model = new Model("Urn");
			model.setJavaPackageName("urn");
			ActiveObjectClass main = new ActiveObjectClass("Main");
			model.addModelElement(main);
			ActiveObjectClass ball = new ActiveObjectClass("Ball");
			model.addModelElement(ball);
			GeneratedModel.parameter(ball, "color", "String", ModificatorEnum.STATIC);
			EmbeddedObject balls = embed(main, "balls", ball);
			balls.setReplicatedFlag(true);
			// 10000 fixes how many balls are drawn. WEIGHT, set as the quantity column, is the
			// weight a row is chosen by, not a number of agents.
			balls.setReplicationCode(new CodeValue("10000"));
			balls.setInitializationType(EmbeddedObjectInitializationType.LOAD_FROM_DATABASE);
			balls.setInitializationDatabaseType(InitializationDatabaseType.CHOOSE_RANDOMLY_BASED_ON_WEIGHT_COLUMN);
			DatabaseTableQuery all = new DatabaseTableQuery();
			all.setTableReference(new ClassReference<>("urn", "BALLS"));
			balls.setInitializationDatabaseTableQuery(all);
			balls.setQuantityColumn(new ItemReference<>("urn", "BALLS", "WEIGHT"));
			balls.setMappingParameterToDatabaseColumn(
					List.of(new Pair<>(new ItemReference<>("urn", "Ball", "color"), new ItemReference<>("urn", "BALLS", "COLOR"))));

			Object root = run(model, main, 1, " engine.getModelDatabase().setConfiguration(new " + ModelDBConfiguration.class.getName()
					+ "(" + ModelDBConfiguration.class.getName() + ".DBType.HSQLDB_SERVER, \"jdbc:hsqldb:mem:urn\", \"SA\", \"\"));");
			AgentList<?> drawn = (AgentList<?>) root.getClass().getField("balls").get(root);
			assertEquals(10000, drawn.size());
			Map<Object, Integer> counts = new HashMap<>();
			for (Agent a : drawn) {
				counts.merge(a.getClass().getField("color").get(a), 1, Integer::sum);
			}
			// Exactly three colours: with 10000 draws even red, about 1000 expected, is all but
			// sure to appear, and no other value can come from the table.
			assertEquals(3, counts.size(), counts.toString());
			// Each share is the colour's weight over the total 1 + 3 + 6 = 10.
			assertEquals(0.1, counts.get("red") / 10000.0, 0.02, counts.toString());
			assertEquals(0.3, counts.get("green") / 10000.0, 0.02, counts.toString());
			assertEquals(0.6, counts.get("blue") / 10000.0, 0.02, counts.toString());
		}
	}

	@Test
	void theDatabaseDescriptorImportsTheTablesSetToImportAtStartup() throws Exception {
		try (Connection supplier = DriverManager.getConnection("jdbc:hsqldb:mem:supplier", "SA", "");
				Connection shop = DriverManager.getConnection("jdbc:hsqldb:mem:shop", "SA", "");
				Statement external = supplier.createStatement(); Statement internal = shop.createStatement()) {
			external.execute("CREATE TABLE PRICES (ITEM VARCHAR(20), PRICE DOUBLE)");
			external.execute("INSERT INTO PRICES VALUES ('bolt', 0.5), ('nut', 0.2)");
			external.execute("CREATE TABLE STOCK (ITEM VARCHAR(20), UNITS INT)");
			external.execute("INSERT INTO STOCK VALUES ('bolt', 40)");
			// shop's PRICES starts with a row that the supplier does not have, so the assertion
			// below also shows that the import replaces rows and does not only add them.
			internal.execute("CREATE TABLE PRICES (ITEM VARCHAR(20), PRICE DOUBLE)");
			internal.execute("INSERT INTO PRICES VALUES ('old', 9)");
			internal.execute("CREATE TABLE STOCK (ITEM VARCHAR(20), UNITS INT)");

			Model model = new Model("Shop");
			model.setJavaPackageName("shop");
			Database source = new Database();
			source.setDatabaseType(DatabaseTypeEnum.OTHER);
			source.setJdbcDriverClassName("org.hsqldb.jdbc.JDBCDriver");
			source.setConnectionURL("jdbc:hsqldb:mem:supplier");
			source.setLogin("SA");
			source.setPassword("");
			// PRICES is set to import at startup and STOCK is not. Both tables already exist in
			// shop.
			model.getDatabase().setImportSettings(List.of(
					new ImportSettings(new ClassReference<>("shop", "PRICES"), source, "PRICES", true),
					// imported by hand only
					new ImportSettings(new ClassReference<>("shop", "STOCK"), source, "STOCK", false)));
			DatabaseDescriptorGenerator generator = new DatabaseDescriptorGenerator();
			generator.setGenerationMode(GenerationMode.MODE_BUILD);
			// The generated descriptor class is compiled, created with its no-argument constructor
			// and used as a TableDataImporter.
			TableDataImporter descriptor = (TableDataImporter) compile(model, "DBDescriptor",
					generator.generate(model.getDatabase(), new ArrayList<>(), context())).getConstructor().newInstance();
			// as the engine's model database calls it when the model starts
			descriptor.importTableDataOnStartup(() -> shop);

			ResultSet prices = internal.executeQuery("SELECT ITEM, PRICE FROM PRICES ORDER BY ITEM");
			List<String> rows = new ArrayList<>();
			while (prices.next()) {
				rows.add(prices.getString(1) + " " + prices.getDouble(2));
			}
			// Only the supplier's two rows are left. The old row is gone, so importing at startup
			// replaces the table's contents.
			assertEquals(List.of("bolt 0.5", "nut 0.2"), rows);
			ResultSet stock = internal.executeQuery("SELECT COUNT(*) FROM STOCK");
			stock.next();
			// STOCK stays empty even though the supplier has a bolt row, since its import is not
			// set for startup.
			assertEquals(0, stock.getInt(1));
		}
	}

	/**
	 * Generates the agent types and a simulation experiment of the given one that stops at the given
	 * time, compiles them and runs the experiment to its end.
	 *
	 * @return the root agent after the run
	 */
	private Object run(Model model, ActiveObjectClass rootType, double stopTime) throws Exception {
		// An empty setup leaves only the solver line in the before-run code.
		return run(model, rootType, stopTime, "");
	}

	/**
	 * Generates and runs the model as {@link #run(Model, ActiveObjectClass, double)} does, the
	 * engine set up by the given code too.
	 */
	private Object run(Model model, ActiveObjectClass rootType, double stopTime, String engineSetup) throws Exception {
		SimulationExperiment simulation = new SimulationExperiment("Simulation");
		simulation.setActiveObjectClass(rootType);
		ExperimentModelTimeProperties time = (ExperimentModelTimeProperties) simulation.getModelTimeProperties();
		time.setStopOption(StopOptionsEnum.STOP_AT_TIME);
		time.setFinalTime(stopTime);
		// Chooses the RK4 ODE solver before each run. Any engine setup is appended after it, so
		// that setup runs before the model starts and its startup code runs.
		simulation.setBeforeEachExperimentRunCode("engine.setSolverODE(Engine.SOLVER_ODE_RK4);" + engineSetup);
		model.addModelElement(simulation);
		SimulationExperimentGenerator generator = new SimulationExperimentGenerator();
		generator.setGenerationMode(GenerationMode.MODE_BUILD);
		// Started as kind 8, the kind that AgentTypeGeneratorTest also uses.
		Experiment<?> experiment = load(model, "Simulation", generator.generate(simulation, new ArrayList<>(), context()), 8);
		experiment.run();
		Engine engine = experiment.getEngine();
		// The experiment runs apart from this thread, so its state is polled every 50 ms up to 400
		// times, 20 s at most. FINISHED or ERROR ends the wait, and the assertion below fails on
		// an error or on a run still going.
		for (int i = 0; i < 400 && engine.getState() != Engine.FINISHED && engine.getState() != Engine.ERROR; i++) {
			Thread.sleep(50);
		}
		assertSame(Engine.FINISHED, engine.getState());
		// A run that ended anywhere but at the stop time fails here, so every test's figures are
		// known to be taken at that time.
		assertEquals(stopTime, engine.time(), "the run stops at the experiment's stop time");
		// The root agent's class is generated, so the tests read its fields by reflection.
		return engine.getRoot();
	}

	/**
	 * Generates the agent types of the model, compiles them with the experiment's source and makes
	 * the experiment, to run behind the licence check as an experiment of the given kind
	 * ({@link GeneratedModel#start}).
	 */
	private Experiment<?> load(Model model, String experimentName, String experimentCode, int kindOfStart) throws Exception {
		return GeneratedModel.start(compile(model, experimentName, experimentCode), kindOfStart);
	}

	/**
	 * Generates the agent types of the model and compiles them with the source of the given class
	 * against the engine.
	 *
	 * @return the class
	 */
	private Class<?> compile(Model model, String className, String code) throws Exception {
		Class<?> compiled = GeneratedModel.compile(tempDir, model, className, code);
		// The loader is kept so that closeLoader can close it after the test; each compile
		// replaces the loader kept before.
		loader = (URLClassLoader) compiled.getClassLoader();
		return compiled;
	}

	@AfterEach
	void closeLoader() throws Exception {
		// Null when the test compiled nothing.
		if (loader != null) {
			loader.close();
		}
	}
}
