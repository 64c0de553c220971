package com.miremex.libraries.material_handling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.AgentList;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PathDrawingType;
import com.miremex.engine.markup.PointNode;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Sink;
import com.miremex.libraries.processmodeling.Source;
import com.miremex.models.sample.SampleSimulation;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Two path-guided transporters on one line (10 pixels a meter): the slow one starts 2 m ahead of
 * the fast one, both are seized by agents waiting at the line's end. The fast one sees the slow one ahead and
 * follows it. Run headless by its simulation experiment behind the licence check.
 */
class LineGuidedTrafficTest {

	static class Line extends Agent {
		PointNode a, m, b;
		TransporterFleet<Agent> fleet;
		Source<Agent> source;
		SeizeTransporter<Agent> seize;
		Sink<Agent> sink;
		ShapeTopLevelPresentationGroup presentation;
		Agent slow, fast;
		/** When each transporter reached the agent it was seized for. */
		final Map<Agent, Double> arrivedAt = new HashMap<>();
		double minGap = Double.MAX_VALUE;

		Line(Engine engine) {
			super(engine, null, (AgentList<?>) null);
		}

		private Path path(PointNode from, PointNode to) {
			return new Path(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, true, false, 10, false, 10, PathDrawingType.PATH_LINE,
					Color.black, 1, from, to, new MarkupSegmentLine(from.getX(), 0, 0, to.getX(), 0, 0));
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setupSpace(300, 100);
			a = new PointNode(this, 0, 0, 0);
			m = new PointNode(this, 20, 0, 0);
			b = new PointNode(this, 200, 0, 0);
			Network network = new Network(this, "network");
			network.addAll(a, m, b, path(a, m), path(m, b));
			Level level = new Level(this, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, network);
			presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, new Object[] { level });
			fleet = new TransporterFleet<Agent>(getEngine(), this, null) {
				@Override
				public double maximumSpeed(Agent transporter) {
					return 1;
				}

				@Override
				public double acceleration(Agent transporter) {
					return 1e6;
				}

				@Override
				public double deceleration(Agent transporter) {
					return 1e6;
				}
			};
			fleet.setParametersToDefaultValues();
			fleet.capacity = 2;
			fleet.homeNodes = new Node[] { m, a };
			source = new Source<Agent>(getEngine(), this, null) {
				@Override
				public void onAfterCreate(Agent agent) {
					agent.setSpace(Line.this);
					agent.setLocation(b);
				}
			};
			source.arrivalType = Source.MANUAL;
			seize = new SeizeTransporter<Agent>(getEngine(), this, null) {
				@Override
				public TransporterFleet fleet(Agent agent) {
					return fleet;
				}

				@Override
				public void onExit(Agent agent) {
					arrivedAt.put(MaterialItemExtension.ext(agent).getTransporter(), time());
				}
			};
			seize.setParametersToDefaultValues();
			sink = new Sink<>(getEngine(), this, null);
			source.out.connect(seize.in);
			seize.out.connect(sink.in);
			fleet.create();
			source.create();
			seize.create();
			sink.create();
		}

		@Override
		public ShapeTopLevelPresentationGroup getPresentationShape() {
			return presentation;
		}

		@Override
		public void doStart() {
			super.doStart();
			fleet.start();
			source.start();
			seize.start();
			sink.start();
			for (Agent transporter : fleet) {
				if (TransporterExtension.ext(transporter).getHomeLocation() == a)
					fast = transporter;
				else
					slow = transporter;
			}
			TransporterExtension.ext(fast).setMaximumSpeed(2, SpeedUnits.MPS);
			source.inject(2);
			sample();
		}

		/** Records every half second how far (m, centre to centre) the fast one is behind the slow one while both move. */
		void sample() {
			new DynamicEvent(this, 0.5) {
				private static final long serialVersionUID = 1L;

				@Override
				public void execute() {
					super.execute();
					if (slow.getX() < b.getX())
						minGap = Math.min(minGap, (slow.getX() - fast.getX()) / toPixels(1, AgentConstants.METER));
					sample();
				}
			};
		}
	}

	@Test
	void aFastTransporterFollowsASlowOneAheadAtItsMinimumDistanceToObstacle() throws Exception {
		Engine engine = new SampleSimulation<>(Line::new, 30, EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		assertSame(Engine.FINISHED, engine.getState());
		Line line = (Line) engine.getRoot();
		// the slow one goes its 18 m from m to b unhindered
		assertEquals(18, line.arrivedAt.get(line.slow), 0.01);
		// alone, the fast one would go its 20 m in 10 s: it follows the slow one and arrives after it
		double fast = line.arrivedAt.get(line.fast);
		assertTrue(fast > 18 && fast < 20, "fast arrived at " + fast);
		// never nearer than the transporters' length (1 m) and the minimum distance to an obstacle
		// (1 m), less what one update step (0.1 s) closes
		assertTrue(line.minGap > 2 - 0.1, "gap " + line.minGap);
	}
}
