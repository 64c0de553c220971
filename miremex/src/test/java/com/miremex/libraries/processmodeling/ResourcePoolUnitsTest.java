/*
 * Builds a model around a pool whose newUnit callback makes each unit as a bare Agent, while
 * onNewUnit and onDestroyUnit record the units in the created and destroyed lists. At t = 1 an
 * event lowers the capacity from 3 to 1, and the test runs to t = 2, then checks both lists and
 * the units left in the pool.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.models.sample.SampleSimulation;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A pool whose units are made outside the model (as a transporter fleet makes them): they join
 * the model and are announced by onNewUnit; lowering the capacity destroys the idle units beyond
 * it through onDestroyUnit.
 */
class ResourcePoolUnitsTest {

	public static class Model extends Agent {

		public final List<Agent> created = new ArrayList<>();
		public final List<Agent> destroyed = new ArrayList<>();
		public final ResourcePool<Agent> pool;

		public Model(Engine engine) {
			super(engine, null, (AgentList<?>) null);
			pool = new ResourcePool<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public Agent newUnit() {
					return new Agent();
				}

				@Override
				public void onNewUnit(Agent unit) {
					created.add(unit);
				}

				@Override
				public void onDestroyUnit(Agent unit) {
					destroyed.add(unit);
				}
			};
			// Three units come from newUnit when the pool is created; destroyExcessUnits makes the
			// later drop to capacity 1 destroy the two extra units.
			pool.capacity = 3;
			pool.destroyExcessUnits = true;
		}

		@Override
		public void doCreate() {
			super.doCreate();
			pool.create();
		}

		@Override
		public void doStart() {
			super.doStart();
			pool.start();
			// Fires at t = 1, inside the run that stops at 2, so the capacity change happens
			// before the checks.
			new DynamicEvent(this, 1) {
				private static final long serialVersionUID = 1L;

				@Override
				public void execute() {
					super.execute();
					pool.set_capacity(1);
				}
			};
		}
	}

	@Test
	void unitsMadeOutsideTheModelJoinItAndExcessUnitsAreDestroyed() throws Exception {
		Engine engine = new SampleSimulation<>(Model::new, 2, EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		Model model = (Model) engine.getRoot();
		assertEquals(3, model.created.size());
		// Each unit was built with new Agent() outside the model, yet it must end up on this run's
		// engine.
		for (Agent unit : model.created)
			assertSame(engine, unit.getEngine());
		assertEquals(2, model.destroyed.size());
		// The one unit kept is the first one created, so the drop from 3 to 1 removed the two
		// later units.
		assertEquals(model.pool.getUnits(), model.created.subList(0, 1));
	}
}
