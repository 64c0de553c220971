/*
 * One Storage is built on a level inside a presentation group, five plain agents are created at
 * start, and a consumer supplied by each test runs at time 1. Each test runs the model to stop
 * time 10 with its own consumer and expected end state, then checks the storage's counts, cells or
 * geometry on the root agent. The fifth agent is one more than the four cells hold: it is used for
 * the store after a retrieval and for the overflow.
 */
package com.miremex.libraries.modules.rack_system_module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.RackOddSingleRackSide;
import com.miremex.engine.markup.RackPlacement;
import com.miremex.engine.markup.RackType;
import com.miremex.engine.markup.Storage;
import com.miremex.engine.markup.StorageCell;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.modules.core.AnimatorGroup;
import com.miremex.models.sample.SampleSimulation;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/**
 * A storage (one selective rack of 2 bays and 2 shelves, one cell a slot: 4 cells) in a model run
 * by its simulation experiment behind the licence check (experiment kind 8), its descriptor
 * supplied by this module's factory: agents are stored and retrieved at model times.
 */
class StorageRackTest {

	public static class Warehouse extends Agent {

		public Storage storage;
		/**
		 * Five agents for four cells; the fifth stays unstored in the tests that store only four.
		 */
		public final List<Agent> items = new ArrayList<>();
		/** What the model does at time 1, after the storage is built. */
		public Consumer<Warehouse> atTime1 = w -> {};
		/** The passage left of the racks. */
		public double leftPassage = 0;
		/**
		 * Returned by getPresentationShape, so the animator test counts the shapes of this group.
		 */
		ShapeTopLevelPresentationGroup presentation;

		public Warehouse(Engine engine) {
			super(engine, null, (AgentList<?>) null);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setupSpace(500, 500);
			// leftPassage is passed here at creation, so the factory must set it before doCreate
			// runs.
			storage = new Storage(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, false, null, 10, 10, 0,
					RackType.RACK_TYPE_SELECTIVE, false, RackPlacement.RACK_PLACEMENT_STAND_ALONE,
					1, 2, 1, 0, leftPassage, 40, 30, 20, 10, 20, 0, 0, false, RackOddSingleRackSide.RACK_ODD_LEFT,
					Color.gray, Color.black, false, 1, false, 2, 15);
			Level level = new Level(this, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, storage);
			presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0, new Object[] { level });
		}

		@Override
		public ShapeTopLevelPresentationGroup getPresentationShape() {
			return presentation;
		}

