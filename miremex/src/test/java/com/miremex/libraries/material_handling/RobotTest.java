/*
 * Builds one robot cell as an agent, sends a single agent through a source, a robot process and a
 * sink, and checks where and when it arrives. doCreate places the robot on a level, wires source
 * to robot block to sink, and creates each block. doStart then starts the blocks and injects the
 * agent, so the blocks exist before anything flows. The sink records time and position in meters,
 * which the test reads once the run has finished.
 */
package com.miremex.libraries.material_handling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.markup.Robot;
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
 * A robot job as generated code builds it: a robot arm at the origin with a 2 m reach picks an
 * agent at (1.5, 0) and puts it at (0, 1.5) in its operation time. Run headless by its simulation
 * experiment behind the licence check.
 */
class RobotTest {

	static class Cell extends Agent {
		Robot<Agent> robot;
		Source<Agent> source;
		ProcessByRobot<Agent> move;
		Sink<Agent> sink;
		/**
		 * Filled by the sink with one entry per arriving agent; with a single injection the test
		 * expects exactly one.
		 */
		final List<Double> doneAt = new ArrayList<>();
		final List<Double> doneX = new ArrayList<>(), doneY = new ArrayList<>();

		Cell(Engine engine) {
			super(engine, null, (AgentList<?>) null);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setupSpace(500, 300);
			RobotDescriptor<Agent> descriptor = new RobotDescriptor<Agent>();
			descriptor.setParametersToDefaultValues();
			// Pixels per meter: meter positions handed to the agent and the block are multiplied
			// by it, and the sink divides readings by it to get meters back.
			double m = toPixels(1, LengthUnits.METER);
			robot = new Robot<>(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, false, descriptor, 0, 0, 0,
					new double[] { 0.5, 1.5, 0.3, 1.2, 0.2, 0.1 }, Color.orange, Color.black, 0, -1, 2, 2, false, 0, 0);
			new Level(this, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, robot);

			source = new Source<Agent>(getEngine(), this, null) {
				@Override
				public void onAfterCreate(Agent agent) {
					agent.setSpace(Cell.this);
					// The start point (1.5 m, 0) is 1.5 m from the robot at the origin.
					agent.setXYZ(1.5 * m, 0, 0);
				}
			};
			source.arrivalType = Source.MANUAL;
			move = new ProcessByRobot<Agent>(getEngine(), this, null) {
				@Override
				public Robot robot(Agent agent) {
					return robot;
				}

				@Override
				public DestinationType endPointType(Agent agent) {
					// The put ends at a coordinate pair from endX and endY rather than at a node,
					// so the agent is set down at (0, 1.5 m).
					return DestinationType.DEST_XYZ;
				}

				@Override
				public double endX(Agent agent) {
					return 0;
				}

				@Override
				public double endY(Agent agent) {
					return 1.5 * m;
				}
			};
			move.setParametersToDefaultValues();
			sink = new Sink<Agent>(getEngine(), this, null) {
				@Override
				public void onEnter(Agent agent) {
					doneAt.add(time());
					doneX.add(agent.getX() / m);
					doneY.add(agent.getY() / m);
				}
			};
			source.out.connect(move.in);
			move.out.connect(sink.in);
			for (Agent block : blocks())
				block.create();
		}

		private Agent[] blocks() {
			return new Agent[] { source, move, sink };
		}

		@Override
		public void doStart() {
			super.doStart();
			for (Agent block : blocks())
				block.start();
			// Only one agent, injected after every block has started so the robot block can take
			// it.
			source.inject(1);
		}
	}

	@Test
	void theRobotPutsTheAgentAtItsDestination() throws Exception {
		// The root agent of the finished run is the Cell built by the constructor reference, so
		// the test reads its recorded lists directly.
		Engine engine = new SampleSimulation<>(Cell::new, 1000, EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		assertSame(Engine.FINISHED, engine.getState());
		Cell cell = (Cell) engine.getRoot();
		assertEquals(1, cell.doneAt.size());
		assertEquals(0, cell.doneX.get(0), 0.01);
		assertEquals(1.5, cell.doneY.get(0), 0.01);
		// the operation, from picking to putting, takes the block's operation time of one minute
		assertEquals(60, cell.doneAt.get(0), 0.01);
	}
}
