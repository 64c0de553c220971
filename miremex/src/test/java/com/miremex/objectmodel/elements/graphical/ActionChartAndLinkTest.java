/*
 * Checks that an action chart's children list every block reachable from it exactly once in a
 * fixed order. Also checks that a link registers with its source and target and moves when the
 * target changes.
 */
package com.miremex.objectmodel.elements.graphical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.Code;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.Return;
import com.miremex.objectmodel.elements.graphical.action.WhileLoop;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A function drawn as an action chart, and a link between two variables.
 */
class ActionChartAndLinkTest {

	@Test
	void actionChartReachesEveryBlockOnceInOrder() {
		ActionChart chart = new ActionChart("price");
		Code start = new Code();
		Decision decision = new Decision();
		Return cheap = new Return();
		WhileLoop loop = new WhileLoop();
		Code body = new Code();
		Return end = new Return();
		// end points back to start, a cycle; the children must still list start only once.
		chart.setNext(start);
		start.setNext(decision);
		decision.setTrueAction(cheap);
		decision.setFalseAction(loop);
		loop.setBodyAction(body);
		decision.setNext(end);
		end.setNext(start);
		// Order is the chain, with the true branch before the false branch and a loop's body after
		// the loop, and decision's next (end) last.
		assertEquals(List.of(start, decision, cheap, loop, body, end), List.copyOf(chart.getChildren()));

		// CRLF line ends are stored as LF.
		body.setActionCode("x++;\r\ny--;");
		assertEquals("x++;\ny--;", body.getActionCode());
	}

	@Test
	void linkRegistersWithTheVariablesItJoins() {
		PlainVariable a = new PlainVariable("a"), b = new PlainVariable("b"), c = new PlainVariable("c");
		Link link = new Link();
		link.setSource(a);
		link.setTarget(b);
		assertEquals(List.of(link), List.copyOf(a.getOutgoingConnections()));
		// Retargeting takes the link off b's incoming connections and puts it on c's.
		link.setTarget(c);
		assertTrue(b.getIncomingConnections().isEmpty());
		assertEquals(List.of(link), List.copyOf(c.getIncomingConnections()));
	}
}
