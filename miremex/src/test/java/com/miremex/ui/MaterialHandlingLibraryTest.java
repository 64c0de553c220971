package com.miremex.ui;

import static com.miremex.ui.GeneratedModel.block;
import static com.miremex.ui.GeneratedModel.connect;
import static com.miremex.ui.GeneratedModel.embed;
import static com.miremex.ui.GeneratedModel.get;
import static com.miremex.ui.GeneratedModel.library;
import static com.miremex.ui.GeneratedModel.parameter;
import static com.miremex.ui.GeneratedModel.points;
import static com.miremex.ui.GeneratedModel.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.libraries.material_handling.Convey;
import com.miremex.libraries.processmodeling.Source;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.library.Library;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Material Handling Library's blocks as its descriptor gives them, with the Process Modeling
 * Library's: dropped into an agent type, connected and given values, over space markup of the
 * agent type, generated, compiled against the engine and the libraries and run behind the licence
 * check to figures computed by hand.
 */
class MaterialHandlingLibraryTest {

	@TempDir
	java.nio.file.Path dir;

	private final Library library;
	private final Library processModeling;
	private final Model model = new Model("Plant");
	private final ActiveObjectClass main = new ActiveObjectClass("Main");

	MaterialHandlingLibraryTest() throws Exception {
		library = library(Convey.class, "MaterialHandlingLibrary.jar");
		processModeling = library(Source.class, "ProcessModelingLibrary.jar");
		model.setJavaPackageName("plant");
		model.addModelElement(main);
	}

	@Test
	void everyBlockEmbeddedAsDroppedBuildsAndRuns() throws Exception {
		Model blocks = new Model("Blocks");
		blocks.setJavaPackageName("blocks");
		ActiveObjectClass all = GeneratedModel.everyBlock(blocks, library);
		// a fleet's transporters start at a home node
		Level level = new Level("level");
		all.addModelElement(level);
		Network network = new Network("network");
		level.addModelElement(network);
		node(network, "home", 0);
		all.getEmbeddedObjects().stream().filter(e -> e.getName().equals("transporterFleet")).findFirst().orElseThrow()
				.addModelElement(value(parameter(block(library, "TransporterFleet"), "homeNodes"), "new Node[] { home }"));
		GeneratedModel.run(dir, blocks, all, 10);
	}

	/**
	 * At 5 pixels a metre, a conveyor of 50 pixels is 10 m long, and runs at the 1 m/s the
	 * library's conveyors have by default. Two agents arrive 5 s apart from 5 s and are conveyed
	 * from its start to its end: they leave at 15 and 20 s.
	 */
	@Test
	void conveyCarriesAgentsAlongAGeneratedConveyor() throws Exception {
		ConveyorNetwork network = new ConveyorNetwork("conveyors");
		GeneratedModel.level(main).addModelElement(network);
		Conveyor belt = new Conveyor("belt");
		belt.setY(20);
		belt.setPointList(points(0, 0, 50, 0));
		network.addModelElement(belt);
		EmbeddedObject arrivals = source(5, 2);
		ActiveObjectClass conveyType = block(library, "Convey");
		EmbeddedObject convey = embed(main, "convey", conveyType);
		convey.addModelElement(value(parameter(conveyType, "sourceConveyor"), "belt"));
		convey.addModelElement(value(parameter(conveyType, "targetConveyor"), "belt"));
		EmbeddedObject sink = sink();
		connect(main, arrivals, "out", convey, "in");
		connect(main, convey, "out", sink, "in");

		assertEquals("15.0 20.0 ", get(GeneratedModel.run(dir, model, main, 30).getRoot(), "left"));
	}

