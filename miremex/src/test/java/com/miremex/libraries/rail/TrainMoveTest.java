package com.miremex.libraries.rail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.Port;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.PathDrawingType;
import com.miremex.engine.markup.PositionOnTrack;
import com.miremex.engine.markup.RailwayNetwork;
import com.miremex.engine.markup.RailwaySwitch;
import com.miremex.engine.markup.RailwayTrack;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/**
 * A rail model as generated code builds it: a TrainSource puts a one-car train at offset 30 of a
 * track, and a TrainMoveTo sends it on by an automatic route. The train is placed, goes at 20 m/s,
 * and at its first rail event (its arrival, or its car reaching a switch) the library's licence
 * check stops a run that has no licence for an edition that holds the library.
 */
class TrainMoveTest {

	static class Yard extends Agent {
		/** With a second track joined at the end of the first by a switch, the target is on it. */
		final boolean twoTracks;
		/** When set, the target is a position on the track at 1800 pixels, made with no descriptor of its own. */
		boolean toPosition;
		PositionOnTrack<Agent> position;
		RailwayTrack track, next;
		RailwayNetwork network;
		TrainSource<Agent, Agent> source;
		TrainMoveTo<Agent> moveTo;
		TrainDispose<Agent> dispose;
		Agent train;

		Yard(Engine engine, boolean twoTracks) {
			super(engine, null, (AgentList<?>) null);
			this.twoTracks = twoTracks;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void doCreate() {
			super.doCreate();
			setupSpace(3000, 100);
			track = track(0, twoTracks ? 1000 : 2000);
			network = new RailwayNetwork(this, "rail", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, track);
			if (twoTracks) {
				next = track(1000, 2000);
				network.addAll(next, new RailwaySwitch(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 5, Color.red, Color.gray,
						RailwaySwitch.IRailwaySwitchType.createAllToAll(), track, next));
			}
			if (toPosition) {
				position = new PositionOnTrack<>(this, null, ShapeDrawMode.SHAPE_DRAW_2D3D, true, Color.red, track, 1800);
				network.add(position);
			}
			new Level(this, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, network);
			source = new TrainSource<Agent, Agent>(getEngine(), this, null) {
				@Override
				public RailwayTrack track(Agent agent) {
					return track;
				}

				@Override
				public boolean offsetFromBeginningOfTrack(Agent agent) {
					return true;
				}

				@Override
				public double offset(Agent agent, double distance) {
					return 30;
				}

				@Override
				public int numberOfCars(Agent agent) {
					return 1;
				}

				@Override
				public Agent newTrain() {
					return train = new Agent();
				}
			};
			moveTo = new TrainMoveTo<Agent>(getEngine(), this, null) {
				@Override
				public RailwayTrack targetTrack(Agent car) {
					return twoTracks ? next : track;
				}

				@Override
				public PositionOnTrack<?> positionOnTrack(Agent car) {
					return position;
				}

				@Override
				public boolean offsetFromBeginningOfTrack(Agent car) {
					return true;
				}

				@Override
				public double targetOffset(Agent car, double defaultValue) {
					return 90;
				}
			};
			dispose = new TrainDispose<>(getEngine(), this, null);
			for (Agent block : new Agent[] { source, moveTo, dispose })
				block.setParametersToDefaultValues();
			source.locationType = TrainSource.LOCATION_TRACK_OFFSET;
			source.firstArrivalMode = RailConstants.FirstArrivalMode.AT_START;
			source.limitArrivals = true;
			source.maxArrivals = 1;
			moveTo.targetType = toPosition ? TrainMoveTo.TARGET_AT_POINT_ON_TRACK : TrainMoveTo.TARGET_AT_TRACK_OFFSET;
			moveTo.routeType = TrainMoveTo.ROUTE_AUTO;
			moveTo.startOptions = TrainMoveTo.ACCELERATE_NO;
			moveTo.finishOptions = TrainMoveTo.ACCELERATE_NO;
			((Port) source.out).connect(moveTo.in);
			((Port) moveTo.out).connect(dispose.in);
			for (Agent block : new Agent[] { source, moveTo, dispose })
				block.create();
		}

		private RailwayTrack track(double x1, double x2) {
			return new RailwayTrack(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, PathDrawingType.PATH_LINE, Color.black, 1,
					new MarkupSegmentLine(x1, 0, 0, x2, 0, 0));
		}

		@Override
		public void doStart() {
			super.doStart();
			for (Agent block : new Agent[] { source, moveTo, dispose })
				block.start();
		}
	}

	/** Runs the model to the stop that the licence check makes, and returns its root. */
	private static Yard run(boolean twoTracks) throws Exception {
		return run(twoTracks, false);
	}

	private static Yard run(boolean twoTracks, boolean toPosition) throws Exception {
		StringBuilder error = new StringBuilder();
		ExperimentSimulation<Yard> experiment = new ExperimentSimulation<Yard>() {
			@Override
			public Yard createRoot(Engine engine) {
				Yard yard = new Yard(engine, twoTracks);
				yard.toPosition = toPosition;
				return yard;
			}

			@Override
			public void setupRootParameters(Yard root, boolean fromSnapshot) {
			}

			@Override
			public void onError(Throwable e) {
				error.append(e);
			}
		};
		experiment.getEngine().setStopTime(100);
		experiment.getEngine().setSimultaneousEventsSelectionMode(EventSelectionMode.EVENT_SELECTION_FIFO);
		java.lang.reflect.Field kind = Experiment.class.getDeclaredField("kind");
		kind.setAccessible(true);
		kind.setInt(experiment, 8); // Experiment.MODE_ENGINE_CLASS
		experiment.run();
		Engine engine = experiment.getEngine();
		for (int i = 0; i < 200 && engine.getState() != Engine.FINISHED && engine.getState() != Engine.ERROR; i++)
			Thread.sleep(50);
		assertSame(Engine.ERROR, engine.getState(), error.toString());
		assertTrue(error.toString().contains("not available in this edition"), error.toString());
		return (Yard) engine.getRoot();
	}

	@Test
	void theTrainGoesAtItsSpeedUntilTheLicenceCheckStopsItAtTheTarget() throws Exception {
		Yard yard = run(false);
		TrainExtension train = TrainExtensions.get(yard.train);
		assertEquals(1, train.size());
		// the head went from offset 30 to the target at 90 at 20 m/s
		assertEquals(3, yard.time(), 1e-9);
		assertEquals(90, train.getOffset(true), 1e-6);
	}

	@Test
	void theRouteToAnotherTrackGoesOverTheSwitchBetweenThem() throws Exception {
		Yard yard = run(true);
		Route route = TrainExtensions.get(yard.train).getRoute();
		assertEquals(2, route.size());
		assertSame(yard.track, route.getTrack(0));
		assertSame(yard.next, route.getTrack(1));
		// the car reaches the switch at the end of the first track, and the check stops it there
		assertEquals((yard.network.pixelsToMeters(1000) - 30) / 20, yard.time(), 1e-9);
	}

	@Test
	void theTrainGoesToAPositionOnTheTrack() throws Exception {
		Yard yard = run(false, true);
		// the head went from offset 30 to the position at 1800 pixels at 20 m/s
		double target = yard.network.pixelsToMeters(1800);
		assertEquals(target, TrainExtensions.get(yard.train).getOffset(true), 1e-6);
		assertEquals((target - 30) / 20, yard.time(), 1e-9);
	}
}
