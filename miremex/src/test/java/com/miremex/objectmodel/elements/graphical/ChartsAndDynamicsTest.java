/*
 * Checks that charts keep their data items as ordered children and refuse items of another kind.
 * Colour conditions keep the order they are inserted in. System dynamics variables hold their
 * units and values, and flows register with the stocks they join. An array variable holds only
 * custom expressions, and a logical tree flattens its sub-nodes.
 */
package com.miremex.objectmodel.elements.graphical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColorMapping;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataItem;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PlotExpression;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.CustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.LogicalOperator;
import com.miremex.objectmodel.elements.graphical.variables.LogicalTreeNode;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Charts hold their data items; system dynamics variables hold their values and units and are
 * joined by flows.
 */
class ChartsAndDynamicsTest {

	@Test
	void chartHoldsItsDataItems() {
		BarChart chart = new BarChart();
		List<PropertyChangeEvent> events = new ArrayList<>();
		// Every event is collected, but only that some event fired is checked.
		chart.addPropertyChangeListener(events::add);
		DataItem queue = new DataItem("Queue", "queue.size()", 0xFF0000FF);
		DataItem delay = new DataItem("Delay", "delay.size()", 0xFFFF0000);
		chart.addDataItem(queue);
		chart.addDataItem(delay);

		assertEquals(List.of(queue, delay), chart.getDataItems());
		// The children equal the data items alone, so the legend, though parented by the chart, is
		// not among them.
		assertEquals(List.of(queue, delay), List.copyOf(chart.getChildren()));
		assertSame(chart, queue.getParent());
		assertEquals("queue.size()", queue.getExpression());
		assertEquals("Queue", queue.getTitle());
		assertFalse(events.isEmpty());
		assertSame(chart, chart.getLegend().getParent());

		// Removing through the generic removeModelElement also drops the item from the data items.
		assertTrue(chart.removeModelElement(queue));
		assertEquals(List.of(delay), chart.getDataItems());
	}

	@Test
	void chartRefusesItemsOfAnotherKind() {
		BarChart chart = new BarChart();
		PlotExpression dataSet = new PlotExpression("Queue", "", "queue.size()", "time()", 0xFF0000FF);
		// The chart both refuses the item and throws on adding it, and nothing is left behind
		// among its children.
		assertFalse(chart.acceptAsChild(dataSet));
		assertThrows(IllegalArgumentException.class, () -> chart.addModelElement(dataSet));
		assertTrue(chart.getChildren().isEmpty());

		TimePlot plot = new TimePlot();
		plot.addDatasetExpression(dataSet);
		assertEquals(0, plot.indexOf(dataSet));
		assertTrue(dataSet.isUseValueExpression());
		assertEquals("queue.size()", dataSet.getValueExpression());
		assertEquals("time()", dataSet.getHorizontalAxisValueExpression());
	}

	@Test
	void colourConditionsKeepTheirOrder() {
		TimeColorChart chart = new TimeColorChart();
		ColorMapping red = new ColorMapping();
		ColorMapping blue = new ColorMapping();
		ColorMapping green = new ColorMapping();
		chart.addColorConditionExpression(red);
		chart.addColorConditionExpression(blue);
		// Index 1 puts green between red and blue.
		chart.addColorConditionExpression(green, 1);
		assertEquals(List.of(red, green, blue), chart.getColorConditionExpressions());
		// Removing by index returns the removed condition.
		assertSame(red, chart.removeColorConditionExpression(0));
		assertEquals(List.of(green, blue), chart.getColorConditionExpressions());
	}

	@Test
	void stocksAreJoinedByAFlowThatFollowsItsEnds() {
		StockVariable water = new StockVariable();
		water.setName("Water");
		water.setUnit("liter");
		water.setUseUnits(true);
		water.setInitialValue("100");
		StockVariable tank = new StockVariable();
		tank.setName("Tank");
		StockVariable drain = new StockVariable();
		drain.setName("Drain");

		// The new flow is registered as outgoing on water and as incoming on tank.
		Flow flow = Flow.createInstance(water, tank);
		flow.setFormula("5");
		flow.setUnit("liter per second");

		assertEquals("liter", water.getUnit());
		assertTrue(water.isUseUnits());
		assertEquals("100", water.getInitialValue());
		assertEquals("5", flow.getFormula());
		assertEquals(List.of(flow), List.copyOf(water.getOutgoingConnections()));
		assertEquals(List.of(flow), List.copyOf(tank.getIncomingConnections()));

		// A new target detaches the flow from tank.
		flow.setTarget(drain);
		assertTrue(tank.getIncomingConnections().isEmpty());
		assertEquals(List.of(flow), List.copyOf(drain.getIncomingConnections()));
	}

	@Test
	void arrayVariableHoldsCustomExpressionsOnly() {
		AuxVariable rate = new AuxVariable();
		rate.setArray(true);
		CustomExpression expression = new CustomExpression();
		expression.setExpression("2 * rate");
		rate.addCustomExpression(expression);
		assertSame(rate, expression.getParent());
		assertEquals(List.of(expression), List.copyOf(rate.getChildren()));
		// Another AuxVariable is refused as a child.
		assertFalse(rate.acceptAsChild(new AuxVariable()));
	}

	@Test
	void logicalTreeFlattensItsSubNodes() {
		LogicalTreeNode<String> root = new LogicalTreeNode<>(LogicalOperator.OR);
		assertTrue(root.isEmpty());
		LogicalTreeNode<String> both = new LogicalTreeNode<>(LogicalOperator.AND);
		root.addSubNode(both);
		// An empty sub-node still leaves the root empty.
		assertTrue(root.isEmpty());
		root.add("a");
		both.add("b");
		both.add("c");
		assertFalse(root.isEmpty());
		// The root's own values come first, then those of its sub-nodes, though "a" was added
		// after the sub-node.
		assertEquals(List.of("a", "b", "c"), List.copyOf(root.getFlattened()));
	}
}
