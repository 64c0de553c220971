package com.miremex.libraries.fluid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.Port;

import org.junit.jupiter.api.Test;

/**
 * A fluid flowchart (FluidSource, Valve, FluidDispose) as a model joins it: the blocks form one
 * group at start-up, and at its initialization each block numbers its ports' rates and adds its
 * rate constraints; the group's first solve then meets the library's edition check, which stops
 * the run without a licence (see {@link FluidEditionCheckTest}).
 */
class FluidGroupTest {

	static class Plant extends Agent {
		FluidSource source;
		Valve valve;
		FluidDispose dispose;

		Plant(Engine engine) {
			super(engine, null, (AgentList<?>) null);
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void doCreate() {
			super.doCreate();
			source = new FluidSource(getEngine(), this, null);
			valve = new Valve(getEngine(), this, null);
			dispose = new FluidDispose(getEngine(), this, null);
			for (FluidBlock block : new FluidBlock[] { source, valve, dispose })
				block.setParametersToDefaultValues();
			source.rate = 2;
			source.infiniteCapacity = true;
			valve.openRate = 1.5;
			((Port) source.out).connect(valve.in);
			((Port) valve.out).connect(dispose.in);
			for (FluidBlock block : new FluidBlock[] { source, valve, dispose })
				block.create();
		}

		@Override
		public void doStart() {
			super.doStart();
			for (FluidBlock block : new FluidBlock[] { source, valve, dispose })
				block.start();
		}
	}

	@Test
	void connectedBlocksFormOneGroupAndAddTheirRateConstraints() throws Exception {
		ExperimentSimulation<Plant> experiment = new ExperimentSimulation<Plant>() {
			@Override
			public Plant createRoot(Engine engine) {
				return new Plant(engine);
			}

			@Override
			public void setupRootParameters(Plant root, boolean fromSnapshot) {
			}
		};
		experiment.getEngine().setStopTime(5);
		experiment.getEngine().setSimultaneousEventsSelectionMode(EventSelectionMode.EVENT_SELECTION_FIFO);
		java.lang.reflect.Field kind = Experiment.class.getDeclaredField("kind");
		kind.setAccessible(true);
		kind.setInt(experiment, 8); // Experiment.MODE_ENGINE_CLASS
		experiment.run();
		Engine engine = experiment.getEngine();
		for (int i = 0; i < 200 && engine.getState() != Engine.FINISHED && engine.getState() != Engine.ERROR; i++)
			Thread.sleep(50);
		assertSame(Engine.ERROR, engine.getState());
		Plant plant = (Plant) engine.getRoot();
		FluidBlock master = plant.source.master;
		assertSame(master, plant.valve.master);
		assertSame(master, plant.dispose.master);
		// two rates: source-valve and valve-dispose; the source caps its output at its rate, the
		// valve passes what comes in and caps it at its open rate
		assertEquals(plant.source.out.index, plant.valve.in.index);
		assertEquals(plant.valve.out.index, plant.dispose.in.index);
		int r1 = plant.valve.in.index, r2 = plant.valve.out.index;
		assertEquals(1, Math.abs(r1 - r2));
		assertEquals("0: r" + r1 + " <= 2.0\n1: r" + r1 + " = r" + r2 + "\n2: r" + r2 + " <= 1.5\n",
				master.allConstraintsToString());
	}
}
