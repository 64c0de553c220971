package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.miremex.ui.GeneratedModel.points;

import com.miremex.engine.Engine;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.Wall;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An agent type's space markup (its scale, a level with a network of nodes and paths, walls) is
 * generated, compiles against the engine, and agents move along its paths.
 */
class SpaceMarkupGeneratorTest {

	/**
	 * At the yard's 5 pixels a metre, a carrier at 2 m/s (10 pixels a second) goes from node a (0, 0) along the
	 * path over (100, 0) to node c (100, 50): 150 pixels in 15 s; at 12 s it is at (100, 20), 3 s from c. Sent on
	 * at 16 s along the ramp to the 20 x 20 dock below, it is 1 s from the dock's side at 20 s, then goes into the
	 * dock (at most to a corner of it) and stays there. A closed
	 * wall around (0, 100) to (50, 150) holds (25, 125) and not (75, 125); a rectangular wall at
	 * (300, 300) 50 wide holds (320, 320).
	 */
	@Test
	void anAgentMovesAlongAGeneratedPathToItsEndInTheTimeItsLengthTakes(@TempDir java.nio.file.Path dir) throws Exception {
		Model model = new Model("Yard");
		model.setJavaPackageName("yard");
		ActiveObjectClass yard = new ActiveObjectClass("Yard");
		ActiveObjectClass carrier = new ActiveObjectClass("Carrier");
		model.addModelElement(yard);
		model.addModelElement(carrier);
		Scale scale = new Scale("scale");
		scale.setLength(50);
		yard.addModelElement(scale);
		Level level = new Level("level");
		yard.addModelElement(level);
		Network network = new Network("network");
		level.addModelElement(network);
		PointNode a = node(network, "a", 0, 0);
		PointNode c = node(network, "c", 100, 50);
		path(network, "road", a, c, 0, 0, 0, 0, 100, 0, 100, 50);
		RectangleNode<Network> dock = new RectangleNode<>("dock");
		dock.setX(90);
		dock.setY(100);
		dock.setWidth(20);
		dock.setHeight(20);
		network.addModelElement(dock);
		path(network, "ramp", c, dock, 100, 50, 0, 0, 0, 50);
		Wall fence = new Wall("fence");
		fence.setY(100);
		fence.setPointList(points(0, 0, 50, 0, 50, 50, 0, 50));
		fence.setClosed(true);
		level.addModelElement(fence);
		RectangleWall shed = new RectangleWall("shed");
		shed.setX(300);
		shed.setY(300);
		shed.setWidth(50);
		shed.setHeight(50);
		level.addModelElement(shed);
		GeneratedModel.variable(yard, "Carrier", "carrier", null);
		GeneratedModel.variable(yard, "double", "xAt12", "-1");
		GeneratedModel.variable(yard, "double", "yAt12", "-1");
		GeneratedModel.variable(yard, "double", "arrivalIn", "-1");
		GeneratedModel.variable(yard, "String", "walls", "\"\"");
		GeneratedModel.variable(yard, "String", "docked", "\"\"");
		GeneratedModel.variable(yard, "double", "dockIn", "-1");
		yard.setStartupCode("setupSpace(500, 500); carrier = new Carrier(); carrier.createAndStart(this); carrier.setSpace(this);"
				+ " carrier.setLocation(a); carrier.setSpeed(toPixels(2, LengthUnits.METER)); carrier.moveTo(c);"
				+ " walls = fence.contains(25, 125) + \" \" + fence.contains(75, 125) + \" \" + shed.contains(320, 320);"
				+ " new DynamicEvent(this, 12) { @Override public void execute() { super.execute();"
				+ " xAt12 = carrier.getX(); yAt12 = carrier.getY(); arrivalIn = carrier.timeToArrival(); } };"
				+ " new DynamicEvent(this, 16) { @Override public void execute() { super.execute(); carrier.moveTo(dock); } };"
				+ " new DynamicEvent(this, 20) { @Override public void execute() { super.execute(); dockIn = carrier.timeToArrival(); } };"
				+ " new DynamicEvent(this, 29) { @Override public void execute() { super.execute();"
				+ " docked = dock.contains(carrier.getX(), carrier.getY()) + \" \" + carrier.isMoving(); } };");

		Engine engine = GeneratedModel.run(dir, model, yard, 30);
		Object root = engine.getRoot();
		assertEquals(100.0, (Double) GeneratedModel.get(root, "xAt12"), 1e-9);
		assertEquals(20.0, (Double) GeneratedModel.get(root, "yAt12"), 1e-9);
		assertEquals(3.0, (Double) GeneratedModel.get(root, "arrivalIn"), 1e-9);
		assertEquals("true false true", GeneratedModel.get(root, "walls"));
		assertEquals("true false", GeneratedModel.get(root, "docked"));
		double dockIn = (Double) GeneratedModel.get(root, "dockIn");
		assertTrue(dockIn >= 1 && dockIn <= 1 + Math.hypot(10, 20) / 10, "in the dock in " + dockIn);
	}

	private static PointNode node(Network network, String name, double x, double y) {
		PointNode node = new PointNode(name);
		node.setX(x);
		node.setY(y);
		network.addModelElement(node);
		return node;
	}

	/** A path from its source to its target at (x, y), through the given points relative to there. */
	private static void path(Network network, String name, IConnectable source, IConnectable target, double x, double y, double... xy) {
		Path path = new Path(name);
		path.setX(x);
		path.setY(y);
		path.setPointList(points(xy));
		path.setSource(source);
		path.setTarget(target);
		network.addModelElement(path);
	}
}
