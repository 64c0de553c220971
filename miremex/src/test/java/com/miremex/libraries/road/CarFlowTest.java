package com.miremex.libraries.road;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.Engine;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.Intersection;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.ParkingLot;
import com.miremex.engine.markup.ParkingLotType;
import com.miremex.engine.markup.PathEnd;
import com.miremex.engine.markup.PathEndType;
import com.miremex.engine.markup.Road;
import com.miremex.engine.markup.RoadDrivingDirection;
import com.miremex.engine.markup.RoadLanesConnector;
import com.miremex.engine.markup.RoadLineStyle;
import com.miremex.engine.markup.RoadNetwork;
import com.miremex.engine.markup.StopLine;
import com.miremex.engine.markup.TrafficLight;
import com.miremex.engine.markup.TrafficLightSignal;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.libraries.processmodeling.Sink;
import com.miremex.models.sample.SampleSimulation;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

/**
 * A road traffic model as generated code builds it: a CarSource puts a car every 2 seconds on the
 * forward lane of a straight road, a CarMoveTo sends it to a road's end, and a CarDispose takes it
 * out; run by its simulation experiment behind the licence check.
 */
class CarFlowTest {

	static class Town extends Agent {
		final int cars;
		final boolean redLight;
		/** Where a second road, the target, starts; it is joined to the first at 1000. */
		final double otherStart;
		Road road, other;
		RoadNetwork network;
		StopLine<Agent> stopLine;
		CarSource<Agent> source;
		CarMoveTo<Agent> moveTo;
		CarDispose<Agent> dispose;
		/** With a CarExit, the cars leave the road network at the target and end in a Sink. */
		CarExit<Agent> exit;
		Sink<Agent> sink;
		/** With a parking lot, the cars appear there. */
		ParkingLot parkingLot;
		boolean inParkingLot;
		/** Forward lanes of the roads; with two, the cars take lanes 0 and 1 in turn. */
		int lanes = 1;
		/** When set, the stop line is made with the plain constructor, so the Descriptor Module gives its descriptor. */
		boolean plainStopLine;
		/** With phase durations (seconds), a traffic light shows red, then green at the stop line. */
		double[] lightPhases;
		TrafficLight<?> light;
		final List<Agent> created = new ArrayList<>(), passed = new ArrayList<>();
		final List<Double> entered = new ArrayList<>(), disposed = new ArrayList<>(), passedAt = new ArrayList<>();
		final List<Route> routes = new ArrayList<>();

