package com.miremex.libraries.material_handling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.RackOddSingleRackSide;
import com.miremex.engine.markup.RackPlacement;
import com.miremex.engine.markup.RackType;
import com.miremex.engine.markup.RackUnitAggregator;
import com.miremex.engine.markup.Storage;
import com.miremex.engine.markup.StorageCell;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.ResourcePool;
import com.miremex.libraries.processmodeling.Sink;
import com.miremex.libraries.processmodeling.Source;
import com.miremex.models.sample.SampleSimulation;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The storage job as generated code builds it: an agent is put by Store into a cell of a storage
 * system (one selective rack of 2 bays and 2 shelves: 4 cells), waits there 10 s and is taken out
 * by Retrieve back to its start point (0, 0, 0) and on to the sink, with no transporter or
 * resource: the agent moves itself. Run by its simulation experiment
 * behind the licence check.
 */
class StorageFlowTest {

	static class Warehouse extends Agent {
		Storage storage;
		StorageSystem<Agent> system;
		Source<Agent> source;
		Store<Agent> store;
		Delay<Agent> wait;
		Retrieve<Agent> retrieve;
		Sink<Agent> sink;
		ResourcePool<Agent> pool;
		double ownSpeed, speedWhileWaiting;
		final List<Double> doneAt = new ArrayList<>();
		int storedWhileWaiting = -1;
		double storedAt = -1;
		StorageCell cellWhileWaiting;
		double waitX, waitY;

		Warehouse(Engine engine) {
			super(engine, null, (AgentList<?>) null);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setupSpace(500, 500);
			storage = new Storage(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, false, null, 10, 10, 0,
					RackType.RACK_TYPE_SELECTIVE, false, RackPlacement.RACK_PLACEMENT_STAND_ALONE,
					1, 2, 1, 0, 0, 40, 30, 20, 10, 20, 0, 0, false, RackOddSingleRackSide.RACK_ODD_LEFT,
					Color.gray, Color.black, false, 1, false, 2, 15);
			new Level(this, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, storage);

			system = new StorageSystem<Agent>(getEngine(), this, null);
			system.setParametersToDefaultValues();
			system.storages = new Storage[] { storage };
			source = new Source<Agent>(getEngine(), this, null) {
				@Override
				public void onAfterCreate(Agent agent) {
					agent.setSpace(Warehouse.this);
					agent.setXYZ(0, 0, 0);
					agent.setSpeed(3);
					ownSpeed = agent.getSpeed();
				}
			};
			source.arrivalType = Source.MANUAL;
			store = new Store<Agent>(getEngine(), this, null) {
				@Override
				public RackUnitAggregator storage(Agent agent) {
					return system;
				}

				@Override
				public ResourcePool resourcePool(Agent agent) {
					return pool;
				}
			};
			store.setParametersToDefaultValues();
			store.resourceType = pool == null ? Store.RESOURCE_NONE : Store.RESOURCE_PML;
			wait = new Delay<Agent>(getEngine(), this, null) {
				@Override
				public double delayTime(Agent agent) {
					return 10;
				}

				@Override
				public void onEnter(Agent agent, double delayTime) {
					storedAt = time();
					storedWhileWaiting = system.size();
					cellWhileWaiting = system.getCell(agent);
					waitX = agent.getX();
					waitY = agent.getY();
					speedWhileWaiting = agent.getSpeed();
				}
			};
			retrieve = new Retrieve<Agent>(getEngine(), this, null);
			retrieve.setParametersToDefaultValues();
			retrieve.resourceType = Retrieve.RESOURCE_NONE;
			retrieve.destinationType = Retrieve.DEST_XYZ;
			sink = new Sink<Agent>(getEngine(), this, null) {
				@Override
				public void onEnter(Agent agent) {
					doneAt.add(time());
				}
			};
			source.out.connect(store.in);
			store.out.connect(wait.in);
			wait.out.connect(retrieve.in);
			retrieve.out.connect(sink.in);
			for (Agent block : blocks())
				block.create();
		}

		private Agent[] blocks() {
			return new Agent[] { system, source, store, wait, retrieve, sink };
		}

		@Override
		public void doStart() {
			super.doStart();
			for (Agent block : blocks())
				block.start();
			source.inject(1);
		}
	}

	/** The same job with the resource of a pool seized for the put and released after it. */
	static class PooledWarehouse extends Warehouse {
		PooledWarehouse(Engine engine) {
			super(engine);
			pool = new ResourcePool<>(engine, this, null);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			pool.create();
		}

		@Override
		public void doStart() {
			pool.start();
			super.doStart();
		}
	}

	@Test
	void anAgentIsStoredInACellAndRetrievedToTheSink() throws Exception {
		Engine engine = new SampleSimulation<>(Warehouse::new, 1000, EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		assertSame(Engine.FINISHED, engine.getState());
		Warehouse w = (Warehouse) engine.getRoot();
		// while it waits the agent is in a cell of the storage, standing at that cell
		assertEquals(1, w.storedWhileWaiting);
		assertNotNull(w.cellWhileWaiting);
		assertEquals(w.cellWhileWaiting.getX(), w.waitX, 1e-6);
		assertEquals(w.cellWhileWaiting.getY(), w.waitY, 1e-6);
		assertTrue(w.storedAt > 0);
		// taken out of its cell, it goes back the way it came at the same speed, to the sink
		assertEquals(1, w.doneAt.size());
		assertEquals(0, w.system.size());
		assertEquals(1, w.system.nRetrieved());
		assertEquals(w.storedAt + 10 + w.storedAt, w.doneAt.get(0), 1e-6);
	}

	@Test
	void anAgentThatSeizedAPoolResourceLeavesTheReleaseAtItsOwnSpeed() throws Exception {
		Engine engine = new SampleSimulation<>(PooledWarehouse::new, 1000, EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		Warehouse w = (Warehouse) engine.getRoot();
		assertEquals(1, w.storedWhileWaiting);
		// the speed saved at the seize is the agent's own, not the resource's it moved with
		assertEquals(w.ownSpeed, w.speedWhileWaiting, 1e-9);
	}
}
