package com.miremex.ui;

import static com.miremex.ui.GeneratedModel.block;
import static com.miremex.ui.GeneratedModel.connect;
import static com.miremex.ui.GeneratedModel.embed;
import static com.miremex.ui.GeneratedModel.parameter;
import static com.miremex.ui.GeneratedModel.points;
import static com.miremex.ui.GeneratedModel.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Engine;
import com.miremex.engine.markup.StopLine;
import com.miremex.libraries.road.CarDispose;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.GenericParameter;
import com.miremex.objectmodel.elements.graphical.LibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.references.ClassReference;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The space markup that the libraries' blocks use (conveyors, roads, rail), built in the object model with the
 * blocks that move agents along it, generated, compiled against the engine and its libraries and
 * run behind the licence check to figures computed by hand.
 */
class LibraryMarkupGeneratorTest {

	/**
	 * At 5 pixels a metre, a conveyor of 50 pixels is 10 m long; its controller gives it 2 m/s. A
	 * Source puts one agent on it at 2 s (Convey from the conveyor's start to its end), which
	 * leaves it for the Sink 5 s later.
	 */
	@Test
	void anAgentRidesAGeneratedConveyorAtTheSpeedItsControllerGives(@TempDir java.nio.file.Path dir) throws Exception {
		Model processModeling = library("Process Modeling Library", "com.miremex.libraries.processmodeling");
		ActiveObjectClass source = block(processModeling, "Source", "out");
		Parameter arrivalType = parameter(source, "arrivalType", "Source.ArrivalType", ModificatorEnum.STATIC);
		Parameter interarrivalTime = parameter(source, "interarrivalTime", "double", ModificatorEnum.DYNAMIC);
		Parameter limitArrivals = parameter(source, "limitArrivals", "boolean", ModificatorEnum.STATIC);
		Parameter maxArrivals = parameter(source, "maxArrivals", "long", ModificatorEnum.STATIC);
		ActiveObjectClass sink = block(processModeling, "Sink", "in");
		Parameter onEnter = parameter(sink, "onEnter", "void", ModificatorEnum.ACTION);
		onEnter.getArguments().add(new MethodArgument("agent", "T"));
		Model materialHandling = library("Material Handling Library", "com.miremex.libraries.material_handling");
		ActiveObjectClass convey = block(materialHandling, "Convey", "in", "out");
		Parameter sourceConveyor = parameter(convey, "sourceConveyor", "ConveyorPath", ModificatorEnum.DYNAMIC);
		sourceConveyor.getArguments().add(new MethodArgument("agent", "T"));
		Parameter targetConveyor = parameter(convey, "targetConveyor", "ConveyorPath", ModificatorEnum.DYNAMIC);
		targetConveyor.getArguments().add(new MethodArgument("agent", "T"));
		ActiveObjectClass pathDescriptor = block(materialHandling, "ConveyorPathDescriptor");
		Parameter maxSpeed = parameter(pathDescriptor, "maxSpeed", "double", ModificatorEnum.STATIC);
		Parameter initialSpeed = parameter(pathDescriptor, "initialSpeed", "double", ModificatorEnum.STATIC);

		Model model = new Model("Plant");
		model.setJavaPackageName("plant");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		Level level = GeneratedModel.level(main);
		ConveyorNetwork network = new ConveyorNetwork("conveyors");
		level.addModelElement(network);
		Conveyor belt = new Conveyor("belt");
		belt.setY(20);
		belt.setPointList(points(0, 0, 50, 0));
		LibraryElementController controller = new LibraryElementController();
		controller.setAocReference(new ClassReference<>(pathDescriptor));
		controller.setParent(belt);
		controller.addModelElement(value(maxSpeed, "2"));
		controller.addModelElement(value(initialSpeed, "2"));
		belt.setLibraryController(controller);
		network.addModelElement(belt);
		GeneratedModel.variable(main, "double", "leftAt", "-1");
		EmbeddedObject arrivals = embed(main, "arrivals", source);
		arrivals.addModelElement(value(arrivalType, "self.INTERARRIVAL_TIME"));
		arrivals.addModelElement(value(interarrivalTime, "2"));
		arrivals.addModelElement(value(limitArrivals, "true"));
		arrivals.addModelElement(value(maxArrivals, "1"));
		EmbeddedObject conveying = embed(main, "conveying", convey);
		conveying.addModelElement(value(sourceConveyor, "belt"));
		conveying.addModelElement(value(targetConveyor, "belt"));
		EmbeddedObject exit = embed(main, "exit", sink);
		exit.addModelElement(value(onEnter, "leftAt = time();"));
		connect(main, arrivals, source, "out", conveying, convey, "in");
		connect(main, conveying, convey, "out", exit, sink, "in");

		Engine engine = GeneratedModel.run(dir, model, main, 20);
		assertEquals(7.0, (Double) GeneratedModel.get(engine.getRoot(), "leftAt"), 1e-6);
	}