		Town(Engine engine, int cars, boolean redLight, double otherStart) {
			super(engine, null, (AgentList<?>) null);
			this.cars = cars;
			this.redLight = redLight;
			this.otherStart = otherStart;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void doCreate() {
			super.doCreate();
			setupSpace(3000, 100);
			road = road(0, 1000);
			network = new RoadNetwork(this, "roads", ShapeDrawMode.SHAPE_DRAW_2D3D, true, true, RoadDrivingDirection.ROAD_RIGHT_HAND, 3.5,
					Color.gray, Color.white, RoadLineStyle.ROAD_LINE_SINGLE_DASHED, Color.white, RoadLineStyle.ROAD_LINE_DOUBLE,
					false, new TrafficLight<?>[0], road);
			if (otherStart > 0) {
				other = road(otherStart, otherStart + 1000);
				network.add(other);
			}
			if (redLight && plainStopLine)
				stopLine = new StopLine<>(road, ShapeDrawMode.SHAPE_DRAW_2D3D, true, true, 500, 0, lanes - 1);
			else if (redLight)
				stopLine = new StopLine<>(road, (car, lane) -> {
					passed.add(car);
					passedAt.add(time());
				}, ShapeDrawMode.SHAPE_DRAW_2D3D, true, true, 500, 0, lanes - 1);
			if (redLight) {
				network.add(stopLine);
				if (lightPhases != null) {
					light = new TrafficLight<>(new StopLine<?>[] { stopLine }, lightPhases,
							new TrafficLightSignal[][] { { TrafficLightSignal.SIGNAL_RED, TrafficLightSignal.SIGNAL_GREEN } });
					network.add(light);
				}
			}
			if (inParkingLot) {
				parkingLot = new ParkingLot(road, ShapeDrawMode.SHAPE_DRAW_2D3D, true, true, 300, ParkingLotType.PARKING_LOT_PARALLEL, 4, 25, 60, 45,
						false, 0);
				network.add(parkingLot);
			}
			new Level(this, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, network);
			source = new CarSource<Agent>(getEngine(), this, null) {
				@Override
				public Road road(Agent agent) {
					return road;
				}

				@Override
				public ParkingLot parkingLot(Agent agent) {
					return parkingLot;
				}

				@Override
				public double interarrivalTime() {
					return 2;
				}

				@Override
				public int laneIndex(Agent agent) {
					return created.indexOf(agent) % lanes;
				}

				@Override
				public Agent newCar() {
					Agent car = new Agent();
					created.add(car);
					return car;
				}
			};
			moveTo = new CarMoveTo<Agent>(getEngine(), this, null) {
				@Override
				public Road road(Agent agent) {
					return other != null ? other : road;
				}

				@Override
				public void onEnter(Agent agent) {
					entered.add(time());
				}
			};
			dispose = new CarDispose<Agent>(getEngine(), this, null) {
				@Override
				public void onEnter(Agent agent) {
					disposed.add(time());
					routes.add(CarExtensionLookup.getExtension(agent).getRoute());
				}
			};
			for (Agent block : new Agent[] { source, moveTo, dispose })
				block.setParametersToDefaultValues();
			source.arrivalType = RoadTrafficLibraryConstants.ArrivalType.INTERARRIVAL_TIME;
			source.laneSelectionPolicy = RoadTrafficLibraryConstants.LaneSelectionPolicy.EXPLICITLY;
			if (inParkingLot)
				source.appears = RoadTrafficLibraryConstants.CarOriginType.IN_PARKING_LOT;
			source.limitArrivals = true;
			source.maxArrivals = cars;
			((Port) source.out).connect(moveTo.in);
			if (exit != null) {
				exit.setParametersToDefaultValues();
				((Port) moveTo.out).connect(exit.in);
				((Port) exit.out).connect(sink.in);
				exit.create();
				sink.create();
			} else
				((Port) moveTo.out).connect(dispose.in);
			for (Agent block : new Agent[] { source, moveTo, dispose })
				block.create();
			if (redLight && light == null)
				stopLine.setSignal(TrafficLightSignal.SIGNAL_RED);
		}

		private Road road(double x1, double x2) {
			return new Road(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, lanes, 0, 0, Color.gray, new MarkupSegmentLine(x1, 0, 0, x2, 0, 0));
		}

		@Override
		public void doStart() {
			super.doStart();
			for (Agent block : new Agent[] { source, moveTo, dispose })
				block.start();
			if (exit != null) {
				exit.start();
				sink.start();
			}
		}

		double meters(double pixels) {
			return toLengthUnits(pixels, LengthUnits.METER);
		}
	}

	/**
	 * A two-lane road from the west ends at an intersection; beyond it a road goes on east and one
	 * turns south, each of one lane. The west road's lane 1 leads east, its lane 0 south. One car
	 * comes on lane 0 of the west road and is sent to the end of the east road.
	 */
	static class Junction extends Agent {
		Road west, east, south;
		Intersection crossing;
		CarSource<Agent> source;
		CarMoveTo<Agent> moveTo;
		CarDispose<Agent> dispose;
		Agent car;
		final List<Double> disposed = new ArrayList<>();
		final List<Route> routes = new ArrayList<>();
		/** The car's lane at 5 s, on the west road. */
		int laneAt5 = -1;
		/** With phase durations (seconds), a traffic light shows red, then green at the connector to the east road. */
		double[] lightPhases;

