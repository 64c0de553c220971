/*
 * Builds one agent type in memory with a random parameter, three auxiliary variables, a stock, a
 * cyclic event and an action chart, and runs AgentTypeGenerator and SimulationExperimentGenerator
 * over it in build mode, both given the same SDVariablesPreprocessor result. It first checks the
 * generated agent text: the class header, the order of the equations, the action chart's body and
 * where one formula's code was recorded. It then writes both sources into a temporary package
 * directory, compiles them with the platform's Java compiler and loads the experiment through a
 * class loader over that directory. Finally it runs the experiment to its stop time and checks the
 * stock, the total and the event count.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.engine.Engine;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.ExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.Return;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum;
import com.miremex.objectmodel.elements.graphical.event.EventTriggerTypeEnum;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Java source that a build generates for an agent type and its simulation experiment, which
 * compiles against the engine and runs.
 */
class AgentTypeGeneratorTest {

	@Test
	void anAgentTypeBecomesAnAgentClassWithItsCodeAtRecordedPlacesAndItsEquationsForTheEngine(@TempDir Path tempDir)
			throws Exception {
		Model model = new Model("Shop");
		model.setJavaPackageName("shop");
		ActiveObjectClass truck = new ActiveObjectClass("Truck");
		model.addModelElement(truck);
		Parameter speed = new Parameter("speed");
		speed.setType("double");
		speed.setDefaultValue(new CodeValue("uniform(1, 2)"));
		// The parameter is drawn at random between 1 and 2, so the run cannot check total against
		// a fixed number; it reads speed back from the root agent instead.
		truck.addModelElement(speed);
		// declared in the opposite order of what each formula needs
		AuxVariable total = aux(truck, "total", "price * speed");
		// With base = 2, price works out to 3, so total must end as 3 * speed, which is the
		// relation checked after the run.
		aux(truck, "price", "base + 1");
		aux(truck, "base", "2");
		StockVariable stock = new StockVariable();
		stock.setName("stock");
		stock.setInitialValue("1");
		// The stock's rate is 0.1 times itself and it starts at 1, so it grows exponentially; the
		// run compares it with e at time 10.
		stock.setExpression("0.1 * stock");
		truck.addModelElement(stock);
		PlainVariable censuses = new PlainVariable("censuses");
		censuses.setType("int");
		truck.addModelElement(censuses);
		Event census = new Event();
		census.setName("census");
		census.setTriggerType(EventTriggerTypeEnum.timeout);
		census.setMode(EventTimeoutModeEnum.cyclic);
		// First occurrence at 1 s and then every 1 s; with the stop at 10 this gives ten
		// occurrences, counting the one at the stop time, which the final assertion expects.
		census.getTimeoutEventProperties().setOccurrenceTimeCode(new CodeUnitValue<>("1", TimeUnits.SECOND));
		census.getTimeoutEventProperties().setRecurrenceCode(new CodeUnitValue<>("1", TimeUnits.SECOND));
		census.setAction("censuses++;");
		truck.addModelElement(census);
		ActionChart check = new ActionChart("check");
		check.setReturnModificator(ReturnModificatorEnum.RETURNS_VALUE);
		check.setReturnType("int");
		Decision decision = new Decision("fast");
		decision.setConditionCode("total > 10");
		Return yes = new Return("yes");
		yes.setReturnCode("1");
		Return no = new Return("no");
		no.setReturnCode("0");
		// Each link is set from both ends (next, true or false on the source, previous on the
		// target); the generated method expected below is an if/else that returns 1 or 0.
		check.setNext(decision);
		decision.setPrevious(check);
		decision.setTrueAction(yes);
		yes.setPrevious(decision);
		decision.setFalseAction(no);
		no.setPrevious(decision);
		truck.addModelElement(check);

		AgentTypeGenerator generator = new AgentTypeGenerator();
		generator.setGenerationMode(GenerationMode.MODE_BUILD);
		// One preprocessing result is passed through GeneratedModel.context to both generators, so
		// the agent class and its experiment see the same equations.
		PreprocessedSDVariables equations = new SDVariablesPreprocessor().preprocess(truck);
		// The generator fills this list with code places that tie model elements and their
		// properties to offsets in the returned text.
		List<ICodePlace> places = new ArrayList<>();
		String code = generator.generate(truck, places, GeneratedModel.context(equations));

		assertTrue(code.startsWith("package shop;"), code);
		assertTrue(code.contains("public class Truck extends com.miremex.engine.Agent {"), code);
		assertTrue(code.contains("public double speed = uniform(1, 2);"), code);
		// indexOf gives -1 for missing text: base > 0 requires base's equation to be present, and
		// the chain base < price < sum fails if either of the others is missing or out of order.
		int base = code.indexOf("base = 2;"), price = code.indexOf("price = base + 1;"), sum = code.indexOf("total = price * speed;");
		assertTrue(base > 0 && base < price && price < sum, "each equation follows those it reads:\n" + code);
		assertTrue(code.contains("getEngine().registerAgentWithEquations(this);"), code);
		// Compared exactly, tabs and newlines included, so any change to the generated layout of
		// an action chart breaks this check.
		assertTrue(code.contains("int check() {\n\t\tif (total > 10) {\n\t\t\treturn 1;\n\t\t} else {\n\t\t\treturn 0;\n\t\t}\n\t}"), code);

		// Matched by identity against the AuxVariable object kept from aux; orElseThrow fails the
		// test if no place was recorded for it.
		ICodePlace place = places.stream().filter(p -> p.getElement() == total).findFirst().orElseThrow();
		assertEquals("Formula", place.getPropertyName());
		// Offset and length must cover exactly the formula's text inside the generated code.
		assertEquals("price * speed", code.substring(place.getOffset(), place.getOffset() + place.getLength()));

		SimulationExperiment simulation = new SimulationExperiment("Simulation");
		simulation.setActiveObjectClass(truck);
		ExperimentModelTimeProperties time = (ExperimentModelTimeProperties) simulation.getModelTimeProperties();
		time.setStopOption(StopOptionsEnum.STOP_AT_TIME);
		time.setFinalTime(10);
		// This code runs before each run and selects the RK4 solver; the check of the stock
		// against e to within 1e-6 is made under it.
		simulation.setBeforeEachExperimentRunCode("engine.setSolverODE(Engine.SOLVER_ODE_RK4);");
		model.addModelElement(simulation);
		SimulationExperimentGenerator experimentGenerator = new SimulationExperimentGenerator();
		experimentGenerator.setGenerationMode(GenerationMode.MODE_BUILD);
		String experimentCode = experimentGenerator.generate(simulation, new ArrayList<>(), GeneratedModel.context(equations));
		assertTrue(experimentCode.contains("public class Simulation extends ExperimentSimulation<Truck> {"), experimentCode);

		Path source = tempDir.resolve("shop").resolve("Truck.java");
		Files.createDirectories(source.getParent());
		Files.writeString(source, code);
		Path experimentSource = source.resolveSibling("Simulation.java");
		Files.writeString(experimentSource, experimentCode);
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// -proc:none turns off annotation processing, the test's own class path lets the engine
		// classes resolve, and compiler messages go to errors so they show when the result is not
		// 0.
		int result = ToolProvider.getSystemJavaCompiler().run(null, null, errors, "-proc:none", "-d",
				tempDir.toString(), "-cp", System.getProperty("java.class.path"), source.toString(), experimentSource.toString());
		assertEquals(0, result, "the agent type and its experiment compile against the engine:\n" + errors);

		// run behind the licence check as ModelRunTest does: kind 8 runs without a key
		try (URLClassLoader loader = new URLClassLoader(new URL[] { tempDir.toUri().toURL() }, getClass().getClassLoader())) {
			// The loader's parent is the test's class loader, so engine types such as
			// ExperimentSimulation are the same classes on both sides and the cast succeeds.
			ExperimentSimulation<?> experiment = (ExperimentSimulation<?>) loader.loadClass("shop.Simulation").getConstructor().newInstance();
			Field kind = Experiment.class.getDeclaredField("kind");
			kind.setAccessible(true);
			kind.setInt(experiment, 8);
			experiment.run();
			Engine engine = experiment.getEngine();
			// Polls at most 200 times every 50 ms, about 10 s, and stops as soon as the engine
			// reaches FINISHED or ERROR.
			for (int i = 0; i < 200 && engine.getState() != Engine.FINISHED && engine.getState() != Engine.ERROR; i++) {
				Thread.sleep(50);
			}
			// An ERROR state or a timeout fails here.
			assertSame(Engine.FINISHED, engine.getState());
			assertEquals(10, engine.time(), "the run stops at the experiment's stop time");
			Object root = engine.getRoot();
			// dS/dt = 0.1 S from S(0) = 1: S(10) = e
			assertEquals(Math.E, root.getClass().getField("stock").getDouble(root), 1e-6);
			// The parameter's value as drawn in this run.
			double speedValue = root.getClass().getField("speed").getDouble(root);
			// total = price * speed = (2 + 1) * speed.
			assertEquals(3 * speedValue, root.getClass().getField("total").getDouble(root), 1e-9);
			// a cyclic event from time 1 every second, the model's time unit
			assertEquals(10, root.getClass().getField("censuses").getInt(root));
		}
	}

	/**
	 * Creates an auxiliary variable with the given name and formula, adds it to the agent type and
	 * returns it, so a caller can keep it for identity checks such as the code place lookup.
	 */
	private static AuxVariable aux(ActiveObjectClass owner, String name, String formula) {
		AuxVariable variable = new AuxVariable();
		variable.setName(name);
		variable.setFormula(formula);
		owner.addModelElement(variable);
		return variable;
	}
}