		@Override
		public void doStart() {
			super.doStart();
			// The items are started in this agent's space but not stored; storing happens only in
			// atTime1.
			for (int i = 0; i < 5; i++) {
				Agent item = new Agent();
				item.createAndStart(this);
				item.setSpace(this);
				items.add(item);
			}
			// The full-storage test relies on an exception thrown from the consumer ending the run
			// in Engine.ERROR.
			new DynamicEvent(this, 1) {
				@Override
				public void execute() {
					super.execute();
					atTime1.accept(Warehouse.this);
				}
			};
		}
	}

	private static Warehouse run(Consumer<Warehouse> atTime1, Engine.State expectedState) throws Exception {
		return run(atTime1, expectedState, 0);
	}

	private static Warehouse run(Consumer<Warehouse> atTime1, Engine.State expectedState, double leftPassage) throws Exception {
		SampleSimulation<Warehouse> experiment = new SampleSimulation<>(e -> {
			Warehouse w = new Warehouse(e);
			w.atTime1 = atTime1;
			// Set on the new agent before it is returned, while doCreate, which reads it, has not
			// run yet.
			w.leftPassage = leftPassage;
			return w;
		}, 10, EventSelectionMode.EVENT_SELECTION_FIFO);
		Engine engine = experiment.runToEnd();
		assertSame(expectedState, engine.getState());
		return (Warehouse) engine.getRoot();
	}

	@Test
	void agentsAreStoredInTheCellsAndRetrieved() throws Exception {
		Warehouse w = run(m -> {
			for (int i = 0; i < 4; i++)
				m.storage.store(m.items.get(i));
		}, Engine.FINISHED);
		Storage s = w.storage;
		assertEquals(4, s.capacity());
		assertEquals(4, s.nStored());
		assertEquals(1, s.utilization(), 1e-9);
		assertTrue(!s.hasSpace());
		// each agent in a cell of its own, standing at that cell
		List<StorageCell> cells = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			StorageCell cell = s.getCell(w.items.get(i));
			// No cell is given twice, so the four agents take all four cells.
			assertTrue(!cells.contains(cell));
			cells.add(cell);
			// Looking the cell up by rack, bay, shelf and deep position gives back the same agent.
			assertSame(w.items.get(i), s.getAgentInCell(cell.getRack(), cell.getBay(), cell.getShelf(), cell.getDeepPosition()));
			assertEquals(cell.getX(), w.items.get(i).getX(), 1e-6);
			assertEquals(cell.getY(), w.items.get(i).getY(), 1e-6);
		}
		assertNull(s.getCell(w.items.get(4)));
	}

	@Test
	void aRetrievedAgentFreesItsCellForTheNext() throws Exception {
		Warehouse w = run(m -> {
			for (int i = 0; i < 4; i++)
				m.storage.store(m.items.get(i));
			// After one of the four is retrieved, exactly one cell is free, so the fifth agent
			// must go into this recorded cell.
			StorageCell cell = m.storage.getCell(m.items.get(2));
			assertSame(m.items.get(2), m.storage.retrieve(m.items.get(2)));
			m.storage.store(m.items.get(4));
			assertEquals(cell, m.storage.getCell(m.items.get(4)));
		}, Engine.FINISHED);
		// nStored counts every store, including the one after the retrieval (4 + 1 = 5), while
		// getAgents holds only the four still inside.
		assertEquals(5, w.storage.nStored());
		assertEquals(1, w.storage.nRetrieved());
		assertEquals(4, w.storage.getAgents().size());
		assertTrue(!w.storage.getAgents().contains(w.items.get(2)));
	}

	@Test
	void retrievingFromTheRackEmptiesEveryShelf() throws Exception {
		Warehouse w = run(m -> {
			for (int i = 0; i < 4; i++)
				m.storage.store(m.items.get(i));
			// the rack gives its agents one by one, from the lower shelf too
			for (int i = 0; i < 4; i++)
				m.storage.retrieve(0);
		}, Engine.FINISHED);
		// Four retrievals after four stores leave no agent in the storage.
		assertEquals(4, w.storage.nRetrieved());
		assertEquals(0, w.storage.getAgents().size());
	}

	@Test
	void deactivatedCellsTakeNoAgents() throws Exception {
		Warehouse w = run(m -> {
			m.storage.deactivateCells(0, 1);
			m.storage.store(m.items.get(0));
			m.storage.store(m.items.get(1));
		}, Engine.FINISHED);
		// bay 1 is out: its two cells leave the capacity and the agents go to bay 0
		assertEquals(2, w.storage.capacity());
		// With two cells left, both agents go to bay 0 and fill it.
		assertEquals(0, w.storage.getCell(w.items.get(0)).getBay());
		assertEquals(0, w.storage.getCell(w.items.get(1)).getBay());
		assertTrue(!w.storage.hasSpace());
	}

	@Test
	void aPointInTheLeftPassageIsInsideTheStorage() throws Exception {
		// the racks start at x 10; a passage of 5 on their left reaches back to x 5
		Storage s = run(m -> {}, Engine.FINISHED, 5).storage;
		// x 7 lies between the passage's start at 5 and the racks at 10, so only the passage makes
		// it inside.
		assertTrue(s.contains(7, 20));
		assertTrue(!s.contains(s.getX() + s.getFullWidth() - 2, 20));
	}

	@Test
	void theRackGeometryIsDrawnInOneAnimatorGroup() throws Exception {
		// The animator is enabled at time 1 and the group is counted after the run, so exactly one
		// AnimatorGroup must be there.
		Warehouse w = run(m -> m.storage.enableGeometryAnimator(), Engine.FINISHED);
		assertEquals(1, w.getPresentationShape().getShapes().stream().filter(AnimatorGroup.class::isInstance).count());
	}

	@Test
	void storingInAFullStorageStopsTheRunWithAnError() throws Exception {
		Warehouse w = run(m -> {
			for (int i = 0; i < 5; i++)
				m.storage.store(m.items.get(i));
		}, Engine.ERROR);
		// The fifth store fails, so only the four earlier stores are counted.
		assertEquals(4, w.storage.nStored());
	}
}