	/**
	 * At 5 pixels a metre, a path of 500 pixels joins nodes a and b 100 m apart. The one
	 * transporter of a fleet waits at a, its home, and drives at 2 m/s (starting and stopping take
	 * no noticeable time). An agent appears at b at 10 s; it seizes the transporter, which comes
	 * to it in 50 s, is moved by it to a in 50 s more and releases it.
	 */
	@Test
	void aTransporterOfAFleetFetchesAndCarriesAnAgentOverAGeneratedPath() throws Exception {
		Network network = new Network("network");
		GeneratedModel.level(main).addModelElement(network);
		PointNode a = node(network, "a", 0);
		PointNode b = node(network, "b", 500);
		Path path = new Path("ab");
		path.setPointList(points(0, 0, 500, 0));
		path.setSource(a);
		path.setTarget(b);
		network.addModelElement(path);
		main.setStartupCode("setupSpace(600, 100);");
		ActiveObjectClass fleetType = block(library, "TransporterFleet");
		EmbeddedObject fleet = embed(main, "fleet", fleetType);
		fleet.addModelElement(value(parameter(fleetType, "homeNodes"), "new Node[] { a }"));
		fleet.addModelElement(value(parameter(fleetType, "maximumSpeed"), "2"));
		fleet.addModelElement(value(parameter(fleetType, "acceleration"), "1e6"));
		fleet.addModelElement(value(parameter(fleetType, "deceleration"), "1e6"));
		EmbeddedObject arrivals = source(10, 1);
		arrivals.addModelElement(value(parameter(block(processModeling, "Source"), "onAfterCreate"),
				"agent.setSpace(this); agent.setLocation(b);"));
		ActiveObjectClass seizeType = block(library, "SeizeTransporter");
		EmbeddedObject seize = embed(main, "seize", seizeType);
		seize.addModelElement(value(parameter(seizeType, "fleet"), "fleet"));
		ActiveObjectClass moveType = block(library, "MoveByTransporter");
		EmbeddedObject move = embed(main, "move", moveType);
		move.addModelElement(value(parameter(moveType, "seizeTransporter"), "false"));
		move.addModelElement(value(parameter(moveType, "releaseTransporter"), "false"));
		move.addModelElement(value(parameter(moveType, "destinationNode"), "a"));
		move.addModelElement(value(parameter(moveType, "loadingTime"), "0"));
		move.addModelElement(value(parameter(moveType, "unloadingTime"), "0"));
		GeneratedModel.variable(main, "double", "fetched", "-1");
		move.addModelElement(value(parameter(moveType, "onEnter"), "fetched = time();"));
		EmbeddedObject release = embed(main, "release", block(library, "ReleaseTransporter"));
		EmbeddedObject sink = sink();
		connect(main, arrivals, "out", seize, "in");
		connect(main, seize, "out", move, "in");
		connect(main, move, "out", release, "in");
		connect(main, release, "out", sink, "in");

		Object root = GeneratedModel.run(dir, model, main, 150).getRoot();
		// it sets off at once, but stops at b within the 1e-4 m past the path's end that the arrival
		// event needs (the update step at 60 s has it brake), so its arrival is seen at the next step
		assertEquals(60, (Double) get(root, "fetched"), 0.15);
		assertEquals(50, Double.parseDouble(((String) get(root, "left")).trim()) - (Double) get(root, "fetched"), 1e-3);
	}

	/**
	 * At 5 pixels a metre, a rack of two bays and two shelves stands 20 m east of the origin, the
	 * storage of a StorageSystem. An agent that moves at 1 m/s appears at the origin at 10 s; Store
	 * takes it into the first cell (its centre 20.5 m east) by 30.5 s, it waits there 10 s, and
	 * Retrieve takes it back to the origin and on by 61 s.
	 */
	@Test
	void storeAndRetrieveTakeAnAgentIntoARackCellAndBack() throws Exception {
		Level level = GeneratedModel.level(main);
		GeneratedModel.rack(level);
		ActiveObjectClass systemType = block(library, "StorageSystem");
		EmbeddedObject racks = embed(main, "racks", systemType);
		racks.addModelElement(value(parameter(systemType, "storages"), "new Storage[] { rack }"));
		EmbeddedObject arrivals = source(10, 1);
		arrivals.addModelElement(value(parameter(block(processModeling, "Source"), "onAfterCreate"), "agent.setSpeed(5);"));
		ActiveObjectClass storeType = block(library, "Store");
		EmbeddedObject store = embed(main, "store", storeType);
		store.addModelElement(value(parameter(storeType, "storage"), "racks"));
		store.addModelElement(value(parameter(storeType, "resourceType"), "self.RESOURCE_NONE"));
		ActiveObjectClass delayType = block(processModeling, "Delay");
		EmbeddedObject stay = embed(main, "stay", delayType);
		stay.addModelElement(value(parameter(delayType, "delayTime"), "10"));
		stay.addModelElement(value(parameter(delayType, "onEnter"), "left += time() + \" \";"));
		ActiveObjectClass retrieveType = block(library, "Retrieve");
		EmbeddedObject retrieve = embed(main, "retrieve", retrieveType);
		retrieve.addModelElement(value(parameter(retrieveType, "resourceType"), "self.RESOURCE_NONE"));
		retrieve.addModelElement(value(parameter(retrieveType, "destinationType"), "self.DEST_XYZ"));
		EmbeddedObject sink = sink();
		connect(main, arrivals, "out", store, "in");
		connect(main, store, "out", stay, "in");
		connect(main, stay, "out", retrieve, "in");
		connect(main, retrieve, "out", sink, "in");

		assertEquals("30.5 61.0 ", get(GeneratedModel.run(dir, model, main, 100).getRoot(), "left"));
	}

	private static PointNode node(Network network, String name, double x) {
		PointNode node = new PointNode(name);
		node.setX(x);
		network.addModelElement(node);
		return node;
	}

	/** A Source of the given number of agents, one each given number of seconds, the first after that time. */
	private EmbeddedObject source(double interarrivalTime, int agents) {
		ActiveObjectClass sourceType = block(processModeling, "Source");
		EmbeddedObject arrivals = GeneratedModel.source(main, processModeling, interarrivalTime);
		arrivals.addModelElement(value(parameter(sourceType, "limitArrivals"), "true"));
		arrivals.addModelElement(value(parameter(sourceType, "maxArrivals"), String.valueOf(agents)));
		return arrivals;
	}

	/** A Sink that notes in the variable left the time each agent reaches it. */
	private EmbeddedObject sink() {
		GeneratedModel.variable(main, "String", "left", "\"\"");
		ActiveObjectClass sinkType = block(processModeling, "Sink");
		EmbeddedObject sink = embed(main, "sink", sinkType);
		sink.addModelElement(value(parameter(sinkType, "onEnter"), "left += time() + \" \";"));
		return sink;
	}

}
