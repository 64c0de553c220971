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
import com.miremex.engine.markup.RailwayNetwork;
import com.miremex.engine.markup.RailwayTrack;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/**
 * A rail model as generated code builds it: a TrainSource puts a one-car train on a straight
 * track, and a TrainMoveTo sends it to an offset further on. The train is placed, goes at its
 * speed, and its arrival at the target is the first rail event; there the library's licence check
 * stops a run that has no licence.
 */
class TrainMoveTest {

	static class Yard extends Agent {
		RailwayTrack track;
		TrainSource<Agent, Agent> source;
		TrainMoveTo<Agent> moveTo;
		TrainDispose<Agent> dispose;
		Agent train;

		Yard(Engine engine) {
			super(engine, null, (AgentList<?>) null);
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void doCreate() {
			super.doCreate();
			setupSpace(3000, 100);
			track = new RailwayTrack(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, PathDrawingType.PATH_LINE, Color.black, 1,
					new MarkupSegmentLine(0, 0, 0, 2000, 0, 0));
			new Level(this, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true,
					new RailwayNetwork(this, "rail", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, track));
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
					return track;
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
			moveTo.targetType = TrainMoveTo.TARGET_AT_TRACK_OFFSET;
			moveTo.routeType = TrainMoveTo.ROUTE_AUTO;
			moveTo.startOptions = TrainMoveTo.ACCELERATE_NO;
			moveTo.finishOptions = TrainMoveTo.ACCELERATE_NO;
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
		}
	}

	@Test
	void theTrainGoesAtItsSpeedUntilTheLicenceCheckStopsItAtTheTarget() throws Exception {
		ExperimentSimulation<Yard> experiment = new ExperimentSimulation<Yard>() {
			Throwable error;

			@Override
			public Yard createRoot(Engine engine) {
				return new Yard(engine);
			}

			@Override
			public void setupRootParameters(Yard root, boolean fromSnapshot) {
			}

			@Override
			public void onError(Throwable error) {
				this.error = error;
			}

			@Override
			public String toString() {
				return String.valueOf(error);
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
		assertSame(Engine.ERROR, engine.getState(), experiment.toString());
		assertTrue(experiment.toString().contains("licensed edition"), experiment.toString());
		Yard yard = (Yard) engine.getRoot();
		TrainExtension train = TrainExtensions.get(yard.train);
		assertEquals(1, train.size());
		// the head went from offset 30 to the target at 90 at 20 m/s
		assertEquals(3, engine.time(), 1e-9);
		assertEquals(90, train.getOffset(true), 1e-6);
	}
}