		Junction(Engine engine) {
			super(engine, null, (AgentList<?>) null);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void doCreate() {
			super.doCreate();
			setupSpace(3000, 1200);
			west = new Road(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 2, 0, 0, Color.gray, new MarkupSegmentLine(0, 0, 0, 1000, 0, 0));
			east = new Road(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 1, 0, 0, Color.gray, new MarkupSegmentLine(1100, 0, 0, 2100, 0, 0));
			south = new Road(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 1, 0, 0, Color.gray, new MarkupSegmentLine(1050, 50, 0, 1050, 1050, 0));
			RoadLanesConnector toEast = new RoadLanesConnector(west, 1, east, 0);
			crossing = new Intersection(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, false,
					new PathEnd[] { new PathEnd<>(west, PathEndType.END), new PathEnd<>(east, PathEndType.BEGIN), new PathEnd<>(south, PathEndType.BEGIN) },
					toEast, new RoadLanesConnector(west, 0, south, 0));
			TrafficLight<?>[] lights = lightPhases == null ? new TrafficLight<?>[0]
					: new TrafficLight<?>[] { new TrafficLight<>(new RoadLanesConnector[] { toEast }, lightPhases,
							new TrafficLightSignal[][] { { TrafficLightSignal.SIGNAL_RED, TrafficLightSignal.SIGNAL_GREEN } }) };
			RoadNetwork network = new RoadNetwork(this, "roads", ShapeDrawMode.SHAPE_DRAW_2D3D, true, true, RoadDrivingDirection.ROAD_RIGHT_HAND, 3.5,
					Color.gray, Color.white, RoadLineStyle.ROAD_LINE_SINGLE_DASHED, Color.white, RoadLineStyle.ROAD_LINE_DOUBLE,
					false, lights, west, east, south);
			network.add(crossing);
			new Level(this, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, network);
			source = new CarSource<Agent>(getEngine(), this, null) {
				@Override
				public Road road(Agent agent) {
					return west;
				}

				@Override
				public double interarrivalTime() {
					return 2;
				}

				@Override
				public Agent newCar() {
					return car = new Agent();
				}
			};
			moveTo = new CarMoveTo<Agent>(getEngine(), this, null) {
				@Override
				public Road road(Agent agent) {
					return east;
				}
			};
			dispose = new CarDispose<Agent>(getEngine(), this, null) {
				@Override
				public void onEnter(Agent agent) {
					disposed.add(time());
					routes.add(CarExtensionLookup.getExtension(agent).getRoute());
				}
			};
			for (Agent block : new Agent[] { source, moveTo, dispose })
				block.setParametersToDefaultValues();
			source.arrivalType = RoadTrafficLibraryConstants.ArrivalType.INTERARRIVAL_TIME;
			source.laneSelectionPolicy = RoadTrafficLibraryConstants.LaneSelectionPolicy.EXPLICITLY;
			source.limitArrivals = true;
			source.maxArrivals = 1;
			((Port) source.out).connect(moveTo.in);
			((Port) moveTo.out).connect(dispose.in);
			for (Agent block : new Agent[] { source, moveTo, dispose })
				block.create();
		}

		@Override
		public void doStart() {
			super.doStart();
			for (Agent block : new Agent[] { source, moveTo, dispose })
				block.start();
			new DynamicEvent(this, 5, TimeUnits.SECOND, false) {
				@Override
				public void execute() {
					super.execute();
					laneAt5 = CarExtensionLookup.getExtension(car).getLaneIndex();
				}
			};
		}
	}

