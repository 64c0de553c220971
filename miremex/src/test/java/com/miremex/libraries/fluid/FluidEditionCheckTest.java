package com.miremex.libraries.fluid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AmountType;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentSimulation;

import org.junit.jupiter.api.Test;

/**
 * A model with a fluid block runs behind the engine's licence check (experiment kind 8), and the
 * Fluid Library's own edition check stops it at the block group's first solve: without a licence
 * no edition holds the library.
 */
class FluidEditionCheckTest {

	/** The smallest block of the library: one that holds fluid measured by volume. */
	static class Basin extends FluidBlock {
		@Override
		AmountType defaultAmountType() {
			return AmountType.VOLUME;
		}
	}

	static class Plant extends Agent {
		Plant(Engine engine) {
			super(engine, null, (AgentList<?>) null);
		}

		@Override
		public void doStart() {
			super.doStart();
			FluidBlock block = new Basin();
			block.createAndStart(this);
			// as a port does when nothing is attached to it: the block leads its own group
			block.becomeMaster();
		}
	}

	static class PlantSimulation extends ExperimentSimulation<Plant> {
		Throwable error;

		PlantSimulation() {
			getEngine().setStopTime(5);
			getEngine().setSimultaneousEventsSelectionMode(EventSelectionMode.EVENT_SELECTION_FIFO);
		}

		@Override
		public Plant createRoot(Engine engine) {
			return new Plant(engine);
		}

		@Override
		public void setupRootParameters(Plant root, boolean fromSnapshot) {
		}

		@Override
		public void onError(Throwable error) {
			this.error = error;
		}
	}

	@Test
	void fluidBlockRefusesToSolveWithoutALicensedEdition() throws Exception {
		PlantSimulation experiment = new PlantSimulation();
		java.lang.reflect.Field kind = Experiment.class.getDeclaredField("kind");
		kind.setAccessible(true);
		kind.setInt(experiment, 8); // Experiment.MODE_ENGINE_CLASS, a kind that Engine.verifyLicense lets run without a key
		experiment.run();
		Engine engine = experiment.getEngine();
		for (int i = 0; i < 200 && engine.getState() != Engine.FINISHED && engine.getState() != Engine.ERROR; i++) {
			Thread.sleep(50);
		}
		assertSame(Engine.ERROR, engine.getState(), String.valueOf(experiment.error));
		assertEquals(0, engine.time());
		Throwable cause = experiment.error;
		while (cause != null && !(cause instanceof EngineValidator.ValidationException))
			cause = cause.getCause();
		assertTrue(cause instanceof EngineValidator.ValidationException, String.valueOf(experiment.error));
	}
}
