package com.miremex.libraries.material_handling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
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
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A path-guided transporter job as generated code builds it: one transporter of a fleet waits at
 * node a, joined to node b by one path; agents appear at b, seize the transporter, which comes
 * to b, are moved by it to a, release it and end in a sink. Run headless by its simulation
 * experiment behind the licence check.
 */
class TransporterMoveTest {

	/** The transporter's speed (m/s); accelerating and braking take no noticeable time. */
	static final double SPEED = 2, ACCELERATION = 1e6;

	static class Depot extends Agent {
		final int agents;
		/** Whether the agents appear at a, the transporter's home, and are carried to b; else from b to a. */
		final boolean fromHome;
		PointNode a, b;
		/** The length of the path from a to b, in meters. */
		double length;
		TransporterFleet<Agent> fleet;
		Source<Agent> source;
		SeizeTransporter<Agent> seize;
		MoveByTransporter<Agent> move;
		ReleaseTransporter<Agent> release;
		Sink<Agent> sink;
		ShapeTopLevelPresentationGroup presentation;
		final List<Double> doneAt = new ArrayList<>();
		/** Where the transporter was when each agent reached the sink. */
		final List<Double> transporterXAtDone = new ArrayList<>();

		Depot(Engine engine, int agents, boolean fromHome) {
			super(engine, null, (AgentList<?>) null);
			this.agents = agents;
			this.fromHome = fromHome;
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setupSpace(200, 100);
			a = new PointNode(this, 0, 0, 0);
			b = new PointNode(this, 100, 0, 0);
			Path ab = new Path(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, true, false, 10, false, 10,
					PathDrawingType.PATH_LINE, Color.black, 1, a, b, new MarkupSegmentLine(0, 0, 0, 100, 0, 0));
			Network network = new Network(this, "network");
			network.addAll(a, b, ab);
			Level level = new Level(this, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, network);
			presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, new Object[] { level });
			length = ab.length(AgentConstants.METER);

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
			fleet.homeNodes = new Node[] { a };
			source = new Source<Agent>(getEngine(), this, null) {
				@Override
				public void onAfterCreate(Agent agent) {
					agent.setSpace(Depot.this);
					agent.setLocation(fromHome ? a : b);
				}
			};
			source.arrivalType = Source.MANUAL;
			seize = new SeizeTransporter<Agent>(getEngine(), this, null) {
				@Override
				public TransporterFleet fleet(Agent agent) {
					return fleet;
				}

			};
			seize.setParametersToDefaultValues();
			move = new MoveByTransporter<Agent>(getEngine(), this, null) {
				@Override
				public Node destinationNode(Agent agent, Agent transporter) {
					return fromHome ? b : a;
				}

				@Override
				public double unloadingTime(Agent agent) {
					return 0;
				}
			};
			move.setParametersToDefaultValues();
			move.seizeTransporter = false;
			move.releaseTransporter = false;
			release = new ReleaseTransporter<>(getEngine(), this, null);
			release.setParametersToDefaultValues();
			sink = new Sink<Agent>(getEngine(), this, null) {
				@Override
				public void onEnter(Agent agent) {
					doneAt.add(time());
					transporterXAtDone.add(fleet.iterator().next().getX());
				}
			};
			source.out.connect(seize.in);
			seize.out.connect(move.in);
			move.out.connect(release.in);
			release.out.connect(sink.in);
			for (Agent block : blocks())
				block.create();
		}

		@Override
		public ShapeTopLevelPresentationGroup getPresentationShape() {
			return presentation;
		}

		private Agent[] blocks() {
			return new Agent[] { fleet, source, seize, move, release, sink };
		}

		@Override
		public void doStart() {
			super.doStart();
			for (Agent block : blocks())
				block.start();
			source.inject(agents);
		}
	}

	private static Depot run(int agents, boolean fromHome) throws Exception {
		Engine engine = new SampleSimulation<>(e -> new Depot(e, agents, fromHome), 1000, EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		assertSame(Engine.FINISHED, engine.getState());
		return (Depot) engine.getRoot();
	}

	@Test
	void theTransporterFetchesTheAgentAndCarriesItToTheOtherNode() throws Exception {
		Depot depot = run(1, false);
		// along the path to the agent, then back with it
		double trip = depot.length / SPEED;
		assertEquals(1, depot.doneAt.size());
		assertEquals(2 * trip, depot.doneAt.get(0), 0.01);
		Agent transporter = depot.fleet.iterator().next();
		TransporterExtension released = TransporterExtension.ext(transporter);
		assertNull(released.getServicedEntity());
		assertEquals(TransporterState.IDLE, released.getState());
		assertEquals(1, depot.fleet.numberOfIdle());
		assertEquals(0, transporter.getX(), 0.01);
	}

	@Test
	void aSecondAgentWaitsWhileTheOnlyTransporterIsSeized() throws Exception {
		Depot depot = run(2, false);
		// the second is fetched only after the first is delivered: two trips more
		double trip = depot.length / SPEED;
		assertEquals(2, depot.doneAt.size());
		assertEquals(2 * trip, depot.doneAt.get(0), 0.01);
		assertEquals(4 * trip, depot.doneAt.get(1), 0.01);
	}

	@Test
	void theReleasedTransporterReturnsHome() throws Exception {
		Depot depot = run(1, true);
		// the agent waits at the transporter's home: one trip to b, where the transporter is released
		assertEquals(depot.length / SPEED, depot.doneAt.get(0), 0.01);
		assertEquals(depot.b.getX(), depot.transporterXAtDone.get(0), 0.01);
		Agent transporter = depot.fleet.iterator().next();
		assertEquals(depot.a.getX(), transporter.getX(), 0.01);
		assertEquals(TransporterState.IDLE, TransporterExtension.ext(transporter).getState());
	}
}
