package com.miremex.libraries.material_handling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelGate;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.markup.LiftPlatformDrawingType;
import com.miremex.engine.markup.LiftPortImpl;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.libraries.processmodeling.Sink;
import com.miremex.libraries.processmodeling.Source;
import com.miremex.models.sample.SampleSimulation;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A lift job as the convey block's lift step runs it: a two-landing lift, the main landing on the
 * ground level and the other 4 m up; an agent at the lower landing's east port is picked up, lifted at 1 m/s
 * and dropped off at the upper landing. Run headless by its simulation experiment behind the
 * licence check.
 */
class LiftTest {

	static class Building extends Agent {
		Lift<Agent> ground, upper;
		Source<Agent> source;
		InternalFlowchart_xjal<Agent> ride;
		Sink<Agent> sink;
		final List<Double> doneAt = new ArrayList<>();
		final List<Point> donePoints = new ArrayList<>();

		Building(Engine engine) {
			super(engine, null, (AgentList<?>) null);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setupSpace(500, 300);
			double m = toPixels(1, LengthUnits.METER);
			ground = lift(0);
			ground.setMainLanding(true);
			upper = lift(4);
			upper.setMainLanding(ground);
			new Level(this, "ground", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, ground);
			new Level(this, "upper", ShapeDrawMode.SHAPE_DRAW_2D3D, 4 * m, true, true, upper);

			source = new Source<Agent>(getEngine(), this, null) {
				@Override
				public void onAfterCreate(Agent agent) {
					agent.setSpace(Building.this);
					agent.setXYZ(ground.eastPort.getXYZ());
				}
			};
			source.arrivalType = Source.MANUAL;
			ride = new InternalFlowchart_xjal<Agent>(getEngine(), this, null) {
				@Override
				public Lift lift(Agent agent) {
					return ground;
				}

				@Override
				public LiftPortImpl sourceLiftPort(Agent agent) {
					return (LiftPortImpl) ground.eastPort;
				}

				@Override
				public LiftPortImpl targetLiftPort(Agent agent) {
					return (LiftPortImpl) upper.eastPort;
				}
			};
			ride.type = InternalFlowchart_xjal.LIFT;
			sink = new Sink<Agent>(getEngine(), this, null) {
				@Override
				public void onEnter(Agent agent) {
					doneAt.add(time());
					donePoints.add(agent.getXYZ());
				}
			};
			source.out.connect(ride.in);
			ride.out.connect(sink.in);
			for (Agent block : blocks())
				block.create();
		}

		private Lift<Agent> lift(double floorElevation) {
			LiftDescriptor<Agent> descriptor = new LiftDescriptor<Agent>();
			descriptor.setParametersToDefaultValues();
			Lift<Agent> lift = new Lift<>(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, false, 100, 100, 0, 2, 2, 0,
					Color.lightGray, Color.black, LiftPlatformDrawingType.LIFT_PLATFORM_FLAT, descriptor);
			lift.setFloorElevation(floorElevation, LengthUnits.METER);
			return lift;
		}

		private Agent[] blocks() {
			return new Agent[] { source, ride, sink };
		}

		@Override
		public void doStart() {
			super.doStart();
			for (Agent block : blocks())
				block.start();
			source.inject(1);
		}
	}

	@Test
	void theLiftCarriesTheAgentUpToTheOtherLanding() throws Exception {
		Engine engine = new SampleSimulation<>(Building::new, 1000, EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		assertSame(Engine.FINISHED, engine.getState());
		Building building = (Building) engine.getRoot();
		assertEquals(1, building.doneAt.size());
		Point end = building.donePoints.get(0);
		// the agent leaves the platform at the upper landing's gate on the same side, 4 m up
		Point gate = ((LevelGate) building.upper.eastPort.getPairedPort()).getCentroid();
		assertEquals(gate.getX(), end.getX(), 0.01);
		assertEquals(gate.getY(), end.getY(), 0.01);
		assertEquals(4, end.getZ() / building.toPixels(1, LengthUnits.METER), 0.01);
		// 1 s picking up, 4 m at 1 m/s, 1 s dropping off
		assertEquals(6, building.doneAt.get(0), 0.01);
	}

	@Test
	void aPointOnTheLiftHitsIt() throws Exception {
		Engine engine = new SampleSimulation<>(Building::new, 1000, EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		Building building = (Building) engine.getRoot();
		double m = building.toPixels(1, LengthUnits.METER);
		// the lift, 2 m by 2 m at (100, 100), holds the point half a metre off its place
		assertTrue(building.ground.contains(100 + m / 2, 100 + m / 2));
	}
}
