package com.miremex.ui;

import static com.miremex.ui.GeneratedModel.get;
import static com.miremex.ui.GeneratedModel.variable;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Agent;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMAgentProperties;
import com.miremex.objectmodel.elements.OMEnvironmentProperties;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectInitializationType;
import com.miremex.objectmodel.elements.units.SpeedUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An agent type's agent properties (speed, actions) and its environment's steps, generated,
 * compiled and run behind the licence check as {@link EnvironmentGeneratorTest} runs its models.
 */
class AgentPropertiesGeneratorTest {

	@Test
	void anAgentOfFiveMetresASecondMovesAHundredMetresInTwentySecondsAndItsArrivalActionRunsOnce(@TempDir Path dir) throws Exception {
		Model model = new Model("Depot");
		model.setJavaPackageName("depot");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		ActiveObjectClass truck = new ActiveObjectClass("Truck");
		model.addModelElement(truck);
		variable(truck, "int", "arrivals", null);
		variable(truck, "double", "arrivedAt", null);
		OMAgentProperties properties = truck.getAgentProperties();
		properties.setVelocityCode(new CodeUnitValue<>("5", SpeedUnits.MPS));
		properties.setOnArrival("arrivals++; arrivedAt = time();");
		// the hooks of flowchart blocks and resources (no library block in the tests calls them) compile with their arguments
		properties.setOnEnterFlowchartBlock("if (block == from) return;");
		properties.setOnExitFlowchartBlock("if (to == this) return;");
		properties.setOnSeizeResource("if (pool == this) return;");
		properties.setOnReleaseResource("if (pool == this) return;");
		truck.setStartupCode("moveTo(getX() + toPixels(100, LengthUnits.METER), getY());");
		EmbeddedObject object = new EmbeddedObject("truck", truck);
		object.setInEnvironment(true);
		main.addModelElement(object);

		Agent moved = (Agent) get(GeneratedModel.run(dir, model, main, 30).getRoot(), "truck");
		assertEquals(1, get(moved, "arrivals"));
		assertEquals(20, (double) get(moved, "arrivedAt"), 1e-9);
		assertEquals(moved.toPixels(100, com.miremex.engine.LengthUnits.METER), moved.getX(), 1e-9);
	}

	/**
	 * The space steps every 2 s from its start, the engine's step event first 2 s after it and then
	 * every 2 s, and a run executes an event at its stop time: at 2, 4, 6, 8 and 10 s, five steps.
	 */
	@Test
	void aSpaceSteppingEveryTwoSecondsStepsFiveTimesInTenAndEachOfItsAgentsStepsAsOften(@TempDir Path dir) throws Exception {
		Model model = new Model("Town");
		model.setJavaPackageName("town");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		variable(main, "int", "steps", null);
		variable(main, "int", "afterSteps", null);
		OMEnvironmentProperties space = main.getEnvironmentProperties();
		space.setEnableSteps(true);
		space.setStepDurationCode(new CodeUnitValue<>("2", TimeUnits.SECOND));
		space.setBeforeStepCode("steps++;");
		space.setAfterStepCode("afterSteps++;");
		ActiveObjectClass walker = new ActiveObjectClass("Walker");
		model.addModelElement(walker);
		variable(walker, "int", "beforeSteps", null);
		variable(walker, "int", "onSteps", null);
		walker.getAgentProperties().setBeforeStepCode("beforeSteps++;");
		walker.getAgentProperties().setOnStepCode("onSteps++;");
		EmbeddedObject walkers = new EmbeddedObject("walkers", walker);
		walkers.setReplicatedFlag(true);
		walkers.setInitializationType(EmbeddedObjectInitializationType.SPECIFIED_NUMBER);
		walkers.setReplicationCode(new CodeValue("3"));
		walkers.setInEnvironment(true);
		main.addModelElement(walkers);

		Object root = GeneratedModel.run(dir, model, main, 10).getRoot();
		assertEquals(5, get(root, "steps"));
		assertEquals(5, get(root, "afterSteps"));
		int agents = 0;
		for (Object a : (Iterable<?>) get(root, "walkers")) {
			assertEquals("5 5", get(a, "beforeSteps") + " " + get(a, "onSteps"));
			agents++;
		}
		assertEquals(3, agents);
	}
}
