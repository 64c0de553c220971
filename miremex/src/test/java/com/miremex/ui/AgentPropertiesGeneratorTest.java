package com.miremex.ui;

import static com.miremex.ui.GeneratedModel.event;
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
import com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum;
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
	void anAgentOfFiveMetresASecondMovesAHundredMetresInTwentySecondsTurnedAsItsTypeSaysAndItsArrivalActionRunsOnce(@TempDir Path dir) throws Exception {
		Model model = new Model("Depot");
		model.setJavaPackageName("depot");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		ActiveObjectClass truck = new ActiveObjectClass("Truck");
		model.addModelElement(truck);
		variable(truck, "int", "arrivals", null);
		variable(truck, "double", "arrivedAt", null);
		variable(truck, "double", "heading", null);
		variable(truck, "double", "pitch", null);
		// halfway, neither turned towards its way along y (the engine's default) nor kept level
		event(truck, "halfway", EventTimeoutModeEnum.occuresOnce, "10", "heading = getRotation(); pitch = getVerticalRotation();");
		OMAgentProperties properties = truck.getAgentProperties();
		properties.setVelocityCode(new CodeUnitValue<>("5", SpeedUnits.MPS));
		properties.setOnArrival("arrivals++; arrivedAt = time();");
		properties.setRotateAnimationTowardsMovement(false);
		properties.setRotateAnimationVertically(true);
		// the hooks of flowchart blocks and resources (no library block in the tests calls them) compile with their arguments
		properties.setOnEnterFlowchartBlock("if (block == from) return;");
		properties.setOnExitFlowchartBlock("if (to == this) return;");
		properties.setOnSeizeResource("if (pool == this) return;");
		properties.setOnReleaseResource("if (pool == this) return;");
		// from the origin 60 m along y and 80 m up: 100 m
		truck.setStartupCode("setXYZ(0, 0, 0); moveTo(0, toPixels(60, LengthUnits.METER), toPixels(80, LengthUnits.METER));");
		EmbeddedObject object = new EmbeddedObject("truck", truck);
		object.setInEnvironment(true);
		main.addModelElement(object);

		Agent moved = (Agent) get(GeneratedModel.run(dir, model, main, 30).getRoot(), "truck");
		assertEquals(1, get(moved, "arrivals"));
		assertEquals(20, (double) get(moved, "arrivedAt"), 1e-9);
		assertEquals(moved.toPixels(80, com.miremex.engine.LengthUnits.METER), moved.getZ(), 1e-9);
		assertEquals(0, (double) get(moved, "heading"), 1e-9);
		assertEquals(Math.atan2(80, 60), (double) get(moved, "pitch"), 1e-9);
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