	/**
	 * At 5 pixels a metre, a one-lane road of 100 m leads west to east into an intersection, whose
	 * lane connector (10 m straight on) leads to a road of 100 m on. A CarSource puts a car on the
	 * first road every 10 s, two in all; a CarMoveTo sends it to the second road's end, where a
	 * CarDispose takes it. At 60 km/h the first car drives its 210 m in 12.6 s; a stop line halfway
	 * along the first road, which turns red at 14 s after the first car has passed it, holds the
	 * second.
	 */
	@Test
	void aCarDrivesOverAGeneratedIntersectionToTheRoadsEndAndTheNextStopsAtARedStopLine(@TempDir java.nio.file.Path dir)
			throws Exception {
		Model roadTraffic = library("Road Traffic Library", "com.miremex.libraries.road");
		ActiveObjectClass carSource = block(roadTraffic, "CarSource", "out");
		Parameter arrivalType = parameter(carSource, "arrivalType", "RoadTrafficLibraryConstants.ArrivalType", ModificatorEnum.STATIC);
		Parameter interarrivalTime = parameter(carSource, "interarrivalTime", "double", ModificatorEnum.DYNAMIC);
		Parameter limitArrivals = parameter(carSource, "limitArrivals", "boolean", ModificatorEnum.STATIC);
		Parameter maxArrivals = parameter(carSource, "maxArrivals", "int", ModificatorEnum.STATIC);
		Parameter entry = parameter(carSource, "road", "Road", ModificatorEnum.DYNAMIC);
		entry.getArguments().add(new MethodArgument("agent", "T"));
		ActiveObjectClass carMoveTo = block(roadTraffic, "CarMoveTo", "in", "out");
		Parameter destination = parameter(carMoveTo, "road", "Road", ModificatorEnum.DYNAMIC);
		destination.getArguments().add(new MethodArgument("agent", "T"));
		ActiveObjectClass carDispose = block(roadTraffic, "CarDispose", "in");
		Parameter onEnter = parameter(carDispose, "onEnter", "void", ModificatorEnum.ACTION);
		onEnter.getArguments().add(new MethodArgument("agent", "T"));

		Model model = new Model("Town");
		model.setJavaPackageName("town");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		RoadNetwork network = new RoadNetwork("roads");
		GeneratedModel.level(main).addModelElement(network);
		Road west = road(network, "west", 0, 500), east = road(network, "east", 550, 1050);
		RoadJunction crossing = new RoadJunction("crossing");
		crossing.setX(525);
		network.addModelElement(crossing);
		west.setTarget(crossing);
		east.setSource(crossing);
		LaneConnector straightOn = new LaneConnector("straightOn");
		crossing.addModelElement(straightOn);
		straightOn.setSource(west);
		straightOn.setTarget(east);
		RoadStopline stop = new RoadStopline("stop");
		stop.setOffset(250);
		stop.setOnForwardSide(true);
		stop.setLeftLane(1);
		west.addModelElement(stop);
		GeneratedModel.variable(main, "double", "disposedAt", "-1");
		main.setStartupCode("new DynamicEvent(this, 14) { @Override public void execute() { super.execute();"
				+ " stop.setSignal(TrafficLightSignal.SIGNAL_RED); } };");
		EmbeddedObject cars = embed(main, "cars", carSource);
		cars.addModelElement(value(arrivalType, "com.miremex.libraries.road.RoadTrafficLibraryConstants.ArrivalType.INTERARRIVAL_TIME"));
		cars.addModelElement(value(interarrivalTime, "10"));
		cars.addModelElement(value(limitArrivals, "true"));
		cars.addModelElement(value(maxArrivals, "2"));
		cars.addModelElement(value(entry, "west"));
		EmbeddedObject drive = embed(main, "drive", carMoveTo);
		drive.addModelElement(value(destination, "east"));
		EmbeddedObject park = embed(main, "park", carDispose);
		park.addModelElement(value(onEnter, "disposedAt = time();"));
		connect(main, cars, carSource, "out", drive, carMoveTo, "in");
		connect(main, drive, carMoveTo, "out", park, carDispose, "in");

		Object root = GeneratedModel.run(dir, model, main, 60).getRoot();
		assertEquals(10 + 210 / (60 / 3.6), (Double) GeneratedModel.get(root, "disposedAt"), 1e-6);
		assertEquals(1, ((CarDispose<?>) GeneratedModel.get(root, "park")).count());
		assertEquals(1, ((StopLine<?>) GeneratedModel.get(root, "stop")).queueSize());
	}

