/*
 * Checks that a connector end formed from an embedded object and a port of its type registers the
 * connectors attached to it, and that retargeting moves the connector to the new end. Also checks
 * that an embedded object's inspection window is one shared instance owned by the object, which
 * counts as configured once a coordinate is set and reports its colour theme through property
 * events.
 */
package com.miremex.objectmodel.elements.graphical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.ports.Port;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Connectors end at the ports of embedded objects; an embedded object's inspection window is drawn
 * once placed.
 */
class ConnectionsAndInspectionTest {

	@Test
	void connectorEndsAtThePortOfAnEmbeddedObject() {
		ActiveObjectClass queue = new ActiveObjectClass("Queue");
		Port in = new Port();
		in.setName("in");
		queue.addModelElement(in);
		ActiveObjectClass main = new ActiveObjectClass("Main");
		EmbeddedObject queue1 = new EmbeddedObject("queue1");
		main.addModelElement(queue1);
		EmbeddedObject queue2 = new EmbeddedObject("queue2");
		main.addModelElement(queue2);

		// Pairs queue1 with the port "in" of its type; the name joins the two with a dot.
		EmbeddedConnectableReference<Port> end = new EmbeddedConnectableReference<>(queue1, in);
		assertTrue(end.isResolved());
		assertSame(in, end.getItem());
		assertEquals("queue1.in", end.formatName());

		Connector connector = new Connector();
		connector.setTarget(end);
		// The reference itself holds the connector as incoming.
		assertEquals(List.of(connector), List.copyOf(end.getIncomingConnections()));
		assertTrue(end.getOutgoingConnections().isEmpty());

		Port out = new Port();
		out.setName("out");
		main.addModelElement(out);
		// The source is a plain port of main, not a reference.
		connector.setSource(out);
		assertEquals(List.of(connector), List.copyOf(out.getOutgoingConnections()));

		// The same port through queue2 is a separate end, so retargeting empties the first end's
		// incoming list.
		EmbeddedConnectableReference<Port> other = new EmbeddedConnectableReference<>(queue2, in);
		connector.setTarget(other);
		assertTrue(end.getIncomingConnections().isEmpty());
		assertEquals(List.of(connector), List.copyOf(other.getIncomingConnections()));
	}

	@Test
	void inspectionWindowIsDrawnOncePlaced() {
		EmbeddedObject server = new EmbeddedObject("server");
		List<PropertyChangeEvent> events = new ArrayList<>();
		server.addPropertyChangeListener(events::add);
		OMInspectionWindow window = server.getInspectionWindow();
		// Repeated calls return the same window, owned by the server.
		assertSame(window, server.getInspectionWindow());
		assertSame(server, window.getParent());
		assertFalse(window.isCoordinatesConfigured());

		// Setting X alone marks the coordinates as configured.
		window.setX(40);
		assertTrue(window.isCoordinatesConfigured());
		window.setColorTheme(InspectionWindowColorTheme.DARK);
		// The colour theme change is the last event fired, under this property name.
		assertEquals("INSPECTION_WINDOW_COLOR_THEME", events.get(events.size() - 1).getPropertyName());
		assertEquals(InspectionWindowColorTheme.DARK, window.getColorTheme());
	}
}
