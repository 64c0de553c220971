/*
 * Lays out states on an agent type as rectangles and lets a statechart manager find each element's
 * parent as the innermost state whose bounds hold it. The parent links come from updateRelations,
 * or from findAndSetParentState for one element after it moves. Collecting from an entry point
 * follows targets and child elements to gather what the entry reaches. Removing a state's
 * connections also clears them at the states on the other end.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.ActiveObjectClass;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The statechart structure of an agent type: parent states by where elements lie, and the elements
 * an entry point reaches.
 */
class StateChartStructureTest {

	/**
	 * Subclass with only a constructor, so the tests can create a manager for one agent type.
	 */
	private static final class Manager extends AbstractStateChartManager {
		Manager(ActiveObjectClass aoc) {
			super(aoc);
		}
	}

	/**
	 * Adds the state to the agent before giving it its bounds.
	 */
	private static State state(ActiveObjectClass agent, String name, double x, double y, double width, double height) {
		State state = new State(name);
		agent.addModelElement(state);
		state.setX(x);
		state.setY(y);
		state.setWidth(width);
		state.setHeight(height);
		return state;
	}

	@Test
	void elementsGetTheInnermostEnclosingStateAndEntryReachesTheirChart() {
		ActiveObjectClass agent = new ActiveObjectClass("Machine");
		// Working spans 0..300 by 0..200 and holds Busy (20..120 by 20..80) and Idle (150..250 by
		// 20..80). Broken and Spare lie outside it.
		State working = state(agent, "Working", 0, 0, 300, 200);
		State busy = state(agent, "Busy", 20, 20, 100, 60);
		State idle = state(agent, "Idle", 150, 20, 100, 60);
		State broken = state(agent, "Broken", 400, 0, 100, 60);
		State spare = state(agent, "Spare", 400, 300, 100, 60);
		EntryPoint entry = new EntryPoint("behaviour");
		agent.addModelElement(entry);
		// An x of -40 puts the entry point outside every state, so it gets no parent.
		entry.setX(-40);
		entry.setTarget(working);
		Transition fail = new Transition("fail");
		agent.addModelElement(fail);
		// The point (60, 70) lies inside Busy, which lies inside Working, so the innermost state
		// holding the transition is Busy.
		fail.setX(60);
		fail.setY(70);
		fail.setSource(busy);
		fail.setTarget(broken);

		Manager manager = new Manager(agent);
		manager.updateRelations();
		assertSame(working, busy.getParentState());
		assertSame(busy, fail.getParentState());
		assertNull(working.getParentState());
		assertNull(entry.getParentState());
		assertEquals(Set.of(busy, idle), Set.copyOf(working.getChildElements()));

		Set<OMAbstractStateChartElement> reached = new LinkedHashSet<>();
		manager.collectChildElements(reached, entry, entry);
		// From the entry point the walk reaches Working, then its children Busy and Idle, then
		// Fail inside Busy, then Fail's target Broken. Spare is never reached.
		assertEquals(Set.of(entry, working, busy, idle, fail, broken), reached);

		// moving Busy out of Working hands it to no state
		busy.setX(600);
		// Busy now spans 600..700, outside Working, so it gets no parent and Working keeps only
		// Idle.
		manager.findAndSetParentState(busy);
		assertNull(busy.getParentState());
		assertEquals(List.of(idle), List.copyOf(working.getChildElements()));
	}

	@Test
	void removedStateIsForgottenAtTheOtherEnds() {
		ActiveObjectClass agent = new ActiveObjectClass("Machine");
		State a = state(agent, "A", 0, 0, 50, 30);
		State b = state(agent, "B", 100, 0, 50, 30);
		Transition ab = new Transition("ab");
		agent.addModelElement(ab);
		ab.setSource(a);
		ab.setTarget(b);

		// Removing B's connections also drops the transition from A's outgoing list.
		new Manager(agent).removeConnectionsOfState(b);
		assertTrue(a.getOutgoingConnections().isEmpty());
	}
}
