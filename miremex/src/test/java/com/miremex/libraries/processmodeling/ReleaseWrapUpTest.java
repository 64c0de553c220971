package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.models.sample.SampleSimulation;

import org.junit.jupiter.api.Test;

/**
 * A Release block whose wrap-up flowchart is connected: the released unit goes through it (a
 * 3-second delay to a ResourceTaskEnd) before it is idle again, unless a waiting agent takes it at
 * once.
 */
class ReleaseWrapUpTest {

	/** Agents arrive every {@code gap} seconds, seize the one unit, are served 1 second and release it. */
	public static class Flow extends Agent {

		public final Source<Agent> source;
		public final Seize<Agent> seize;
		public final Delay<Agent> service;
		public final Release<Agent> release;
		public final Sink<Agent> sink;
		public final Delay<Agent> wrapUp;
		public final ResourceTaskEnd<Agent> taskEnd;
		public final ResourcePool<Agent> pool;

		public Flow(Engine engine, double gap) {
			super(engine, null, (AgentList<?>) null);
			source = new Source<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public double interarrivalTime() {
					return gap;
				}
			};
			source.arrivalType = Source.INTERARRIVAL_TIME;
			pool = new ResourcePool<>(engine, this, null);
			seize = new Seize<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@SuppressWarnings("rawtypes")
				@Override
				public ResourcePool resourcePool(Agent agent) {
					return pool;
				}
			};
			seize.seizeFromOnePool = true;
			seize.maximumCapacity = true;
			service = delay(engine, 1);
			release = new Release<>(engine, this, null);
			sink = new Sink<>(engine, this, null);
			wrapUp = delay(engine, 3);
			taskEnd = new ResourceTaskEnd<>(engine, this, null);
			source.out.connect(seize.in);
			seize.out.connect(service.in);
			service.out.connect(release.in);
			release.out.connect(sink.in);
			release.wrapUp.connect(wrapUp.in);
			wrapUp.out.connect(taskEnd.in);
		}

		private Delay<Agent> delay(Engine engine, double time) {
			Delay<Agent> delay = new Delay<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public double delayTime(Agent agent) {
					return time;
				}
			};
			delay.maximumCapacity = true;
			return delay;
		}

		private Agent[] blocks() {
			return new Agent[] { pool, source, seize, service, release, sink, wrapUp, taskEnd };
		}

		@Override
		public void doCreate() {
			super.doCreate();
			for (Agent block : blocks())
				block.create();
		}

		@Override
		public void doStart() {
			super.doStart();
			for (Agent block : blocks())
				block.start();
		}
	}

	@Test
	void theReleasedUnitIsNotIdleUntilItsWrapUpEnds() throws Exception {
		// the agent arrives at 10 and releases the unit at 11; the wrap-up lasts until 14
		Flow at13 = run(10, 13);
		assertEquals(1, at13.wrapUp.size());
		assertEquals(0, at13.pool.idle());
		Flow at15 = run(10, 15);
		assertEquals(1, at15.taskEnd.count());
		assertEquals(1, at15.pool.idle());
	}

	@Test
	void aUnitThatAWaitingAgentTakesAtOnceDoesNoWrapUp() throws Exception {
		// agents every 0.5 s from 0.5, each served 1 s: someone always waits when the unit is
		// released, so it serves on at once and four agents are done by 4.5
		Flow flow = run(0.5, 5);
		assertEquals(0, flow.wrapUp.size() + flow.taskEnd.count());
		assertEquals(4, flow.sink.count());
	}

	private static Flow run(double gap, double stopTime) throws Exception {
		Engine engine = new SampleSimulation<>(e -> new Flow(e, gap), stopTime, EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		return (Flow) engine.getRoot();
	}
}
