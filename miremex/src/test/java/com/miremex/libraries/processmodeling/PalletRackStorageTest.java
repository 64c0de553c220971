package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.markup.PalletRack;
import com.miremex.engine.markup.PalletRackLocation;
import com.miremex.models.sample.SampleSimulation;

import org.junit.jupiter.api.Test;

/**
 * A pallet rack of a model run behind the licence check stores agents in the storage the
 * library's settings connect to it on first use.
 */
class PalletRackStorageTest {

	/** A rack of 2 positions, 1 level, 2 deep slots, filled at start. */
	public static class Model extends Agent {

		public PalletRack rack;
		public final Agent[] boxes = new Agent[5];
		public PalletRackLocation free;

		public Model(Engine engine) {
			super(engine, null, (AgentList<?>) null);
		}

		@Override
		public void doStart() {
			super.doStart();
			rack = new PalletRack(this);
			rack.setNumberOfPositions(2);
			rack.setNumberOfDeepPositions(2);
			for (int i = 0; i < boxes.length; i++)
				boxes[i] = new Agent();
			rack.put(0, 1, 0, true, boxes[0]);
			rack.put(0, 1, 0, false, boxes[1]);
			rack.reserve(0, 0, 0, true);
			free = rack.getFreeCell(true);
			rack.put(0, 0, 0, true, boxes[2]);
			rack.put(0, 0, 0, true, boxes[3]);
			rack.put(0, 0, 0, true, boxes[4]);
		}
	}

	@Test
	void aRackStoresAgentsInItsCellsAndRefusesAFullCell() throws Exception {
		SampleSimulation<Model> experiment = new SampleSimulation<>(Model::new, 1,
				EventSelectionMode.EVENT_SELECTION_FIFO);
		Engine engine = experiment.runToEnd();
		// the fifth agent finds no free slot: the run stops with an error
		assertSame(Engine.ERROR, engine.getState());
		Model model = (Model) engine.getRoot();
		assertEquals(4, model.rack.size());
		assertSame(model.boxes[1], model.rack.get(0, 1, 0, 1));
		assertEquals(1, model.rack.getCellOf(model.boxes[0]).position);
		// position 1 was full and position 0 had one slot reserved and one free
		assertEquals(0, model.free.position);
		// the reservation was taken up by the agent put in its cell
		assertEquals(0, model.rack.reserved());
		assertFalse(model.rack.hasSpace());
		assertNull(model.rack.getCellOf(model.boxes[4]));
	}
}
