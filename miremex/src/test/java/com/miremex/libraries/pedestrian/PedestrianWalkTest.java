package com.miremex.libraries.pedestrian;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelMarkup;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.TargetLine;
import com.miremex.engine.markup.Wall;
import com.miremex.engine.markup.WallFillingType;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.models.sample.Concourse;
import com.miremex.models.sample.SampleSimulation;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A pedestrian model as generated code builds it: a PedSource puts a pedestrian on a start line,
 * a PedGoTo walks it to a target line and a PedSink takes it out; run by its simulation
 * experiment behind the licence check.
 */
class PedestrianWalkTest {

	static class Hall extends Agent {
		/** Pixels between the start line and the target line. */
		final double distance;
		/** When set, a wall across the way from 50 pixels above the lines to 50 below them. */
		boolean wall;
		/** Pedestrians to come, one right after the other. */
		int peds = 1;
		/** When set, each that comes is a group of this many. */
		int groupSize;
		/** Meters between the first two pedestrians 5 s after they came. */
		double apart = Double.NaN;
		TargetLine start, target;
		PedSource<Agent> source;
		PedGoTo_xjal<Agent> goTo;
		PedSink<Agent> sink;
		final List<Double> starts = new ArrayList<>(), arrivals = new ArrayList<>();

		Hall(Engine engine, double distance) {
			super(engine, null, (AgentList<?>) null);
			this.distance = distance;
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setupSpace(1000, 1000);
			start = new TargetLine(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 100, 100, new double[] { 0, 0 },
					new double[] { 0, 1 }, Color.red);
			target = new TargetLine(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 100 + distance, 100, new double[] { 0, 0 },
					new double[] { 0, 1 }, Color.red);
			List<LevelMarkup> markup = new ArrayList<>(List.of(start, target));
			if (wall)
				markup.add(new Wall(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, WallFillingType.WALL_FILL_NONE, Color.gray, 1, 0, false,
						new MarkupSegmentLine(100 + distance / 2, 50, 0, 100 + distance / 2, 150, 0)));
			new Level(this, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, markup.toArray(new LevelMarkup[0]));
			source = new PedSource<Agent>(getEngine(), this, null) {
				@Override
				public TargetLine locationLine(Agent agent) {
					return start;
				}

				@Override
				public double comfortableSpeed(Agent agent) {
					return 1;
				}

				@Override
				public double interarrivalTime() {
					return 0.01;
				}

				@Override
				public int groupSize(Agent agent) {
					return groupSize;
				}
			};
			goTo = new PedGoTo_xjal<Agent>(getEngine(), this, null) {
				@Override
				public NodeTarget target(Agent agent) {
					AreaContext line = getSettings().getLocator().getLocation(target);
					return new NodeTarget<>(line, line.getRandomPoint(getSettings()), 0.1);
				}

				@Override
				public void onEnter(Agent agent) {
					starts.add(time());
					if (starts.size() == 2)
						new DynamicEvent(this, 5) {
							private static final long serialVersionUID = 1L;

							@Override
							public void execute() {
								super.execute();
								List<Agent> walking = new ArrayList<>(getPeds());
								if (walking.size() == 2)
									apart = toLengthUnits(GroupRegistry.getLocation(walking.get(0)).distance(GroupRegistry.getLocation(walking.get(1))), LengthUnits.METER);
							}
						};
				}
			};
			sink = new PedSink<Agent>(getEngine(), this, null) {
				@Override
				public void onEnter(Agent agent) {
					arrivals.add(time());
				}
			};
			for (Agent block : new Agent[] { source, goTo, sink })
				block.setParametersToDefaultValues();
			source.locationType = PedConstants.LocationType.LINE;
			source.arrivalType = PedConstants.ArrivalType.INTERARRIVAL_TIME;
			source.limitArrivals = true;
			source.maxArrivals = peds;
			source.createGroups = groupSize > 0;
			((Port) source.out).connect((Port) goTo.in);
			((Port) goTo.out).connect((Port) sink.in);
			for (Agent block : new Agent[] { source, goTo, sink })
				block.create();
		}

