package com.miremex.ui;

import static com.miremex.ui.GeneratedModel.block;
import static com.miremex.ui.GeneratedModel.connect;
import static com.miremex.ui.GeneratedModel.embed;
import static com.miremex.ui.GeneratedModel.level;
import static com.miremex.ui.GeneratedModel.parameter;
import static com.miremex.ui.GeneratedModel.points;
import static com.miremex.ui.GeneratedModel.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Engine;
import com.miremex.engine.markup.StopLine;
import com.miremex.libraries.road.CarDispose;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.RobotLink;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.GenericParameter;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.LibraryElementController;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.fluid.BulkConveyorBelt;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.markup.fluid.StorageTank;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.PositionOnConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.TurnStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightState;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightType;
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
	 * At 5 pixels a metre, a conveyor of 50 pixels is 10 m long; its controller gives it and a
	 * feeder of 4 m, which joins it from the side at a spur 2 m on, 2 m/s. A Source puts one item
	 * of 1 m on the feeder at 2 s (Convey from the feeder's start to the conveyor's end): its front
	 * reaches the spur at 4 s, crosses the 0.5 m to the conveyor by 4.25 s and reaches the station
	 * of 2 m (4 m to 6 m) at 5.25 s. The station takes it in to its end by 6.25 s and holds it there
	 * its 5 s process time (its centre at 5.5 m, 27.5 pixels), then lets it go the last 4 m to the
	 * Sink at 13.25 s. Beside it the other conveyor markup is made and started with the network:
	 * conveyors through a turntable, a transfer table and a turn station, a position on one of
	 * them, a custom station.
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
		Parameter onEnter = action(sink, "onEnter");
		Model materialHandling = library("Material Handling Library", "com.miremex.libraries.material_handling");
		ActiveObjectClass convey = convey(materialHandling), pathDescriptor = conveyorPathDescriptor(materialHandling);
		Parameter sourceConveyor = parameterOf(convey, "sourceConveyor"), targetConveyor = parameterOf(convey, "targetConveyor");
		Parameter maxSpeed = parameterOf(pathDescriptor, "maxSpeed"), initialSpeed = parameterOf(pathDescriptor, "initialSpeed");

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
		// the other conveyor markup, beside the belt: conveyors through a turntable, a transfer table
		// and a turn station, a position on one of them, a custom station
		ActiveObjectClass stationDescriptor = block(materialHandling, "ConveyorSimpleStationDescriptor");
		Parameter processTime = parameter(stationDescriptor, "processTime", "double", ModificatorEnum.DYNAMIC);
		processTime.getArguments().add(new MethodArgument("from", "T"));
		processTime.getArguments().add(new MethodArgument("resources", "List<T>"));
		List<OMAbstractModelElement> nodes = List.of(new Turntable("turntable"), new TransferTable("transferTable"),
				new TurnStation("turnStation"), new CustomStation("custom"));
		Conveyor spare = null;
		for (int i = 0; i < nodes.size(); i++) {
			AbstractGraphicalElement node = (AbstractGraphicalElement) nodes.get(i);
			node.setX(100 * i);
			node.setY(100);
			network.addModelElement(node);
			if (i < 3) {
				Conveyor in = new Conveyor("to_" + node.getName());
				in.setX(100 * i - 50);
				in.setY(100);
				in.setPointList(points(0, 0, 45, 0));
				network.addModelElement(in);
				in.setTarget((IConnectable) node);
				spare = new Conveyor("from_" + node.getName());
				spare.setX(100 * i + 5);
				spare.setY(100);
				spare.setPointList(points(0, 0, 40, 0));
				network.addModelElement(spare);
				spare.setSource((IConnectable) node);
			}
		}
		ConveyorSpur spur = new ConveyorSpur("spur");
		spur.setOffset(10);
		spur.setOnRightSide(true);
		belt.addModelElement(spur);
		Conveyor feeder = new Conveyor("feeder");
		feeder.setX(10);
		feeder.setY(42.5);
		feeder.setPointList(points(0, 0, 0, -20));
		feeder.setLibraryController(controller(feeder, pathDescriptor, value(maxSpeed, "2"), value(initialSpeed, "2")));
		network.addModelElement(feeder);
		feeder.setTarget(spur);
		ConveyorSimpleStation station = new ConveyorSimpleStation("station");
		station.setOffset(30);
		station.setLength(new UnitValue<>(2.0, LengthUnits.METER));
		station.setLibraryController(controller(station, stationDescriptor, value(processTime, "5")));
		belt.addModelElement(station);
		PositionOnConveyor position = new PositionOnConveyor("position");
		position.setOffset(20);
		spare.addModelElement(position);
		GeneratedModel.variable(main, "double", "leftAt", "-1");
		GeneratedModel.variable(main, "Agent", "item", null);
		GeneratedModel.variable(main, "double", "xAt11", "-1");
		main.setStartupCode("new DynamicEvent(this, 11) { @Override public void execute() { super.execute(); xAt11 = item.getX(); } };");
		EmbeddedObject arrivals = embed(main, "arrivals", source);
		arrivals.addModelElement(value(arrivalType, "self.INTERARRIVAL_TIME"));
		arrivals.addModelElement(value(interarrivalTime, "2"));
		arrivals.addModelElement(value(limitArrivals, "true"));
		arrivals.addModelElement(value(maxArrivals, "1"));
		arrivals.addModelElement(value(action(source, "onExit"), "item = agent;"));
		EmbeddedObject conveying = embed(main, "conveying", convey);
		conveying.addModelElement(value(sourceConveyor, "feeder"));
		conveying.addModelElement(value(targetConveyor, "belt"));
		EmbeddedObject exit = embed(main, "exit", sink);
		exit.addModelElement(value(onEnter, "leftAt = time();"));
		connect(main, arrivals, source, "out", conveying, convey, "in");
		connect(main, conveying, convey, "out", exit, sink, "in");

		Engine engine = GeneratedModel.run(dir, model, main, 20);
		assertEquals(27.5, (Double) GeneratedModel.get(engine.getRoot(), "xAt11"), 1e-6);
		assertEquals(13.25, (Double) GeneratedModel.get(engine.getRoot(), "leftAt"), 1e-6);
	}

	/**
	 * At 5 pixels a metre, a one-lane road of 100 m leads west to east into an intersection, whose
	 * lane connector (drawn by hand, 10 m straight on) leads to a road of 100 m on. A CarSource puts a car on the
	 * first road every 10 s, two in all; a CarMoveTo sends it to the second road's end, where a
	 * CarDispose takes it. At 60 km/h the first car drives its 210 m in 12.6 s; a stop line halfway
	 * along the first road, which turns red at 14 s after the first car has passed it, holds the
	 * second.
	 */
	@Test
	void aCarDrivesOverAGeneratedIntersectionToTheRoadsEndAndTheNextStopsAtARedStopLine(@TempDir java.nio.file.Path dir)
			throws Exception {
		Model roadTraffic = library("Road Traffic Library", "com.miremex.libraries.road");
		ActiveObjectClass carSource = carSource(roadTraffic), carMoveTo = carMoveTo(roadTraffic);
		Parameter arrivalType = parameterOf(carSource, "arrivalType"), interarrivalTime = parameterOf(carSource, "interarrivalTime");
		Parameter limitArrivals = parameterOf(carSource, "limitArrivals"), maxArrivals = parameterOf(carSource, "maxArrivals");
		Parameter entry = parameterOf(carSource, "road");
		Parameter destination = parameterOf(carMoveTo, "road");
		ActiveObjectClass carDispose = block(roadTraffic, "CarDispose", "in");
		Parameter onEnter = action(carDispose, "onEnter");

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
		// drawn by hand: its own guideline, straight on along the lane's middle, 2 m right of the road's
		straightOn.setCustomPoints(true);
		straightOn.setX(500);
		straightOn.setY(10);
		straightOn.setPointList(points(0, 0, 50, 0));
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
	 * At 5 pixels a metre, three one-lane roads of 100 m, a car driving each from its start at 1 s
	 * at 60 km/h. On the first a parking lot of four parallel spaces of 5 m (the default angle 0)
	 * lies 50 m on, on the right; on the second a bus stop of 15 m, 50 m on; on the third a stop
	 * line 50 m on, which a traffic light holds red for 30 s, then green for 30 s. The first car
	 * reaches the middle of the lot, 60 m on, at 4.6 s and stands in its nearest space, the first:
	 * 52.5 m on, 5.5 m right of the road's line (half the 0.5 m median, a lane of 3.5 m, half a
	 * space as wide), the lot's one car at 20 s. It stays 30 s, then drives off from standstill at
	 * 1.8 m/s² the 40 m to the road's end, where it leaves the network (to the 0.1 s step the
	 * library moves cars in) and the lot is empty. The second car stops at the middle of the bus
	 * stop, 57.5 m on; the third waits at the red line at 20 s and passes it only when it turns
	 * green, later than 30 s and the 3 s it takes on to the road's end.
	 */
	@Test
	void carsParkAtAGeneratedParkingLotAndBusStopAndWaitAtATrafficLightsRed(@TempDir java.nio.file.Path dir) throws Exception {
		ActiveObjectClass delay = delay();
		Parameter delayTime = parameterOf(delay, "delayTime");
		Parameter delayOnEnter = parameter(delay, "onEnter", "void", ModificatorEnum.ACTION);
		delayOnEnter.getArguments().add(new MethodArgument("agent", "T"));
		delayOnEnter.getArguments().add(new MethodArgument("delayTime", "double"));
		Model roadTraffic = library("Road Traffic Library", "com.miremex.libraries.road");
		ActiveObjectClass carSource = carSource(roadTraffic), carMoveTo = carMoveTo(roadTraffic);
		Parameter arrivalType = parameterOf(carSource, "arrivalType"), interarrivalTime = parameterOf(carSource, "interarrivalTime");
		Parameter limitArrivals = parameterOf(carSource, "limitArrivals"), maxArrivals = parameterOf(carSource, "maxArrivals");
		Parameter entry = parameterOf(carSource, "road");
		Parameter movesTo = parameterOf(carMoveTo, "movesTo");
		Parameter destination = parameterOf(carMoveTo, "road"), parkingLot = parameterOf(carMoveTo, "parkingLot");
		Parameter busStop = parameterOf(carMoveTo, "busStop");
		ActiveObjectClass carDispose = block(roadTraffic, "CarDispose", "in");
		Parameter onEnter = action(carDispose, "onEnter");

		Model model = new Model("Town");
		model.setJavaPackageName("town");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		RoadNetwork network = new RoadNetwork("roads");
		Level level = level(main);
		level.addModelElement(network);
		Road toLot = road(network, "toLot", 0, 500), toStop = road(network, "toStop", 0, 500), avenue = road(network, "avenue", 0, 500);
		toStop.setY(100);
		avenue.setY(200);
		ParkingLot lot = new ParkingLot("lot");
		lot.setOffset(250);
		lot.setOnForwardSide(true);
		lot.setParkingSpaceCount(4);
		toLot.addModelElement(lot);
		BusStop stop = new BusStop("stop");
		stop.setOffset(250);
		stop.setOnForwardSide(true);
		toStop.addModelElement(stop);
		RoadStopline line = new RoadStopline("line");
		line.setOffset(250);
		line.setOnForwardSide(true);
		line.setLeftLane(1);
		avenue.addModelElement(line);
		TrafficLight light = new TrafficLight("light");
		light.setType(TrafficLightType.STOP_LINES);
		light.getLines().add(line);
		light.getDurations().addAll(List.of(new CodeValue("30"), new CodeValue("30")));
		light.getStates().add(List.of(TrafficLightState.RED, TrafficLightState.GREEN));
		main.addModelElement(light);
		GeneratedModel.variable(main, "double", "passedAt", "-1");
		GeneratedModel.variable(main, "Agent", "parked", null);
		GeneratedModel.variable(main, "Agent", "waiting", null);
		GeneratedModel.variable(main, "int", "queuedAtRed", "-1");
		GeneratedModel.variable(main, "int", "parkedCars", "-1");
		GeneratedModel.variable(main, "double", "parkedX", "-1");
		GeneratedModel.variable(main, "double", "parkedY", "-1");
		GeneratedModel.variable(main, "double", "leftLotAt", "-1");
		main.setStartupCode("new DynamicEvent(this, 20) { @Override public void execute() { super.execute(); queuedAtRed = line.queueSize();"
				+ " parkedCars = lot.nCars(); parkedX = parked.getX(); parkedY = parked.getY(); } };");
		for (String[] flow : new String[][] { { "lot", "PARKING_LOT", "toLot", "parkingLot" }, { "stop", "BUS_STOP", "toStop", "busStop" },
				{ "line", "ROAD", "avenue", "road" } }) {
			EmbeddedObject cars = embed(main, flow[0] + "Cars", carSource);
			cars.addModelElement(value(arrivalType, "com.miremex.libraries.road.RoadTrafficLibraryConstants.ArrivalType.INTERARRIVAL_TIME"));
			cars.addModelElement(value(interarrivalTime, "1"));
			cars.addModelElement(value(limitArrivals, "true"));
			cars.addModelElement(value(maxArrivals, "1"));
			cars.addModelElement(value(entry, flow[2]));
			EmbeddedObject drive = embed(main, flow[0] + "Drive", carMoveTo);
			drive.addModelElement(value(movesTo, "self." + flow[1]));
			drive.addModelElement(value(flow[3].equals("road") ? destination : flow[3].equals("parkingLot") ? parkingLot : busStop, flow[0].equals("line") ? "avenue" : flow[0]));
			connect(main, cars, carSource, "out", drive, carMoveTo, "in");
		}
		EmbeddedObject passed = embed(main, "passed", carDispose);
		passed.addModelElement(value(onEnter, "passedAt = time();"));
		connect(main, (EmbeddedObject) main.getChildren().stream().filter(e -> "lineDrive".equals(e.getName())).findFirst().orElseThrow(), carMoveTo, "out", passed, carDispose, "in");
		for (String stay : new String[] { "lot", "stop" }) {
			EmbeddedObject staying = embed(main, stay + "Stay", delay);
			staying.addModelElement(value(delayTime, stay.equals("lot") ? "30" : "1000"));
			staying.addModelElement(value(delayOnEnter, (stay.equals("lot") ? "parked" : "waiting") + " = agent;"));
			connect(main, (EmbeddedObject) main.getChildren().stream().filter(e -> (stay + "Drive").equals(e.getName())).findFirst().orElseThrow(), carMoveTo, "out", staying, delay, "in");
		}
		EmbeddedObject leave = embed(main, "lotLeave", carMoveTo), gone = embed(main, "gone", carDispose);
		leave.addModelElement(value(movesTo, "self.ROAD"));
		leave.addModelElement(value(destination, "toLot"));
		gone.addModelElement(value(onEnter, "leftLotAt = time();"));
		connect(main, (EmbeddedObject) main.getChildren().stream().filter(e -> "lotStay".equals(e.getName())).findFirst().orElseThrow(), delay, "out", leave, carMoveTo, "in");
		connect(main, leave, carMoveTo, "out", gone, carDispose, "in");

		Object root = GeneratedModel.run(dir, model, main, 100).getRoot();
		com.miremex.engine.Agent waitingCar = (com.miremex.engine.Agent) GeneratedModel.get(root, "waiting");
		assertEquals(57.5, (Double) car(waitingCar, "getRoadOffset"), 1e-6);
		assertEquals(110, waitingCar.getY(), 1e-6);
		assertEquals(1, GeneratedModel.get(root, "parkedCars"));
		assertEquals(262.5, (Double) GeneratedModel.get(root, "parkedX"), 1e-6);
		assertEquals(27.5, (Double) GeneratedModel.get(root, "parkedY"), 1e-6);
		assertEquals(0, ((com.miremex.engine.markup.ParkingLot) GeneratedModel.get(root, "lot")).nCars());
		assertEquals(34.6 + Math.sqrt(2 * 40 / 1.8), (Double) GeneratedModel.get(root, "leftLotAt"), 0.1 + 1e-6);
		assertEquals(1, GeneratedModel.get(root, "queuedAtRed"));
		assertTrue((Double) GeneratedModel.get(root, "passedAt") > 30 + 250 / (60 / 3.6) / 5, "passed at " + GeneratedModel.get(root, "passedAt"));
	}

	/**
	 * At 5 pixels a metre, a one-lane road of 100 m with a parking lot of two parallel spaces of
	 * 5 m, 50 m on, on the right. A CarSource makes a car in the lot each second from 1 s, three in
	 * all, which stay there. The first two stand one in each space, 52.5 m and 57.5 m on, 5.5 m
	 * right of the road's line (half the 0.5 m median, a lane of 3.5 m, half a space as wide): the
	 * lot's two cars at 20 s. The third waits in the source while no space is free.
	 */
	@Test
	void carsEnteringAGeneratedParkingLotStandInItsSpaces(@TempDir java.nio.file.Path dir) throws Exception {
		ActiveObjectClass delay = delay();
		Parameter delayTime = parameterOf(delay, "delayTime");
		Model roadTraffic = library("Road Traffic Library", "com.miremex.libraries.road");
		ActiveObjectClass carSource = carSource(roadTraffic);
		Parameter appears = parameter(carSource, "appears", "RoadTrafficLibraryConstants.CarOriginType", ModificatorEnum.STATIC);
		Parameter parkingLot = parameter(carSource, "parkingLot", "ParkingLot", ModificatorEnum.DYNAMIC);
		parkingLot.getArguments().add(new MethodArgument("agent", "T"));

		Model model = new Model("Town");
		model.setJavaPackageName("town");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		RoadNetwork network = new RoadNetwork("roads");
		level(main).addModelElement(network);
		ParkingLot lot = new ParkingLot("lot");
		lot.setOffset(250);
		lot.setOnForwardSide(true);
		lot.setParkingSpaceCount(2);
		road(network, "toLot", 0, 500).addModelElement(lot);
		GeneratedModel.variable(main, "String", "parked", "\"\"");
		main.setStartupCode("new DynamicEvent(this, 20) { @Override public void execute() { super.execute(); parked = lot.nCars() + \" \" + lotCars.count();"
				+ " for (int i = 0; i < 2; i++) parked += \" \" + lot.getCarOnSpace(i).getX() + \" \" + lot.getCarOnSpace(i).getY(); } };");
		EmbeddedObject cars = embed(main, "lotCars", carSource);
		cars.addModelElement(value(parameterOf(carSource, "arrivalType"), "com.miremex.libraries.road.RoadTrafficLibraryConstants.ArrivalType.INTERARRIVAL_TIME"));
		cars.addModelElement(value(parameterOf(carSource, "interarrivalTime"), "1"));
		cars.addModelElement(value(parameterOf(carSource, "limitArrivals"), "true"));
		cars.addModelElement(value(parameterOf(carSource, "maxArrivals"), "3"));
		cars.addModelElement(value(appears, "com.miremex.libraries.road.RoadTrafficLibraryConstants.CarOriginType.IN_PARKING_LOT"));
		cars.addModelElement(value(parkingLot, "lot"));
		EmbeddedObject stay = embed(main, "stay", delay);
		stay.addModelElement(value(delayTime, "1000"));
		stay.addModelElement(value(parameter(delay, "maximumCapacity", "boolean", ModificatorEnum.STATIC), "true"));
		connect(main, cars, carSource, "out", stay, delay, "in");

		Object root = GeneratedModel.run(dir, model, main, 30).getRoot();
		assertEquals("2 2 262.5 27.5 287.5 27.5", GeneratedModel.get(root, "parked"));
	}

	/**
	 * At 5 pixels a metre, a track of 100 m ends at a switch to a second track. A TrainSource puts a
	 * one-car train at 30 m of the first track; a TrainMoveTo sends it at 20 m/s (no acceleration)
	 * by an automatic route to the second track, over the switch. Its car reaches the switch after
	 * 3.5 s, where the rail library's edition check stops a run that has no licence for it. A stop
	 * line lies on the second track.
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
		RailStopline stopLine = new RailStopline("stopLine");
		stopLine.setOffset(250);
		second.addModelElement(stopLine);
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

	/**
	 * At 5 pixels a metre: a jib crane at the origin (a 20 m jib 10 m high, its trolley at 10 m,
	 * its hook half a pixel under the jib) takes a box (1 m high) that appears 10 m east and turns
	 * it to 10 m north: at 1 m/s the hook comes down 8.9 m to the box's top, lifts it 1 m to the
	 * safe height, at 1 rpm the jib turns a quarter in 15 s and the hook lowers the box 1 m: 25.9 s.
	 * A box rides a 10 m conveyor at 2 m/s into a lift, which picks it up in 1 s, lifts it 4 m to
	 * the upper level at 1 m/s and drops it off in 1 s onto a 10 m conveyor there: 16 s. A pallet
	 * that moves at 1 m/s goes from the origin into the first cell of a rack (its centre 20.5 m
	 * east): 20.5 s. An overhead crane and a robot stand by.
	 */
	@Test
	void materialHandlingEquipmentMovesAnItemInTheTimesItsSpeedsGive(@TempDir java.nio.file.Path dir) throws Exception {
		Model processModeling = library("Process Modeling Library", "com.miremex.libraries.processmodeling");
		ActiveObjectClass source = block(processModeling, "Source", "out");
		parameter(source, "arrivalType", "Source.ArrivalType", ModificatorEnum.STATIC);
		Parameter onAfterCreate = parameter(source, "onAfterCreate", "void", ModificatorEnum.ACTION);
		onAfterCreate.getArguments().add(new MethodArgument("agent", "T"));
		ActiveObjectClass sink = block(processModeling, "Sink", "in");
		action(sink, "onEnter");
		Model materialHandling = library("Material Handling Library", "com.miremex.libraries.material_handling");
		ActiveObjectClass moveByCrane = block(materialHandling, "MoveByCrane", "in", "out");
		Parameter crane = parameter(moveByCrane, "crane", "Crane", ModificatorEnum.DYNAMIC);
		crane.getArguments().add(new MethodArgument("agent", "T"));
		Parameter destinationType = parameter(moveByCrane, "destinationType", "SeizeCrane.DestinationType", ModificatorEnum.STATIC);
		Parameter destinationX = parameter(moveByCrane, "destinationX", "double", ModificatorEnum.DYNAMIC);
		destinationX.getArguments().add(new MethodArgument("agent", "T"));
		Parameter destinationY = parameter(moveByCrane, "destinationY", "double", ModificatorEnum.DYNAMIC);
		destinationY.getArguments().add(new MethodArgument("agent", "T"));
		ActiveObjectClass jibDescriptor = block(materialHandling, "JibCraneDescriptor");
		Parameter rotationSpeed = parameter(jibDescriptor, "rotationSpeed", "double", ModificatorEnum.DYNAMIC);
		rotationSpeed.getArguments().add(new MethodArgument("object", "T"));
		rotationSpeed.getArguments().add(new MethodArgument("slow", "boolean"));
		Parameter hoistSpeed = parameter(jibDescriptor, "liftingSpeed", "double", ModificatorEnum.DYNAMIC);
		hoistSpeed.getArguments().add(new MethodArgument("object", "T"));
		hoistSpeed.getArguments().add(new MethodArgument("toFloor", "boolean"));

		ActiveObjectClass storageSystem = block(materialHandling, "StorageSystem");
		Parameter storages = parameter(storageSystem, "storages", "Storage[]", ModificatorEnum.STATIC);
		ActiveObjectClass store = block(materialHandling, "Store", "in", "out");
		Parameter storage = parameter(store, "storage", "RackUnitAggregator", ModificatorEnum.DYNAMIC);
		storage.getArguments().add(new MethodArgument("agent", "T"));
		Parameter resourceType = parameter(store, "resourceType", "Store.ResourceType", ModificatorEnum.STATIC);

		ActiveObjectClass convey = convey(materialHandling), pathDescriptor = conveyorPathDescriptor(materialHandling);
		Parameter sourceConveyor = parameterOf(convey, "sourceConveyor"), targetConveyor = parameterOf(convey, "targetConveyor");
		Parameter maxSpeed = parameterOf(pathDescriptor, "maxSpeed"), initialSpeed = parameterOf(pathDescriptor, "initialSpeed");
		ActiveObjectClass liftDescriptor = block(materialHandling, "LiftDescriptor");
		Parameter mainLanding = parameter(liftDescriptor, "mainLanding", "boolean", ModificatorEnum.STATIC);
		Parameter mainLift = parameter(liftDescriptor, "mainLift", "Lift<?>", ModificatorEnum.STATIC);
		Parameter floorElevation = parameter(liftDescriptor, "floorElevation", "double", ModificatorEnum.STATIC);
		Parameter liftingSpeed = parameter(liftDescriptor, "liftingSpeed", "double", ModificatorEnum.STATIC);

		Model model = new Model("Plant");
		model.setJavaPackageName("plant");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		Level level = level(main);
		Level upper = new Level("upper");
		upper.setZ(20);
		main.addModelElement(upper);
		Lift groundLift = new Lift("groundLift"), upperLift = new Lift("upperLift");
		ConveyorNetwork ground = new ConveyorNetwork("ground"), upstairs = new ConveyorNetwork("upstairs");
		level.addModelElement(ground);
		upper.addModelElement(upstairs);
		Conveyor feed = new Conveyor("feed"), exit = new Conveyor("exit");
		feed.setX(45);
		feed.setPointList(points(0, 0, 50, 0));
		exit.setX(95);
		exit.setPointList(points(0, 0, -50, 0));
		for (Conveyor belt : List.of(feed, exit)) {
			belt.setY(100);
			belt.setLibraryController(controller(belt, pathDescriptor, value(maxSpeed, "2"), value(initialSpeed, "2")));
		}
		ground.addModelElement(feed);
		upstairs.addModelElement(exit);
		for (Lift lift : List.of(groundLift, upperLift)) {
			lift.setX(100);
			lift.setY(100);
		}
		level.addModelElement(groundLift);
		upper.addModelElement(upperLift);
		feed.setTarget(groundLift);
		exit.setSource(upperLift);
		groundLift.setLibraryController(controller(groundLift, liftDescriptor, value(mainLanding, "true"), value(liftingSpeed, "1")));
		upperLift.setLibraryController(controller(upperLift, liftDescriptor, value(mainLift, "groundLift"), value(floorElevation, "4")));
		flow(main, "boxes", source, convey, sink, "liftedAt", value(sourceConveyor, "feed"), value(targetConveyor, "exit"));
		GeneratedModel.rack(level);
		EmbeddedObject racks = embed(main, "racks", storageSystem);
		racks.addModelElement(value(storages, "new Storage[] { rack }"));
		flow(main, "pallets", source, store, sink, "storedAt", value(storage, "racks"), value(resourceType, "self.RESOURCE_NONE"))
				.addModelElement(value(onAfterCreate, "agent.setSpeed(5);"));
		Crane jib = new Crane("jib");
		jib.setJibLength(new UnitValue<>(20.0, LengthUnits.METER));
		jib.setCraneHeight(new UnitValue<>(10.0, LengthUnits.METER));
		jib.setTrolleyLocation(new UnitValue<>(10.0, LengthUnits.METER));
		jib.setLibraryController(controller(jib, jibDescriptor, value(rotationSpeed, "1"), value(hoistSpeed, "1")));
		level.addModelElement(jib);
		flow(main, "items", source, moveByCrane, sink, "craneDoneAt", value(crane, "jib"), value(destinationType, "self.DEST_XYZ"),
				value(destinationX, "0"), value(destinationY, "50")).addModelElement(value(onAfterCreate, "agent.setXYZ(50, 0, 0);"));
		OverheadCrane overhead = new OverheadCrane("overhead");
		overhead.addModelElement(new OverheadCraneBridge("bridge"));
		level.addModelElement(overhead);
		Robot robot = new Robot("robot");
		robot.setLinksLength(List.of(new RobotLink("base", 0.5), new RobotLink("arm", 1.5)));
		level.addModelElement(robot);
		main.setStartupCode("items.inject(1); pallets.inject(1); boxes.inject(1);");

		Object root = GeneratedModel.run(dir, model, main, 100).getRoot();
		assertEquals(8.9 + 1 + 15 + 1, (Double) GeneratedModel.get(root, "craneDoneAt"), 1e-6);
		assertEquals(5 + 1 + 4 + 1 + 5, (Double) GeneratedModel.get(root, "liftedAt"), 1e-6);
		assertEquals(20.5, (Double) GeneratedModel.get(root, "storedAt"), 1e-6);
	}

	/** What the road library's extension of the car answers. */
	private static Object car(Object car, String method) throws ReflectiveOperationException {
		java.lang.reflect.Method lookup = Class.forName("com.miremex.libraries.road.CarExtensionLookup").getDeclaredMethod("getExtension",
				com.miremex.engine.Agent.class);
		lookup.setAccessible(true);
		Object extension = lookup.invoke(null, car);
		java.lang.reflect.Method getter = extension.getClass().getMethod(method);
		getter.setAccessible(true);
		return getter.invoke(extension);
	}

	/**
	 * A flow of agents that the model puts into a source (added manually), through the block given
	 * the values, to a sink that records the time in a variable of the model.
	 *
	 * @return the source
	 */
	private static EmbeddedObject flow(ActiveObjectClass main, String name, ActiveObjectClass source, ActiveObjectClass block,
			ActiveObjectClass sink, String doneAt, ParamValue... values) {
		EmbeddedObject arrivals = embed(main, name, source), step = embed(main, name + "Step", block), exit = embed(main, name + "Exit", sink);
		arrivals.addModelElement(value(parameterOf(source, "arrivalType"), "self.MANUAL"));
		for (ParamValue v : values) {
			step.addModelElement(v);
		}
		exit.addModelElement(value(parameterOf(sink, "onEnter"), doneAt + " = time();"));
		connect(main, arrivals, source, "out", step, block, "in");
		connect(main, step, block, "out", exit, sink, "in");
		GeneratedModel.variable(main, "double", doneAt, "-1");
		return arrivals;
	}

	/** Convey: from a conveyor to a conveyor. */
	private static ActiveObjectClass convey(Model materialHandling) {
		ActiveObjectClass convey = block(materialHandling, "Convey", "in", "out");
		for (String end : new String[] { "sourceConveyor", "targetConveyor" }) {
			parameter(convey, end, "ConveyorPath", ModificatorEnum.DYNAMIC).getArguments().add(new MethodArgument("agent", "T"));
		}
		return convey;
	}

	/** The controller of conveyors, with their speeds. */
	private static ActiveObjectClass conveyorPathDescriptor(Model materialHandling) {
		ActiveObjectClass descriptor = block(materialHandling, "ConveyorPathDescriptor");
		parameter(descriptor, "maxSpeed", "double", ModificatorEnum.STATIC);
		parameter(descriptor, "initialSpeed", "double", ModificatorEnum.STATIC);
		return descriptor;
	}

	/** CarSource: cars at intervals onto a road, a limited number of them. */
	private static ActiveObjectClass carSource(Model roadTraffic) {
		ActiveObjectClass carSource = block(roadTraffic, "CarSource", "out");
		parameter(carSource, "arrivalType", "RoadTrafficLibraryConstants.ArrivalType", ModificatorEnum.STATIC);
		parameter(carSource, "interarrivalTime", "double", ModificatorEnum.DYNAMIC);
		parameter(carSource, "limitArrivals", "boolean", ModificatorEnum.STATIC);
		parameter(carSource, "maxArrivals", "int", ModificatorEnum.STATIC);
		parameter(carSource, "road", "Road", ModificatorEnum.DYNAMIC).getArguments().add(new MethodArgument("agent", "T"));
		return carSource;
	}

	/** The Process Modeling Library's Delay, with its delay time. */
	private static ActiveObjectClass delay() {
		ActiveObjectClass delay = block(library("Process Modeling Library", "com.miremex.libraries.processmodeling"), "Delay", "in", "out");
		parameter(delay, "delayTime", "double", ModificatorEnum.DYNAMIC).getArguments().add(new MethodArgument("agent", "T"));
		return delay;
	}

	/** CarMoveTo: to a road, a parking lot or a bus stop. */
	private static ActiveObjectClass carMoveTo(Model roadTraffic) {
		ActiveObjectClass carMoveTo = block(roadTraffic, "CarMoveTo", "in", "out");
		parameter(carMoveTo, "movesTo", "RoadTrafficLibraryConstants.CarDestinationType", ModificatorEnum.STATIC);
		for (String[] destination : new String[][] { { "road", "Road" }, { "parkingLot", "ParkingLot" }, { "busStop", "BusStop" } }) {
			parameter(carMoveTo, destination[0], destination[1], ModificatorEnum.DYNAMIC).getArguments().add(new MethodArgument("agent", "T"));
		}
		return carMoveTo;
	}

	/** An action of the block that an agent takes. */
	private static Parameter action(ActiveObjectClass block, String name) {
		Parameter action = parameter(block, name, "void", ModificatorEnum.ACTION);
		action.getArguments().add(new MethodArgument("agent", "T"));
		return action;
	}

	private static Parameter parameterOf(ActiveObjectClass block, String name) {
		return (Parameter) block.getChildren().stream().filter(e -> e instanceof Parameter && name.equals(e.getName())).findFirst().orElseThrow();
	}

	/** The controller of library markup: the library's class, given the parameter values. */
	private static LibraryElementController controller(OMAbstractModelElement markup, ActiveObjectClass type, ParamValue... values) {
		LibraryElementController controller = new LibraryElementController();
		controller.setAocReference(new ClassReference<>(type));
		controller.setParent(markup);
		for (ParamValue v : values) {
			controller.addModelElement(v);
		}
		return controller;
	}

	/**
	 * A fluid source fills a tank through a pipeline: at 5 pixels a metre, a pipe of 20 m and a
	 * tank, with a bulk conveyor belt beside them, generated and given to the pipeline and the tank.
	 * The fluid library's edition check stops the run at the first solve, at 0, as it stops every
	 * fluid model without a licence.
	 */
	@Test
	void aGeneratedPipeAndTankReachTheFluidLibrarysEditionCheck(@TempDir java.nio.file.Path dir) throws Exception {
		Model fluid = library("Fluid Library", "com.miremex.libraries.fluid");
		ActiveObjectClass fluidSource = plainBlock(fluid, "FluidSource", "out");
		ActiveObjectClass pipeline = plainBlock(fluid, "Pipeline", "in", "out");
		Parameter pipeParameter = parameter(pipeline, "pipe", "Pipe", ModificatorEnum.STATIC);
		ActiveObjectClass tank = plainBlock(fluid, "Tank", "in", "out");
		Parameter storageTank = parameter(tank, "storageTank", "StorageTank", ModificatorEnum.STATIC);

		Model model = new Model("Refinery");
		model.setJavaPackageName("refinery");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		Level level = level(main);
		Pipe pipe = new Pipe("pipe");
		pipe.setDiameter(2);
		pipe.setPointList(points(0, 0, 100, 0));
		level.addModelElement(pipe);
		StorageTank vessel = new StorageTank("vessel");
		vessel.setX(120);
		vessel.setDiameter(20);
		vessel.setHeight(30);
		level.addModelElement(vessel);
		BulkConveyorBelt belt = new BulkConveyorBelt("belt");
		belt.setY(50);
		belt.setWidth(5);
		belt.setPointList(points(0, 0, 100, 0));
		level.addModelElement(belt);
		EmbeddedObject supply = embed(main, "supply", fluidSource);
		EmbeddedObject line = embed(main, "line", pipeline);
		line.addModelElement(value(pipeParameter, "pipe"));
		EmbeddedObject store = embed(main, "store", tank);
		store.addModelElement(value(storageTank, "vessel"));
		connect(main, supply, fluidSource, "out", line, pipeline, "in");
		connect(main, line, pipeline, "out", store, tank, "in");

		Engine engine = GeneratedModel.runToError(dir, model, main, 100, "EngineValidator$ValidationException");
		assertEquals(0, engine.time());
		Object root = engine.getRoot();
		assertEquals(GeneratedModel.get(root, "pipe"), GeneratedModel.get(GeneratedModel.get(root, "line"), "pipe"));
		assertEquals(GeneratedModel.get(root, "vessel"), GeneratedModel.get(GeneratedModel.get(root, "store"), "storageTank"));
	}

	/** A block of a library that is no generic type. */
	private static ActiveObjectClass plainBlock(Model library, String name, String... ports) {
		ActiveObjectClass block = block(library, name, ports);
		block.setGeneric(false);
		block.getGenericParameters().clear();
		return block;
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
