package com.miremex.libraries.material_handling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.IMaintenanceable;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.markup.Crane;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.OverheadCrane;
import com.miremex.engine.markup.OverheadCraneBridge;
import com.miremex.engine.markup.OverheadCraneBridgeState;
import com.miremex.engine.markup.OverheadCraneDrawingType;
import com.miremex.engine.markup.OverheadCraneGirderDrawingType;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.libraries.processmodeling.Downtime;
import com.miremex.libraries.processmodeling.Sink;
import com.miremex.libraries.processmodeling.Source;
import com.miremex.models.sample.SampleSimulation;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * An overhead crane job as generated code builds it: a 40 m runway with two bridges (at 5 m and
 * 30 m, 2 m wide, 1 m apart at least); an agent at (10, 10) is seized by the nearer bridge,
 * carried to x = 29 m and released; the other bridge must give way. Run headless by its
 * simulation experiment behind the licence check.
 */
class OverheadCraneTest {

	static class Bay extends Agent {
		final double targetX;
		OverheadCrane<Agent> crane;
		Source<Agent> source;
		MoveByCrane<Agent> move;
		Sink<Agent> sink;
		final List<Double> doneAt = new ArrayList<>();
		final List<Double> doneX = new ArrayList<>();
		/** The first bridge fails at failAt and is repaired at repairAt (s) when failAt is not negative. */
		double failAt = -1, repairAt;
		OverheadCraneBridgeState stateWhileFailed;
		/** A maintenance every maintenanceEvery seconds (counted from the end of the last one) when positive. */
		double maintenanceEvery;
		final List<OverheadCraneBridgeState> statesAt8 = new ArrayList<>(), statesAt33 = new ArrayList<>();