		@Override
		public void doStart() {
			super.doStart();
			for (Agent block : new Agent[] { source, goTo, sink })
				block.start();
		}
	}

	private static Hall run(double distance, boolean wall, int peds, double stopTime) throws Exception {
		return run(distance, wall, peds, 0, stopTime);
	}

	private static Hall run(double distance, boolean wall, int peds, int groupSize, double stopTime) throws Exception {
		StringBuilder error = new StringBuilder();
		SampleSimulation<Hall> experiment = new SampleSimulation<>(e -> {
			Hall hall = new Hall(e, distance);
			hall.wall = wall;
			hall.peds = peds;
			hall.groupSize = groupSize;
			return hall;
		}, stopTime,
				EventSelectionMode.EVENT_SELECTION_FIFO) {
			@Override
			public void onError(Throwable e) {
				StringBuilder trace = new StringBuilder(e.toString());
				for (StackTraceElement s : e.getStackTrace())
					trace.append("\n  at ").append(s);
				error.append(trace);
			}
		};
		Engine engine = experiment.runToEnd();
		assertSame(Engine.FINISHED, engine.getState(), error.toString());
		return (Hall) engine.getRoot();
	}

	/** Seconds walked from entering the go-to block to arriving at the sink. */
	private static double walked(Hall hall) {
		assertEquals(1, hall.starts.size());
		assertEquals(1, hall.arrivals.size());
		return hall.arrivals.get(0) - hall.starts.get(0);
	}

	@Test
	void aPedestrianWalksFromTheStartLineToTheTargetLineAtItsComfortableSpeed() throws Exception {
		Hall hall = run(100, false, 1, 100);
		double meters = hall.toLengthUnits(100, LengthUnits.METER);
		// 1 m/s once it has sped up from standing within its relaxation time of 0.5 s; the
		// movement steps are 0.1 s
		double walked = walked(hall);
		assertTrue(walked >= meters - 0.1 && walked <= meters + 0.5 + 0.1, "walked " + walked + " s for " + meters + " m");
	}

	@Test
	void aWallInTheWayIsWalkedAroundNotThrough() throws Exception {
		Hall hall = run(100, true, 1, 100);
		// round the wall's end, 50 pixels beside the straight way: two legs of hypot(50, 50)
		double around = hall.toLengthUnits(2 * Math.hypot(50, 50), LengthUnits.METER);
		double walked = walked(hall);
		assertTrue(walked >= around - 0.1, "walked " + walked + " s, around the wall is " + around + " m");
	}

	@Test
	void pedestriansThatComeTogetherWalkApartNotThroughEachOther() throws Exception {
		Hall hall = run(100, false, 2, 20);
		// both bodies are 0.4 to 0.5 m wide and came at nearly the same point of the start line
		assertTrue(hall.apart >= 0.4, "apart " + hall.apart + " m");
	}

	@Test
	void aSourceThatMakesGroupsPutsTheMembersOfEachInOneGroup() throws Exception {
		Hall hall = run(100, false, 1, 3, 100);
		assertEquals(3, hall.source.countPeds());
		assertEquals(1, hall.source.countGroups());
	}

	@Test
	void aPedestrianGoesToTheTargetItsModelSets() throws Exception {
		Engine engine = new SampleSimulation<>(Concourse::new, 100, EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		assertSame(Engine.FINISHED, engine.getState());
		Concourse model = (Concourse) engine.getRoot();
		// at the point the model set, within the 0.1 m tolerance and a 0.1 s step at 1 m/s
		assertEquals(0, model.toLengthUnits(Math.hypot(model.arrivedX - 200, model.arrivedY - 180), LengthUnits.METER), 0.2);
		// from (100, 100) straight to (200, 180) at 1 m/s, sped up within 0.5 s, in steps of 0.1 s
		double meters = model.toLengthUnits(Math.hypot(100, 80), LengthUnits.METER);
		double walked = model.arrivedAt - model.startedAt;
		assertTrue(walked >= meters - 0.1 && walked <= meters + 0.5 + 0.1, "walked " + walked + " s for " + meters + " m");
	}
}
