/*
 * Builds a level network of point nodes and a path, and a statechart of an entry point, two states
 * and a transition. Each link is set by assigning a source and a target, and the tests check that
 * each node's incoming and outgoing lists follow those assignments and drop an end when it is
 * retargeted. Setting a statechart's elements gives them that statechart and drops it from
 * elements that are no longer listed.
 */
package com.miremex.objectmodel.elements.graphical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.statechart.EntryPoint;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.statechart.Statechart;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.graphical.statechart.TriggerEnum;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Space markup joined into a network, and a statechart of states and transitions.
 */
class NetworkAndStatechartTest {

	@Test
	void pathsAndNodesJoinIntoANetwork() {
		Level level = new Level();
		Network network = new Network();
		level.addModelElement(network);
		PointNode a = new PointNode("a"), b = new PointNode("b"), c = new PointNode("c");
		Path ab = new Path("ab");
		for (var e : List.of(a, b, c, ab)) {
			network.addModelElement(e);
		}
		// Each vertex takes nine numbers: its position, then its incoming and outgoing control
		// points. Here both control points sit on the vertex, so the path is the straight line
		// from (0,0) to (30,40), which is 50 long.
		ab.setPointList(new GPointList3D(new double[] {
				0, 0, 0, 0, 0, 0, 0, 0, 0,
				30, 40, 0, 30, 40, 0, 30, 40, 0
		}));
		ab.setSource(a);
		ab.setTarget(b);
		assertEquals(List.of(ab), List.copyOf(a.getOutgoingConnections()));
		assertEquals(List.of(ab), List.copyOf(b.getIncomingConnections()));
		assertEquals(50, ab.getLength(), 1e-9);
		assertSame(network, ab.getNetwork());
		assertSame(level, b.getLevel());

		// Retargeting removes the path from b's incoming list and adds it to c's.
		ab.setTarget(c);
		assertTrue(b.getIncomingConnections().isEmpty());
		assertEquals(List.of(ab), List.copyOf(c.getIncomingConnections()));

		// A network takes markup only; a plain rectangle shape is refused.
		assertThrows(IllegalArgumentException.class, () -> network.addModelElement(new Rectangle()));
	}

	@Test
	void statechartHoldsStatesJoinedByTransitions() {
		ActiveObjectClass agent = new ActiveObjectClass("Customer");
		EntryPoint entry = new EntryPoint("behaviour");
		State idle = new State("Idle"), busy = new State("Busy");
		busy.setX(200);
		Transition start = new Transition("start");
		for (var e : List.of(entry, idle, busy, start)) {
			agent.addModelElement(e);
		}
		entry.setX(-40);
		entry.setTarget(idle);
		start.setSource(idle);
		start.setTarget(busy);
		start.setTrigger(TriggerEnum.condition);
		// The condition comes back with the CRLF line end turned into a single LF.
		start.setCondition("queue.size() > 0\r\n");
		assertEquals("queue.size() > 0\n", start.getCondition());
		assertEquals(List.of(start), List.copyOf(idle.getOutgoingConnections()));
		assertEquals(List.of(entry), List.copyOf(idle.getIncomingConnections()));
		// The entry point targets idle, so idle is the one state it crosses inbound.
		assertEquals(List.of(idle), entry.getInboundCrossedStates());

		Statechart statechart = new Statechart(agent);
		// Setting the elements links each listed element to this statechart. The chart takes its
		// name from the entry point, lists its states in the order given, and here has no initial
		// state pointers.
		statechart.setElements(List.of(entry, idle, busy, start));
		assertSame(statechart, busy.getStatechart());
		assertSame(entry, statechart.getEntryPoint());
		assertEquals("behaviour", statechart.getName());
		assertEquals(List.of(idle, busy), List.copyOf(statechart.getStates()));
		assertTrue(statechart.getInitialStatePointers().isEmpty());

		// Busy is left out of the new list, so its statechart is cleared.
		statechart.setElements(List.of(entry, idle));
		assertNull(busy.getStatechart());
		// Setting a null target removes the transition from busy's incoming list.
		start.setTarget(null);
		assertTrue(busy.getIncomingConnections().isEmpty());
	}
}
