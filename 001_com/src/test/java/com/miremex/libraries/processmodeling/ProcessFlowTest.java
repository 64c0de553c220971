package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.models.sample.SampleSimulation;

import org.junit.jupiter.api.Test;

/**
 * A Process Modeling Library flowchart (Source, Seize from a ResourcePool, Delay, Release, Sink)
 * run headless by its simulation experiment to the stop time, behind the licence check as the
 * engine's model tests run (experiment kind 8).
 */
class ProcessFlowTest {

	/** One agent a second from t = 1, served 2 seconds by one unit; run to t = 10. */
	public static class Flow extends Agent {

		public final Source<Agent> source;
		public final Seize<Agent> seize;
		public final Delay<Agent> delay;
		public final Release<Agent> release;
		public final Sink<Agent> sink;
		public final ResourcePool<Agent> pool;

		public Flow(Engine engine) {
			super(engine, null, (AgentList<?>) null);
			source = new Source<>(engine, this, null);
			source.arrivalType = Source.INTERARRIVAL_TIME;
			pool = new ResourcePool<>(engine, this, null);
			seize = new Seize<Agent>(engine, this, null) {
				@SuppressWarnings("rawtypes")
				@Override
				public ResourcePool[][] resourceSets(Agent agent) {
					return new ResourcePool[][] { { pool } };
				}
			};
			delay = new Delay<Agent>(engine, this, null) {
				@Override
				public double delayTime(Agent agent) {
					return 2;
				}
			};
			delay.set_maximumCapacity(true);
			release = new Release<>(engine, this, null);
			sink = new Sink<>(engine, this, null);
			source.out.connect(seize.in);
			seize.out.connect(delay.in);
			delay.out.connect(release.in);
			release.out.connect(sink.in);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			for (Agent block : new Agent[] { pool, source, seize, delay, release, sink })
				block.create();
		}

		@Override
		public void doStart() {
			super.doStart();
			for (Agent block : new Agent[] { pool, source, seize, delay, release, sink })
				block.start();
		}
	}

	private static Flow run(ExperimentSimulation<Flow> experiment) throws Exception {
		java.lang.reflect.Field kind = Experiment.class.getDeclaredField("kind");
		kind.setAccessible(true);
		// kind 8 (Experiment.MODE_ENGINE_CLASS, not public)
		kind.setInt(experiment, 8);
		experiment.run();
		Engine engine = experiment.getEngine();
		for (int i = 0; i < 200 && engine.getState() != Engine.FINISHED && engine.getState() != Engine.ERROR; i++)
			Thread.sleep(50);
		assertSame(Engine.FINISHED, engine.getState());
		return (Flow) engine.getRoot();
	}

	@Test
	void agentsFlowThroughTheResourceToTheSink() throws Exception {
		Flow flow = run(new SampleSimulation<>(Flow::new, 10, EventSelectionMode.EVENT_SELECTION_FIFO));
		// served one at a time from t = 1: done at 3, 5, 7 and 9
		assertEquals(4, flow.sink.count());
		assertEquals(1, flow.delay.size());
		assertEquals(5, flow.seize.queueSize());
		assertEquals(1, flow.pool.busy());
		// busy from t = 1 to the stop time
		assertEquals(0.9, flow.pool.utilization(), 1e-9);
	}
}