	/**
	 * At 5 pixels a metre, a track of 100 m ends at a switch to a second track. A TrainSource puts a
	 * one-car train at 30 m of the first track; a TrainMoveTo sends it at 20 m/s (no acceleration)
	 * by an automatic route to the second track, over the switch. Its car reaches the switch after
	 * 3.5 s, where the rail library's edition check stops a run that has no licence for it.
	 */
	@Test
	void aTrainGoesAlongAGeneratedTrackToTheSwitchWhereTheEditionCheckStopsIt(@TempDir java.nio.file.Path dir) throws Exception {
		Model rail = library("Rail Library", "com.miremex.libraries.rail");
		ActiveObjectClass trainSource = block(rail, "TrainSource", "out");
		GenericParameter carType = new GenericParameter();
		carType.setName("RC");
		carType.setValue(new CodeValue("RC extends Agent"));
		trainSource.getGenericParameters().add(carType);
		Parameter locationType = parameter(trainSource, "locationType", "RailConstants.LocationType", ModificatorEnum.STATIC);
		Parameter firstArrivalMode = parameter(trainSource, "firstArrivalMode", "RailConstants.FirstArrivalMode", ModificatorEnum.STATIC);
		Parameter limitArrivals = parameter(trainSource, "limitArrivals", "boolean", ModificatorEnum.STATIC);
		Parameter maxArrivals = parameter(trainSource, "maxArrivals", "int", ModificatorEnum.STATIC);
		Parameter track = parameter(trainSource, "track", "RailwayTrack", ModificatorEnum.DYNAMIC);
		Parameter fromStart = parameter(trainSource, "offsetFromBeginningOfTrack", "boolean", ModificatorEnum.DYNAMIC);
		Parameter offset = parameter(trainSource, "offset", "double", ModificatorEnum.DYNAMIC);
		Parameter numberOfCars = parameter(trainSource, "numberOfCars", "int", ModificatorEnum.DYNAMIC);
		for (Parameter p : List.of(track, fromStart, offset, numberOfCars)) {
			p.getArguments().add(new MethodArgument("agent", "T"));
		}
		offset.getArguments().add(new MethodArgument("distance", "double"));
		ActiveObjectClass trainMoveTo = block(rail, "TrainMoveTo", "in", "out");
		Parameter targetType = parameter(trainMoveTo, "targetType", "RailConstants.TargetType", ModificatorEnum.STATIC);
		Parameter routeType = parameter(trainMoveTo, "routeType", "RailConstants.RouteType", ModificatorEnum.STATIC);
		Parameter startOptions = parameter(trainMoveTo, "startOptions", "RailConstants.AccelerationOptions", ModificatorEnum.STATIC);
		Parameter targetTrack = parameter(trainMoveTo, "targetTrack", "RailwayTrack", ModificatorEnum.DYNAMIC);
		targetTrack.getArguments().add(new MethodArgument("car", "T"));
		ActiveObjectClass trainDispose = block(rail, "TrainDispose", "in");

		Model model = new Model("Yard");
		model.setJavaPackageName("yard");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		Railyard yard = new Railyard("yard");
		GeneratedModel.level(main).addModelElement(yard);
		RailTrack first = track(yard, "first", 0, 500), second = track(yard, "second", 500, 1000);
		RailroadSwitch points = new RailroadSwitch("points");
		points.setX(500);
		yard.addModelElement(points);
		first.setTarget(points);
		second.setSource(points);
		EmbeddedObject trains = embed(main, "trains", trainSource);
		trains.addModelElement(value(locationType, "self.LOCATION_TRACK_OFFSET"));
		trains.addModelElement(value(firstArrivalMode, "self.AT_START"));
		trains.addModelElement(value(limitArrivals, "true"));
		trains.addModelElement(value(maxArrivals, "1"));
		trains.addModelElement(value(track, "first"));
		trains.addModelElement(value(fromStart, "true"));
		trains.addModelElement(value(offset, "30"));
		trains.addModelElement(value(numberOfCars, "1"));
		EmbeddedObject move = embed(main, "move", trainMoveTo);
		move.addModelElement(value(targetType, "self.TARGET_AT_TRACK_OFFSET"));
		move.addModelElement(value(routeType, "self.ROUTE_AUTO"));
		move.addModelElement(value(startOptions, "self.ACCELERATE_NO"));
		move.addModelElement(value(targetTrack, "second"));
		EmbeddedObject leave = embed(main, "leave", trainDispose);
		connect(main, trains, trainSource, "out", move, trainMoveTo, "in");
		connect(main, move, trainMoveTo, "out", leave, trainDispose, "in");

		Engine engine = GeneratedModel.runToError(dir, model, main, 100, "not available in this edition");
		assertEquals((100 - 30) / 20.0, engine.time(), 1e-9);
	}

	private static Model library(String name, String packageName) {
		Model library = new Model(name);
		library.setJavaPackageName(packageName);
		return library;
	}

	/** A one-lane one-way road from x1 to x2 along y = 0. */
	private static Road road(RoadNetwork network, String name, double x1, double x2) {
		Road road = new Road(name);
		road.setX(x1);
		road.setBidirectional(false);
		road.setPointList(points(0, 0, x2 - x1, 0));
		network.addModelElement(road);
		return road;
	}

	/** A rail track from x1 to x2 along y = 0. */
	private static RailTrack track(Railyard yard, String name, double x1, double x2) {
		RailTrack track = new RailTrack(name);
		track.setX(x1);
		track.setPointList(points(0, 0, x2 - x1, 0));
		yard.addModelElement(track);
		return track;
	}
}
