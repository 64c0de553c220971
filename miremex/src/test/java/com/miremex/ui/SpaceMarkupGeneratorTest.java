package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.miremex.ui.GeneratedModel.points;

import com.miremex.engine.Engine;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.RouteProvider;
import com.miremex.objectmodel.elements.graphical.markup.GISNetwork;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An agent type's space markup (its scale, a level with a network of nodes and paths, walls) and GIS
 * markup are generated, compile against the engine, and agents move along its paths.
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
		Level level = GeneratedModel.level(yard);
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

	/**
	 * At 5 pixels a metre a carrier at 2 m/s (10 pixels a second) is sent from node a (0, 0) to the
	 * door, an attractor 30 pixels into the hall, a polygonal node 40 x 40 pixels whose left side the
	 * corridor reaches at (100, 50) after 150 pixels: with the 30 from there to the door, 18 s, so
	 * 1 s after it set out it is 17 s from the door. Sent to the seat 15 pixels below the door at 20 s,
	 * it is 1 s from it at 20.5 s and stays at (130, 65); sent into the hall at 25 s, it is at a
	 * point of the hall by 34 s. A storage of two racks along an aisle, each of 5 cells on 3 levels, holds 30; the stairs
	 * lead from the hall to a port of the network; a pillar 20 pixels round holds a point 10 pixels
	 * from its centre, not one 30 away.
	 */
	@Test
	void anAgentGoesToTheAttractorsOfAGeneratedPolygonalNodeAndIntoIt(@TempDir java.nio.file.Path dir) throws Exception {
		Model model = new Model("Hall");
		model.setJavaPackageName("hall");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		ActiveObjectClass carrier = new ActiveObjectClass("Carrier");
		model.addModelElement(main);
		model.addModelElement(carrier);
		Level level = GeneratedModel.level(main);
		Network network = new Network("network");
		level.addModelElement(network);
		PointNode a = node(network, "a", 0, 0);
		PolygonNode<Network> hall = new PolygonNode<>("hall");
		hall.setX(100);
		hall.setY(30);
		hall.setPointList(new GPrecisionPointList<>(new double[] { 0, 0, 40, 0, 40, 40, 0, 40 }));
		hall.addAttractor(attractor("door", 130, 50));
		hall.addAttractor(attractor("seat", 130, 65));
		network.addModelElement(hall);
		path(network, "corridor", a, hall, 0, 0, 0, 0, 0, 50, 100, 50);
		// a storage of two racks with the aisle between them, 5 cells of 3 levels each, an exit port at the end of
		// the stairs from the hall, and a pillar 20 pixels round at (300, 300)
		Storage racks = new Storage("racks");
		racks.setX(300);
		racks.setWidth(100);
		racks.setHeight(20);
		racks.setType(StorageTypeEnum.twoStorages);
		racks.setNumberOfCells(5);
		racks.setNumberOfLevels(3);
		racks.setNumberOfDeepPositions(1);
		racks.setLevelHeight(10);
		racks.setAisleHeight(10);
		racks.setRightHeight(20);
		racks.setRightAisleHeight(10);
		network.addModelElement(racks);
		path(network, "aisle", node(network, "r1", 300, 25), node(network, "r2", 400, 25), 300, 25, 0, 0, 100, 0);
		NetworkPort exit = new NetworkPort("exit");
		exit.setX(200);
		exit.setY(50);
		network.addModelElement(exit);
		path(network, "stairs", hall, exit, 140, 50, 0, 0, 60, 0);
		OvalWall pillar = new OvalWall("pillar");
		pillar.setX(300);
		pillar.setY(300);
		pillar.setCircle(true);
		pillar.setRadiusX(20);
		level.addModelElement(pillar);
		GeneratedModel.variable(main, "double", "doorIn", "-1");
		GeneratedModel.variable(main, "double", "seatIn", "-1");
		GeneratedModel.variable(main, "String", "seated", "\"\"");
		GeneratedModel.variable(main, "String", "inside", "\"\"");
		GeneratedModel.variable(main, "String", "markup", "\"\"");
		main.setStartupCode("setupSpace(500, 500); Carrier c = new Carrier(); c.createAndStart(this); c.setSpace(this);"
				+ " c.setLocation(a); c.setSpeed(toPixels(2, LengthUnits.METER)); c.moveTo(door);"
				+ " new DynamicEvent(this, 1) { @Override public void execute() { super.execute(); doorIn = c.timeToArrival(); } };"
				+ " new DynamicEvent(this, 20) { @Override public void execute() { super.execute(); c.moveTo(seat); } };"
				+ " new DynamicEvent(this, 20.5) { @Override public void execute() { super.execute(); seatIn = c.timeToArrival(); } };"
				+ " new DynamicEvent(this, 24) { @Override public void execute() { super.execute(); seated = c.getX() + \" \" + c.getY(); } };"
				+ " new DynamicEvent(this, 25) { @Override public void execute() { super.execute(); c.moveTo(hall); } };"
				+ " new DynamicEvent(this, 34) { @Override public void execute() { super.execute();"
				+ " inside = hall.contains(c.getX(), c.getY()) + \" \" + c.isMoving() + \" \" + hall.contains(150, 50); } };"
				+ " markup = racks.capacity() + \" \" + (exit.getNetwork() == network) + \" \" + pillar.contains(310, 300) + \" \" + pillar.contains(330, 300);");

		Engine engine = GeneratedModel.run(dir, model, main, 35);
		Object root = engine.getRoot();
		assertEquals(17.0, (Double) GeneratedModel.get(root, "doorIn"), 1e-9);
		assertEquals(1.0, (Double) GeneratedModel.get(root, "seatIn"), 1e-9);
		assertEquals("130.0 65.0", GeneratedModel.get(root, "seated"));
		assertEquals("true false false", GeneratedModel.get(root, "inside"));
		assertEquals("30 true true false", GeneratedModel.get(root, "markup"));
	}

	/**
	 * A GIS map holds the points A (52.5 N, 13.4 E) and B (52.6 N, 13.5 E) and, in its network, the
	 * route from A north to 52.6 N, then east to B. The engine measures on the sphere of radius
	 * 6378137 m at geocentric latitudes (atan((1 - f)^2 tan lat), f = 1 / 298.257223563: 52.313972
	 * and 52.414145 degrees): the first leg is 6378137 * 0.100173 * pi / 180 = 11151.210 m, the
	 * second, 0.1 degree of longitude there, 2 * 6378137 * asin(cos 52.414145 * sin 0.05) = 6789.927
	 * m: 17941.137 m in all. The agent's route provider goes straight: from A to B 13059.757 m. The
	 * region around A holds A, not B.
	 */
	@Test
	void aGeneratedGISRouteIsAsLongAsItsLegsOnTheEarth(@TempDir java.nio.file.Path dir) throws Exception {
		Model model = new Model("Map");
		model.setJavaPackageName("map");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		Level level = new Level("level");
		main.addModelElement(level);
		GISMap map = new GISMap("map");
		map.setLatitude(52.55);
		map.setLongitude(13.45);
		level.addModelElement(map);
		GISNetwork roads = new GISNetwork("roads");
		map.addModelElement(roads);
		GISPoint a = GeneratedModel.gisPoint(roads, "a", 52.5, 13.4), b = GeneratedModel.gisPoint(roads, "b", 52.6, 13.5);
		GISRoute route = new GISRoute("route");
		route.setPointList(new GPrecisionPointList<>(new double[] { 52.5, 13.4, 52.6, 13.4, 52.6, 13.5 }));
		route.setSource(a);
		route.setTarget(b);
		roads.addModelElement(route);
		GISRegion district = new GISRegion("district");
		district.setPointList(new GPrecisionPointList<>(new double[] { 52.45, 13.35, 52.45, 13.45, 52.55, 13.45, 52.55, 13.35 }));
		map.addModelElement(district);
		RouteProvider straight = new RouteProvider();
		straight.setName("straight");
		main.addModelElement(straight);
		GeneratedModel.variable(main, "String", "lengths", "\"\"");
		main.setStartupCode("lengths = String.format(java.util.Locale.ROOT, \"%.3f %.3f %b %b\", route.length(),"
				+ " straight.getDistance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude()),"
				+ " district.contains(52.5, 13.4), district.contains(52.6, 13.5));");

		Engine engine = GeneratedModel.run(dir, model, main, 1);
		assertEquals("17941.137 13059.757 true false", GeneratedModel.get(engine.getRoot(), "lengths"));
	}

	private static Attractor attractor(String name, double x, double y) {
		Attractor attractor = new Attractor(name);
		attractor.setX(x);
		attractor.setY(y);
		return attractor;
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