	@Test
	void aCarChangesToTheLaneOfItsConnectorAndCrossesTheIntersection() throws Exception {
		Engine engine = new SampleSimulation<>(Junction::new, 400, EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		assertSame(Engine.FINISHED, engine.getState());
		Junction junction = (Junction) engine.getRoot();
		// it came on lane 0 and took lane 1, where the connector to the east road starts
		assertEquals(1, junction.laneAt5);
		assertEquals(1, junction.dispose.count());
		Route route = junction.routes.get(0);
		assertEquals(List.of(junction.west, junction.east), route.getRoads());
		assertEquals(List.of(junction.crossing), route.getIntersections());
		// at 60 km/h over both roads and the connector's guideline
		assertEquals(2 + junction.toLengthUnits(route.getLength(), LengthUnits.METER) / (60 / 3.6), junction.disposed.get(0), 1e-6);
		assertEquals(1, junction.crossing.countCars(junction.west, junction.east));
		assertEquals(0, junction.crossing.countCars(junction.west, junction.south));
		assertEquals(0, junction.crossing.nCars());
	}

	@Test
	void aCarWaitsAtALaneConnectorsRedAndCrossesWhenItTurnsGreen() throws Exception {
		Engine engine = new SampleSimulation<>(e -> {
			Junction model = new Junction(e);
			model.lightPhases = new double[] { 20, 100 };
			return model;
		}, 400, EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		assertSame(Engine.FINISHED, engine.getState());
		Junction junction = (Junction) engine.getRoot();
		// it reaches the end of the west road at 8 s and stands there until green at 20 s
		double rest = junction.toLengthUnits(1100, LengthUnits.METER) / (60 / 3.6);
		assertTrue(junction.disposed.get(0) > 20 + rest && junction.disposed.get(0) < 20 + rest + 5, "disposed at " + junction.disposed);
	}

	@Test
	void aTwoLaneRoadCountsTheCarsOnItsLanesAndInTheQueue() throws Exception {
		Town town = run(e -> {
			Town model = new Town(e, 4, true, 0);
			model.lanes = 2;
			return model;
		});
		// four cars on lanes 0 and 1 in turn, all standing at the red stop line
		assertEquals(4, town.road.nCars(true));
		assertEquals(2, town.road.nCarsOnLane(true, 0));
		assertEquals(2, town.road.nCarsOnLane(true, 1));
		assertEquals(new HashSet<>(town.created), new HashSet<>(town.road.getCars(true)));
		assertEquals(4, town.stopLine.queueSize());
		assertEquals(0, town.road.averageSpeed(true, 0), 1e-9);
	}

	private static Town run(int cars, boolean redLight, double otherStart, double stopTime, Engine.State expected, StringBuilder error)
			throws Exception {
		SampleSimulation<Town> experiment = new SampleSimulation<>(e -> new Town(e, cars, redLight, otherStart), stopTime,
				EventSelectionMode.EVENT_SELECTION_FIFO) {
			@Override
			public void onError(Throwable e) {
				error.append(e);
			}
		};
		Engine engine = experiment.runToEnd();
		assertSame(expected, engine.getState(), error.toString());
		return (Town) engine.getRoot();
	}

	/** Runs the model to 200 s; the run must finish without error. */
	private static Town run(Function<Engine, Town> model) throws Exception {
		Engine engine = new SampleSimulation<>(model, 200, EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		assertSame(Engine.FINISHED, engine.getState());
		return (Town) engine.getRoot();
	}

	@Test
	void aCarDrivesTheRoadAtItsSpeedAndIsDisposedAtItsEnd() throws Exception {
		Town town = run(1, false, 0, 200, Engine.FINISHED, new StringBuilder());
		assertEquals(List.of(2.0), town.entered);
		assertEquals(1, town.dispose.count());
		// 60 km/h from the road's start to its end
		assertEquals(2 + town.meters(1000) / (60 / 3.6), town.disposed.get(0), 1e-6);
	}

	@Test
	void theRouteToTheJoinedRoadGoesOverBothRoads() throws Exception {
		Town town = run(1, false, 1000, 200, Engine.FINISHED, new StringBuilder());
		assertEquals(1, town.dispose.count());
		assertEquals(2 + town.meters(2000) / (60 / 3.6), town.disposed.get(0), 1e-6);
		assertEquals(List.of(town.road, town.other), town.routes.get(0).getRoads());
		assertEquals(2000, town.routes.get(0).getLength(), 1e-6);
	}

	@Test
	void aCarThatExitsLeavesTheRoadNetwork() throws Exception {
		Town town = run(e -> {
			Town model = new Town(e, 1, false, 0);
			model.exit = new CarExit<>(e, model, null);
			model.sink = new Sink<>(e, model, null);
			return model;
		});
		assertEquals(1, town.exit.count());
		assertEquals(1, town.sink.count());
		assertEquals(null, CarExtensionLookup.getExtension(town.created.get(0)).getRoadNetworkDescriptor());
	}

	@Test
	void aCarFromAParkingLotDrivesOffToTheRoadsEnd() throws Exception {
		Town town = run(e -> {
			Town model = new Town(e, 1, false, 0);
			model.inParkingLot = true;
			return model;
		});
		assertEquals(1, town.dispose.count());
		// it drove from beside the parking lot, which begins 300 from the road's start
		double driven = CarExtensionLookup.getExtension(town.created.get(0)).getDistanceDriven();
		assertTrue(driven > 0 && driven < town.meters(700), "driven " + driven);
	}

	@Test
	void carsStopAtARedStopLineOneBehindTheOther() throws Exception {
		Town town = run(2, true, 0, 200, Engine.FINISHED, new StringBuilder());
		assertEquals(0, town.dispose.count());
		assertEquals(List.of(), town.passed);
		CarExtension first = CarExtensionLookup.getExtension(town.created.get(0));
		CarExtension second = CarExtensionLookup.getExtension(town.created.get(1));
		double line = town.meters(500);
		assertEquals(0, first.getSpeed(), 1e-9);
		assertEquals(0, second.getSpeed(), 1e-9);
		assertTrue(first.getRoadOffset() <= line + 1e-9 && first.getRoadOffset() > line - 1, "first car at " + first.getRoadOffset());
		// the second keeps its distance to the first car's rear
		double gap = first.getRoadOffset() - first.getLength() - second.getRoadOffset();
		assertTrue(gap >= RoadNetworkDescriptor.MIN_GAP - 1e-9 && gap < RoadNetworkDescriptor.MIN_GAP + 1, "gap " + gap);
		assertSame(town.created.get(0), second.getCarInFront());
	}

	@Test
	void aCarStopsAtARedStopLineMadeWithoutADescriptor() throws Exception {
		Town town = run(e -> {
			Town model = new Town(e, 1, true, 0);
			model.plainStopLine = true;
			return model;
		});
		CarExtension car = CarExtensionLookup.getExtension(town.created.get(0));
		assertEquals(0, car.getSpeed(), 1e-9);
		assertEquals(town.meters(500), car.getRoadOffset(), 1);
	}

	@Test
	void aCarWaitsAtTheTrafficLightsRedAndDrivesOnWhenItTurnsGreen() throws Exception {
		Town town = run(e -> {
			Town model = new Town(e, 1, true, 0);
			model.lightPhases = new double[] { 60, 50 };
			return model;
		});
		// it reaches the line long before 60 s, stands there while red and passes once green
		assertTrue(2 + town.meters(500) / (60 / 3.6) < 60);
		assertEquals(List.of(town.created.get(0)), town.passed);
		assertTrue(town.passedAt.get(0) > 60 && town.passedAt.get(0) < 65, "passed at " + town.passedAt);
		assertEquals(1, town.dispose.count());
		// from a standstill at the line the rest of the road takes longer than at full speed
		assertTrue(town.disposed.get(0) > 60 + town.meters(500) / (60 / 3.6), "disposed at " + town.disposed);
		// at 200 s the cycle of 110 s is 90 s in: the second phase, green, 20 s left
		assertEquals(1, town.light.getCurrentPhaseIndex());
		assertSame(TrafficLightSignal.SIGNAL_GREEN, town.stopLine.getSignal());
		assertEquals(20, town.light.getCurrentPhaseRemainingTime(TimeUnits.SECOND), 1e-6);
	}

	@Test
	void aTrafficLightTurnedOffLetsTheCarThroughAndTurnedOnLaterStartsAtItsFirstPhase() throws Exception {
		Town town = run(e -> {
			Town model = new Town(e, 1, true, 0) {
				@Override
				public void doStart() {
					super.doStart();
					new DynamicEvent(this, 1, TimeUnits.SECOND, false) {
						@Override
						public void execute() {
							super.execute();
							light.turnOff();
							light.turnOn(100, TimeUnits.SECOND);
						}
					};
				}
			};
			model.lightPhases = new double[] { 60, 50 };
			return model;
		});
		// off, the stop line shows no signal: the car drives through at full speed
		assertEquals(2 + town.meters(500) / (60 / 3.6), town.passedAt.get(0), 0.2);
		assertEquals(2 + town.meters(1000) / (60 / 3.6), town.disposed.get(0), 1e-6);
		// on again at 101 s: red for 60 s, then green, 11 s of it left at 200 s
		assertEquals(1, town.light.getCurrentPhaseIndex());
		assertEquals(11, town.light.getCurrentPhaseRemainingTime(TimeUnits.SECOND), 1e-6);
	}

	@Test
	void aRoadThatNoRoadLeadsToStopsTheRunWithAnError() throws Exception {
		StringBuilder error = new StringBuilder();
		Town town = run(1, false, 1500, 200, Engine.ERROR, error);
		assertEquals(0, town.dispose.count());
		assertTrue(error.toString().contains("Route to the specified destination cannot be found"), error.toString());
	}
}