		Bay(Engine engine, double targetX) {
			super(engine, null, (AgentList<?>) null);
			this.targetX = targetX;
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setupSpace(500, 300);
			OverheadCraneDescriptor<Agent> descriptor = new OverheadCraneDescriptor<Agent>() {
				@Override
				public double bridgeSpeed(Agent agent, boolean requestToMove) {
					return 1;
				}

				@Override
				public double trolleySpeed(Agent agent, boolean requestToMove) {
					return 1;
				}

				@Override
				public double hoistSpeed(Agent agent, boolean requestToMove) {
					return 1;
				}
			};
			descriptor.setParametersToDefaultValues();
			if (maintenanceEvery > 0) {
				Downtime<IMaintenanceable> maintenance = new Downtime<IMaintenanceable>(getEngine(), this, null) {
					@Override
					public double totalTimeToOccurrence(IMaintenanceable guest) {
						return maintenanceEvery;
					}

					@Override
					public double taskDuration(IMaintenanceable guest) {
						return 10;
					}
				};
				maintenance.setParametersToDefaultValues();
				maintenance.create();
				descriptor.setDowntimeBlocks(new Downtime[] { maintenance });
			}
			double m = toPixels(1, LengthUnits.METER);
			crane = new OverheadCrane<>(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, false, descriptor, 0, 0, 0, 0,
					40 * m, 20 * m, 10 * m, 2 * m, 1 * m, Color.gray, Color.black,
					OverheadCraneDrawingType.values()[0], OverheadCraneGirderDrawingType.values()[0],
					new OverheadCraneBridge(5 * m, 5 * m, Color.orange), new OverheadCraneBridge(30 * m, 5 * m, Color.orange));
			new Level(this, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, crane);

			source = new Source<Agent>(getEngine(), this, null) {
				@Override
				public void onAfterCreate(Agent agent) {
					agent.setSpace(Bay.this);
					agent.setXYZ(10 * m, 10 * m, 0);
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
					return targetX * m;
				}

				@Override
				public double destinationY(Agent agent) {
					return 10 * m;
				}
			};
			move.setParametersToDefaultValues();
			move.destinationType = MoveByCrane.DEST_XYZ;
			sink = new Sink<Agent>(getEngine(), this, null) {
				@Override
				public void onEnter(Agent agent) {
					doneAt.add(time());
					doneX.add(agent.getX() / m);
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
			source.inject(1);
			for (double t : new double[] { 8, 33 })
				new DynamicEvent(this, t) {
					@Override
					public void execute() {
						List<OverheadCraneBridgeState> states = t < 10 ? statesAt8 : statesAt33;
						states.add(crane.getState(bridge(0)));
						states.add(crane.getState(bridge(1)));
					}
				};
			if (failAt >= 0) {
				new DynamicEvent(this, failAt) {
					@Override
					public void execute() {
						crane.fail(bridge(0));
					}
				};
				new DynamicEvent(this, repairAt) {
					@Override
					public void execute() {
						stateWhileFailed = crane.getState(bridge(0));
						crane.repair(bridge(0));
					}
				};
			}
		}

		OverheadCraneBridge bridge(int i) {
			return crane.getBridges().get(i);
		}
	}

	private static Bay run(double targetX) throws Exception {
		return run(targetX, -1, 0);
	}

	private static Bay run(double targetX, double failAt, double repairAt) throws Exception {
		return run(targetX, failAt, repairAt, 0);
	}

	private static Bay run(double targetX, double failAt, double repairAt, double maintenanceEvery) throws Exception {
		Engine engine = new SampleSimulation<>(e -> {
			Bay bay = new Bay(e, targetX);
			bay.failAt = failAt;
			bay.repairAt = repairAt;
			bay.maintenanceEvery = maintenanceEvery;
			return bay;
		}, 1000, EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		assertSame(Engine.FINISHED, engine.getState());
		return (Bay) engine.getRoot();
	}

	@Test
	void theNearerBridgeCarriesTheAgentAndIsReleased() throws Exception {
		Bay bay = run(20);
		// to the agent: the bridge 5 m, the trolley 5 m, the hook down 8.1 m to the agent's top;
		// with it: up 1 m to the safe height, the bridge 10 m, down 1 m; all at 1 m/s
		assertEquals(List.of(30.1), rounded(bay.doneAt));
		assertEquals(20, bay.doneX.get(0), 0.01);
		assertEquals(1, bay.crane.numberOfAgentsHandled(bay.bridge(0)));
		assertEquals(0, bay.crane.numberOfAgentsHandled(bay.bridge(1)));
		assertNull(bay.crane.getAgent(bay.bridge(0)));
		// the other bridge was not in the way and stayed
		assertEquals(30, bay.crane.getCurrentBridgeOffset(bay.bridge(1), LengthUnits.METER), 0.01);
		assertEquals(0, bay.crane.numberOfConflicts(bay.bridge(0)));
	}

	@Test
	void aBridgeIsPickedOnItsGirderAndNotBeyondTheRail() throws Exception {
		Bay bay = run(20);
		double m = bay.toPixels(1, LengthUnits.METER);
		// the second bridge stands at 30 m across the 20 m wide crane
		assertTrue(bay.bridge(1).contains(30 * m, 1 * m));
		assertTrue(!bay.bridge(1).contains(30 * m, -2 * m));
	}

	@Test
	void aFreeBridgeInTheWayIsMovedAsideFirst() throws Exception {
		Bay bay = run(29);
		// as above, and the carrying bridge waits 2 s while the other moves from 30 m to 32 m
		assertEquals(List.of(41.1), rounded(bay.doneAt));
		assertEquals(29, bay.doneX.get(0), 0.01);
		assertEquals(1, bay.crane.numberOfConflicts(bay.bridge(0)));
		// bridge 1 keeps 2 m width + 1 m gap from bridge 0 at 29 m
		assertEquals(32, bay.crane.getCurrentBridgeOffset(bay.bridge(1), LengthUnits.METER), 0.01);
		assertEquals(2, bay.crane.totalDistanceInConflict(bay.bridge(1), LengthUnits.METER), 0.01);
	}

	@Test
	void aFailedBridgeStopsUntilItIsRepaired() throws Exception {
		Bay bay = run(20, 12, 22);
		assertEquals(OverheadCraneBridgeState.FAILED, bay.stateWhileFailed);
		assertEquals(1, bay.doneAt.size());
		assertEquals(20, bay.doneX.get(0), 0.01);
		// the 10 s of the failure come on top of the trip
		assertEquals(List.of(40.1), rounded(bay.doneAt));
		assertEquals(OverheadCraneBridgeState.IDLE, bay.crane.getState(bay.bridge(0)));
	}

	@Test
	void aMaintenanceWaitsForTheBridgeThatHoldsAnAgent() throws Exception {
		Bay bay = run(20, -1, 0, 5);
		// at 5 s the free bridge goes into maintenance for 10 s; the other holds the agent till 30.1 s
		assertEquals(List.of(OverheadCraneBridgeState.MOVING_UNLOADED, OverheadCraneBridgeState.MAINTENANCE), bay.statesAt8);
		assertEquals(List.of(30.1), rounded(bay.doneAt));
		// released, the first bridge takes its pending maintenance; the second is up again
		assertEquals(List.of(OverheadCraneBridgeState.MAINTENANCE, OverheadCraneBridgeState.IDLE), bay.statesAt33);
	}

	@Test
	void anAgentRemovedWhileItsBridgeComesLeavesTheBlock() throws Exception {
		Engine engine = new SampleSimulation<>(e -> new Bay(e, 20) {
			@Override
			public void doStart() {
				super.doStart();
				new DynamicEvent(this, 2) {
					private static final long serialVersionUID = 1L;

					@Override
					public void execute() {
						super.execute();
						move.remove(move.seize.get(0));
					}
				};
			}
		}, 1000, EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		assertSame(Engine.FINISHED, engine.getState());
		Bay bay = (Bay) engine.getRoot();
		// the agent no longer waits inside the seize for the bridge that was on its way
		assertEquals(0, bay.move.seize.delay.size());
		assertEquals(List.of(), bay.doneAt);
	}

	private static List<Double> rounded(List<Double> times) {
		List<Double> result = new ArrayList<>();
		for (double t : times)
			result.add(Math.rint(t * 100) / 100);
		return result;
	}
}
