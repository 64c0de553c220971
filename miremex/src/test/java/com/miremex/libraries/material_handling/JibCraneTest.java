/*
 * Builds a yard with a jib crane, a manual source, a move-by-crane block and two sinks, then runs
 * it to its end and checks where and when the one agent leaves. doCreate makes each block,
 * connects the source to the move block and the move block's out and ccl ports to the two sinks,
 * and only then creates the blocks. doStart starts the blocks and injects the agent. The second
 * test reuses the yard but cancels the move at 5 s, so the agent ends in the cancel sink instead.
 */
package com.miremex.libraries.material_handling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.markup.Crane;
import com.miremex.engine.markup.JibCrane;
import com.miremex.engine.markup.JibCraneDrawingType;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.libraries.processmodeling.Sink;
import com.miremex.libraries.processmodeling.Source;
import com.miremex.models.sample.SampleSimulation;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A jib crane job as generated code builds it: a 20 m jib at the origin; an agent at (10, 0) is
 * seized, turned with the jib to (0, 10) and released. Run headless by its simulation experiment
 * behind the licence check.
 */
class JibCraneTest {

	static class Yard extends Agent {
		JibCrane<Agent> crane;
		Source<Agent> source;
		MoveByCrane<Agent> move;
		Sink<Agent> sink, cancelled;
		/**
		 * Times at which an agent entered each sink; the tests compare these lists whole, so an
		 * extra entry fails them.
		 */
		final List<Double> doneAt = new ArrayList<>(), cancelledAt = new ArrayList<>();
		/**
		 * Arrival coordinates in metres, not pixels.
		 */
		final List<Double> doneX = new ArrayList<>(), doneY = new ArrayList<>();

		Yard(Engine engine) {
			super(engine, null, (AgentList<?>) null);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setupSpace(500, 300);
			JibCraneDescriptor<Agent> descriptor = new JibCraneDescriptor<Agent>();
			descriptor.setParametersToDefaultValues();
			// Pixels per metre; every length given to the crane and agent is a metre count times
			// m.
			double m = toPixels(1, LengthUnits.METER);
			crane = new JibCrane<>(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, false, descriptor, 0, 0, 0,
					20 * m, 10 * m, 0, 5 * m, false, 0, 0, Color.gray, Color.black, JibCraneDrawingType.values()[0]);
			new Level(this, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, crane);

			source = new Source<Agent>(getEngine(), this, null) {
				@Override
				public void onAfterCreate(Agent agent) {
					agent.setSpace(Yard.this);
					// Starts 10 m from the origin, the same distance as the destination (0, 10 m),
					// so the move is a quarter turn of the jib.
					agent.setXYZ(10 * m, 0, 0);
				}
			};
			source.arrivalType = Source.MANUAL;
			move = new MoveByCrane<Agent>(getEngine(), this, null) {
				@Override
				public Crane crane(Agent agent) {
					return crane;
				}

				@Override
				public double destinationX(Agent agent) {
					return 0;
				}

				@Override
				public double destinationY(Agent agent) {
					return 10 * m;
				}
			};
			move.setParametersToDefaultValues();
			// DEST_XYZ makes the block take its destination from the destinationX and destinationY
			// overrides.
			move.destinationType = MoveByCrane.DEST_XYZ;
			sink = new Sink<Agent>(getEngine(), this, null) {
				@Override
				public void onEnter(Agent agent) {
					doneAt.add(time());
					doneX.add(agent.getX() / m);
					doneY.add(agent.getY() / m);
				}
			};
			cancelled = new Sink<Agent>(getEngine(), this, null) {
				@Override
				public void onEnter(Agent agent) {
					cancelledAt.add(time());
				}
			};
			source.out.connect(move.in);
			move.out.connect(sink.in);
			// Without this link a cancelled agent would have no exit.
			move.ccl.connect(cancelled.in);
			for (Agent block : blocks())
				block.create();
		}

		private Agent[] blocks() {
			// One list gives both create and start the same order.
			return new Agent[] { source, move, sink, cancelled };
		}

		@Override
		public void doStart() {
			super.doStart();
			for (Agent block : blocks())
				block.start();
			// One agent at time 0, after every block has started.
			source.inject(1);
		}
	}

	@Test
	void theJibTurnsTheAgentToItsDestination() throws Exception {
		Engine engine = new SampleSimulation<>(Yard::new, 1000, EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		assertSame(Engine.FINISHED, engine.getState());
		Yard yard = (Yard) engine.getRoot();
		assertEquals(1, yard.doneAt.size());
		assertEquals(0, yard.doneX.get(0), 0.01);
		assertEquals(10, yard.doneY.get(0), 0.01);
	}

	@Test
	void aCancelledAgentLeavesByTheCancelPort() throws Exception {
		Engine engine = new SampleSimulation<>(e -> new Yard(e) {
			@Override
			public void doStart() {
				super.doStart();
				// At 5 s the first agent in the move block is cancelled; cancelledAt equal to
				// [5.0] shows it was still moving then.
				new DynamicEvent(this, 5) {
					private static final long serialVersionUID = 1L;

					@Override
					public void execute() {
						super.execute();
						move.cancel(move.get(0));
					}
				};
			}
		}, 1000, EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		assertSame(Engine.FINISHED, engine.getState());
		Yard yard = (Yard) engine.getRoot();
		assertEquals(List.of(5.0), yard.cancelledAt);
		assertEquals(List.of(), yard.doneAt);
		// The cancelled agent no longer counts in the move block.
		assertEquals(0, yard.move.size());
	}
}
