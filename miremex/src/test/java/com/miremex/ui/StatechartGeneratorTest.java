/*
 * Builds a Plant model in memory, with a Machine agent carrying two statecharts and a Robot agent
 * carrying one, then generates and runs it for 20 s through GeneratedModel and reads back the
 * variables the charts' actions wrote. Each agent's chart is drawn between startExecution and
 * endExecution of a StateChartManager that is registered as a property-change listener on that
 * agent type. Small helpers place elements, size states, join connections to their ends and set
 * message triggers. The results checked are the machine's trace string, its chart's final state,
 * the count of rate transitions and the robot's arrival time.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Engine;
import com.miremex.engine.Statechart;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum;
import com.miremex.objectmodel.elements.graphical.statechart.AbstractStateConnection;
import com.miremex.objectmodel.elements.graphical.statechart.BaseState;
import com.miremex.objectmodel.elements.graphical.statechart.Branch;
import com.miremex.objectmodel.elements.graphical.statechart.EntryPoint;
import com.miremex.objectmodel.elements.graphical.statechart.FinalState;
import com.miremex.objectmodel.elements.graphical.statechart.HistoryState;
import com.miremex.objectmodel.elements.graphical.statechart.HistoryStateTypeEnum;
import com.miremex.objectmodel.elements.graphical.statechart.InitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.MessageFilterTypeEnum;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.statechart.StateChartManager;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.graphical.statechart.TriggerEnum;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.units.RateUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Statecharts drawn in an agent type are generated, compile against the engine and run: states
 * entered at the times their transitions fire.
 */
class StatechartGeneratorTest {

