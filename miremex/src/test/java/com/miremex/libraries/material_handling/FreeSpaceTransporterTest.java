package com.miremex.libraries.material_handling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.PointNode;
import com.miremex.engine.markup.Wall;
import com.miremex.engine.markup.WallFillingType;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Sink;
import com.miremex.libraries.processmodeling.Source;
import com.miremex.models.sample.SampleSimulation;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A free-space transporter job as generated code builds it: on a level without paths, the only
 * transporter of a fleet waits at its home where agents appear; it carries each agent to a point
 * behind a wall that stands across the straight way, is released there and the agent ends in a
 * sink. Run headless by its simulation experiment behind the licence check.
 */
class FreeSpaceTransporterTest {

	/** The transporter's speed (m/s); accelerating and braking take no noticeable time. */
	static final double SPEED = 2, ACCELERATION = 1e6;

	/** The pick-up point, the drop point and the wall between them, from y = 50 to y = 150 (pixels). */
	static final double FROM_X = 100, TO_X = 300, Y = 100, WALL_X = 200, WALL_FROM = 50, WALL_TO = 150;

	static class Depot extends Agent {
		Level level;
		ShapeTopLevelPresentationGroup presentation;
		PointNode home;
		TransporterFleet<Agent> fleet;
		Source<Agent> source;
		SeizeTransporter<Agent> seize;
		MoveByTransporter<Agent> move;
		ReleaseTransporter<Agent> release;
		Sink<Agent> sink;
		double movedAt = Double.NaN, arrivedAt = Double.NaN;
		Point arrivedWhere;
		final List<Point> track = new ArrayList<>();

		Depot(Engine engine) {
			super(engine, null, (AgentList<?>) null);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setupSpace(400, 200);
			home = new PointNode(this, FROM_X, Y, 0);
			Wall wall = new Wall(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, WallFillingType.WALL_FILL_NONE, Color.gray, 1, 0, false,
					new MarkupSegmentLine(WALL_X, WALL_FROM, 0, WALL_X, WALL_TO, 0));
			level = new Level(this, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, home, wall);
			level.initialize();
			presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, level);

			fleet = new TransporterFleet<Agent>(getEngine(), this, null) {
				@Override
				public double maximumSpeed(Agent transporter) {
					return SPEED;
				}

				@Override
				public double acceleration(Agent transporter) {
					return ACCELERATION;
				}

				@Override
				public double deceleration(Agent transporter) {
					return ACCELERATION;
				}
			};
			fleet.setParametersToDefaultValues();
			fleet.navigationType = TransporterNavigationType.FREE_SPACE_NAVIGATION;
			fleet.homeNodes = new PointNode[] { home };
			source = new Source<Agent>(getEngine(), this, null) {
				@Override
				public void onAfterCreate(Agent agent) {
					agent.setSpace(Depot.this);
					agent.setLevel(level);
					agent.setXYZ(FROM_X, Y, 0);
				}
			};
			source.arrivalType = Source.MANUAL;
			seize = new SeizeTransporter<Agent>(getEngine(), this, null) {
				@Override
				public TransporterFleet fleet(Agent agent) {
					return fleet;
				}
			};
			// the default destination, the agent's own location: its space is asked through the
			// entity delegates that stand ahead of its spatial extension
			seize.setParametersToDefaultValues();
			move = new MoveByTransporter<Agent>(getEngine(), this, null) {
				@Override
				public double destinationX(Agent agent, Agent transporter) {
					return TO_X;
				}

				@Override
				public double destinationY(Agent agent, Agent transporter) {
					return Y;
				}

				@Override
				public Level destinationLevel(Agent agent, Agent transporter) {
					return level;
				}

				@Override
				public double unloadingTime(Agent agent) {
					return 0;
				}

				@Override
				public void onEnter(Agent agent) {
					movedAt = time();
				}
			};
			move.setParametersToDefaultValues();
			move.destinationType = MoveByTransporter.DEST_XYZ;
			move.seizeTransporter = false;
			move.releaseTransporter = false;
			release = new ReleaseTransporter<>(getEngine(), this, null);
			release.setParametersToDefaultValues();
			sink = new Sink<Agent>(getEngine(), this, null) {
				@Override
				public void onEnter(Agent agent) {
					arrivedAt = time();
					arrivedWhere = agent.getXYZ();
				}
			};
			source.out.connect(seize.in);
			seize.out.connect(move.in);
			move.out.connect(release.in);
			release.out.connect(sink.in);
			for (Agent block : blocks())
				block.create();
		}

		private Agent[] blocks() {
			return new Agent[] { fleet, source, seize, move, release, sink };
		}

		@Override
		public ShapeTopLevelPresentationGroup getPresentationShape() {
			return presentation;
		}

		@Override
		public Level[] getLevels() {
			return new Level[] { level };
		}

		@Override
		public void doStart() {
			super.doStart();
			for (Agent block : blocks())
				block.start();
			source.inject(1);
			sample();
		}

		/** Records where the transporter is every 0.05 s until the agent has arrived. */
		private void sample() {
			track.add(fleet.iterator().next().getXYZ());
			if (Double.isNaN(arrivedAt))
				new DynamicEvent(this, 0.05) {
					private static final long serialVersionUID = 1L;

					@Override
					public void execute() {
						super.execute();
						sample();
					}
				};
		}
	}

	@Test
	void theTransporterCarriesTheAgentAroundTheWallToThePointBehindIt() throws Exception {
		StringBuilder error = new StringBuilder();
		SampleSimulation<Depot> experiment = new SampleSimulation<>(Depot::new, 400, EventSelectionMode.EVENT_SELECTION_FIFO) {
			@Override
			public void onError(Throwable e) {
				error.append(e);
				for (StackTraceElement s : e.getStackTrace())
					error.append("\n  at ").append(s);
			}
		};
		Engine engine = experiment.runToEnd();
		assertSame(Engine.FINISHED, engine.getState(), error.toString());
		Depot depot = (Depot) engine.getRoot();

		assertTrue(depot.arrivedWhere != null, "the agent did not arrive");
		assertEquals(TO_X, depot.arrivedWhere.x, 1);
		assertEquals(Y, depot.arrivedWhere.y, 1);
		// the taut way passes the wall's end: two legs of hypot(100, 50) pixels at 2 m/s; turning
		// there and braking at the end add some time
		double around = depot.toLengthUnits(2 * Math.hypot(TO_X - WALL_X, Y - WALL_FROM), LengthUnits.METER) / SPEED;
		double took = depot.arrivedAt - depot.movedAt;
		assertTrue(took >= around - 0.1 && took <= around * 1.2, "took " + took + " s, around the wall takes " + around + " s");

		assertTrue(depot.track.size() > 10);
		for (int i = 1; i < depot.track.size(); i++) {
			Point a = depot.track.get(i - 1), b = depot.track.get(i);
			if ((a.x - WALL_X) * (b.x - WALL_X) < 0) {
				double y = a.y + (b.y - a.y) * (WALL_X - a.x) / (b.x - a.x);
				assertTrue(y < WALL_FROM || y > WALL_TO, "crossed the wall at y = " + y + " at sample " + i);
			}
		}
	}
}
