package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.models.sample.SampleSimulation;

import org.junit.jupiter.api.Test;

/**
 * A Service block (seize, delay, release in one) serving the agents of a Source with the units of
 * a ResourcePool, run by its simulation experiment to the stop time behind the licence check.
 */
class ServiceTest {

	/** One agent a second from t = 1, each served 3 seconds by one of two units. */
	public static class Flow extends Agent {

		public final Source<Agent> source;
		public final Service<Agent> service;
		public final Sink<Agent> sink;
		public final ResourcePool<Agent> pool;

		public Flow(Engine engine) {
			super(engine, null, (AgentList<?>) null);
			source = new Source<>(engine, this, null);
			source.arrivalType = Source.INTERARRIVAL_TIME;
			pool = new ResourcePool<>(engine, this, null);
			pool.capacity = 2;
			service = new Service<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@SuppressWarnings("rawtypes")
				@Override
				public ResourcePool[][] resourceSets(Agent agent) {
					return new ResourcePool[][] { { pool } };
				}

				@Override
				public double delayTime(Agent agent) {
					return 3;
				}
			};
			sink = new Sink<>(engine, this, null);
			source.out.connect(service.in);
			service.out.connect(sink.in);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			for (Agent block : new Agent[] { pool, source, service, sink })
				block.create();
		}

		@Override
		public void doStart() {
			super.doStart();
			for (Agent block : new Agent[] { pool, source, service, sink })
				block.start();
		}
	}

	@Test
	void agentsAreServedByTheUnitsOfThePoolAndReleaseThem() throws Exception {
		SampleSimulation<Flow> experiment = new SampleSimulation<>(Flow::new, 10,
				EventSelectionMode.EVENT_SELECTION_FIFO);
		Engine engine = experiment.runToEnd();
		assertSame(Engine.FINISHED, engine.getState());
		Flow flow = (Flow) engine.getRoot();
		// arrivals at 1..10, served two at a time for 3 s: done at 4, 5, 7, 8 and 10; the agents
		// of 6 and 7 in service, those of 8, 9 and 10 waiting
		assertEquals(5, flow.sink.count());
		assertEquals(2, flow.service.delaySize());
		assertEquals(3, flow.service.queueSize());
		assertEquals(2, flow.pool.busy());
	}
}