	/**
	 * A machine idles 2 s, then works: set up until its level (one more each second) reaches 5, then
	 * runs. A message "pause" at 6 pauses it for 1 s, after which it resumes where it was (the shallow
	 * history of Working: Run); a message "stop" at 8 leads through a branch to Done. A second
	 * statechart counts rate transitions of 100 a second; a robot the machine starts at (0, 0) with
	 * speed 5 arrives at (30, 40), 50 away, at 10.
	 */
	@Test
	void statechartsEnterTheirStatesAtTheTimesTheirTransitionsFire(@TempDir Path dir) throws Exception {
		Model model = new Model("Plant");
		model.setJavaPackageName("plant");
		ActiveObjectClass machine = new ActiveObjectClass("Machine");
		ActiveObjectClass robot = new ActiveObjectClass("Robot");
		model.addModelElement(machine);
		model.addModelElement(robot);
		// trace collects each entered state as Name@time, level is raised by the tick event and
		// read by the ready condition, and hits counts rate transitions.
		GeneratedModel.variable(machine, "String", "trace", "\"\"");
		GeneratedModel.variable(machine, "int", "level", "0");
		GeneratedModel.variable(machine, "int", "hits", "0");
		GeneratedModel.variable(machine, "Robot", "robot", null);
		GeneratedModel.variable(robot, "double", "arrivedAt", "-1");
		GeneratedModel.event(machine, "tick", EventTimeoutModeEnum.cyclic, "1", "level++;");
		// One-off events at 6 s and 8 s send a String to the machine itself, and the pause and
		// stop transitions match it by equality.
		GeneratedModel.event(machine, "pausing", EventTimeoutModeEnum.occuresOnce, "6", "send(\"pause\", this);");
		GeneratedModel.event(machine, "stopping", EventTimeoutModeEnum.occuresOnce, "8", "send(\"stop\", this);");
		machine.setStartupCode("setupSpace(100, 100); robot = new Robot(); robot.createAndStart(this); robot.setSpace(this);"
				+ " robot.setXYZ(0, 0, 0); robot.setSpeed(5); robot.moveTo(30, 40);");

		// The manager listens on the machine before any chart element is added, and its execution
		// ends only after every state, connection and action of the machine's charts is set.
		StateChartManager manager = new StateChartManager(machine);
		ModelUtilities.addPropertyChangeListener(machine, manager);
		manager.startExecution();
		// The entry point's name, machineChart, is the name under which the chart is read from the
		// root at the end.
		EntryPoint entry = add(machine, new EntryPoint("machineChart"), 0, 0);
		State idle = state(machine, "Idle", 0, 50, 100, 30);
		State working = state(machine, "Working", 200, 0, 400, 300);
		State setup = state(machine, "Setup", 220, 50, 100, 30);
		State run = state(machine, "Run", 400, 50, 100, 30);
		HistoryState history = add(machine, new HistoryState("resume"), 250, 250);
		history.setType(HistoryStateTypeEnum.shallow);
		InitialStatePointer initial = add(machine, new InitialStatePointer("initial"), 210, 20);
		State paused = state(machine, "Paused", 700, 50, 100, 30);
		Branch branch = add(machine, new Branch("check"), 700, 400);
		FinalState done = add(machine, new FinalState("Done"), 800, 400);
		// The entry point and the initial pointer are their own connections: with no source,
		// connect only gives them a target.
		connect(entry, null, idle);
		connect(initial, null, setup);
		Transition start = connect(new Transition("start"), idle, working);
		// Idle is entered at 0, so this timeout fires at 2 s.
		start.setTimeout(new CodeUnitValue<>("2", TimeUnits.SECOND));
		Transition ready = connect(new Transition("ready"), setup, run);
		ready.setTrigger(TriggerEnum.condition);
		ready.setCondition("level >= 5");
		Transition pause = connect(new Transition("pause"), working, paused);
		message(pause, "\"pause\"");
		Transition resume = connect(new Transition("resumeAfterPause"), paused, history);
		resume.setTimeout(new CodeUnitValue<>("1", TimeUnits.SECOND));
		// At 8 s level is 8, not above 100, so the branch takes the default finish into Done
		// rather than again back to Idle.
		Transition stop = connect(new Transition("stop"), run, branch);
		message(stop, "\"stop\"");
		Transition again = connect(new Transition("again"), branch, idle);
		again.setCondition("level > 100");
		Transition finish = connect(new Transition("finish"), branch, done);
		finish.setDefaultTransition(true);
		EntryPoint counter = add(machine, new EntryPoint("counter"), 0, 600);
		State counting = state(machine, "Counting", 0, 650, 100, 30);
		connect(counter, null, counting);
		// This self-transition fires at a rate of 100 a second, and each firing adds one to hits.
		Transition hit = connect(new Transition("hit"), counting, counting);
		hit.setTrigger(TriggerEnum.rate);
		hit.setRate(new CodeUnitValue<>("100", RateUnits.PER_SECOND));
		hit.setAction("hits++;");
		// Entry actions append the state's name and time. Done is a final state, so its text is
		// set as its action and has no trailing space.
		for (State s : List.of(idle, working, setup, run, paused)) {
			s.setEntryAction("trace += \"" + s.getName() + "@\" + time() + \" \";");
		}
		done.setAction("trace += \"Done@\" + time();");
		manager.endExecution();
		// The agent link refers only to the machineChart entry point.
		AgentLink connections = new AgentLink();
		connections.setStatechartRefs(List.of(new ItemReference<>(entry)));
		machine.setAgentLink(connections);

		StateChartManager robotManager = new StateChartManager(robot);
		ModelUtilities.addPropertyChangeListener(robot, robotManager);
		robotManager.startExecution();
		EntryPoint moves = add(robot, new EntryPoint("moves"), 0, 0);
		State moving = state(robot, "Moving", 0, 50, 100, 30);
		State arrived = state(robot, "Arrived", 0, 150, 100, 30);
		arrived.setEntryAction("arrivedAt = time();");
		connect(moves, null, moving);
		// The arrival trigger fires when the robot's moveTo from the machine's startup code
		// completes: from (0, 0) to (30, 40) is 50 at speed 5, that is 10 s.
		connect(new Transition("arrive"), moving, arrived).setTrigger(TriggerEnum.arrival);
		robotManager.endExecution();

		// Running to 20 s leaves time past Done at 8 s and the arrival at 10 s.
		Engine engine = GeneratedModel.run(dir, model, machine, 20);
		Object root = engine.getRoot();
		assertEquals("Idle@0.0 Working@2.0 Setup@2.0 Run@5.0 Paused@6.0 Working@7.0 Run@7.0 Done@8.0",
				GeneratedModel.get(root, "trace"));
		assertEquals("Done", String.valueOf(((Statechart<?>) GeneratedModel.get(root, "machineChart")).getState()));
		// 100 a second for 20 s: 2000, whose standard deviation is about 45
		int hits = (Integer) GeneratedModel.get(root, "hits");
		// The bound of 225 allows five of those standard deviations either side.
		assertTrue(Math.abs(hits - 2000) < 225, "rate transitions taken: " + hits);
		// The robot object is read from the root, then its arrivedAt field is read from it.
		assertEquals(10.0, GeneratedModel.get(GeneratedModel.get(root, "robot"), "arrivedAt"));
	}

	/**
	 * Places any graphical element, attaches it to the agent type and returns it with its own
	 * type, so callers can go on configuring it.
	 */
	private static <T extends AbstractGraphicalElement> T add(ActiveObjectClass owner, T element, double x, double y) {
		element.setX(x);
		element.setY(y);
		owner.addModelElement(element);
		return element;
	}

	private static State state(ActiveObjectClass owner, String name, double x, double y, double width, double height) {
		State s = add(owner, new State(name), x, y);
		s.setWidth(width);
		s.setHeight(height);
		return s;
	}

	/** Places a connection at its source (or where it is) and joins its ends, as the editor does. */
	private static <T extends AbstractStateConnection> T connect(T connection, BaseState source, BaseState target) {
		if (source != null) {
			// The source's parent is cast to the agent type, so the source must sit directly in an
			// ActiveObjectClass. The connection is placed one pixel right of and below the
			// source's position.
			add((ActiveObjectClass) source.getParent(), connection, source.getX() + 1, source.getY() + 1);
			connection.setSource(source);
		}
		connection.setTarget(target);
		return connection;
	}

	/**
	 * The equals expression is Java source, so string values are passed quoted, as "\"pause\"".
	 */
	private static void message(Transition t, String value) {
		t.setTrigger(TriggerEnum.message);
		t.setMessageType("String");
		t.setFilterType(MessageFilterTypeEnum.equalsTo);
		t.setEqualsExpression(value);
	}
}
