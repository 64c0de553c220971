package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.engine.Agent;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.models.sample.SampleSimulation;

import org.junit.jupiter.api.Test;

/**
 * A Downtime takes the unit of the pool of a Process Modeling flowchart for a while; the agents
 * wait for it. Run by the experiment to the stop time behind the licence check.
 */
class DowntimeTest {

	/** The flow of {@link ProcessFlowTest} with a 3 s downtime of its unit started at t = 0.5. */
	public static class Model extends ProcessFlowTest.Flow {

		public final Downtime<Agent> downtime;

		public Model(Engine engine) {
			super(engine);
			downtime = new Downtime<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public double taskDuration(Agent unit) {
					return 3;
				}
			};
			downtime.setParametersToDefaultValues();
		}

		@Override
		public void doCreate() {
			super.doCreate();
			downtime.create();
		}

		@Override
		public void doStart() {
			super.doStart();
			downtime.start();
			new DynamicEvent(this, 0.5) {
				private static final long serialVersionUID = 1L;

				@Override
				public void execute() {
					super.execute();
					downtime.startTask(pool.getUnits().get(0));
				}
			};
		}
	}

	@Test
	void theAgentsWaitWhileTheUnitIsDown() throws Exception {
		SampleSimulation<Model> experiment = new SampleSimulation<>(Model::new, 10,
				EventSelectionMode.EVENT_SELECTION_FIFO);
		Engine engine = experiment.runToEnd();
		assertSame(Engine.FINISHED, engine.getState());
		Model model = (Model) engine.getRoot();
		// the unit is down from 0.5 to 3.5, then serves 2 s each: done at 5.5, 7.5 and 9.5
		assertEquals(3, model.sink.count());
		assertEquals(1, model.delay.size());
		assertEquals(6, model.seize.queueSize());
	}
}
