package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.models.sample.SampleSimulation;

import org.junit.jupiter.api.Test;

/**
 * A Seize block with a task start block whose flowchart (a 2-second delay) does not lead straight
 * back to it, as a transporter seize has: the seized unit, whose task is now serving the agent,
 * goes through that flowchart, and the agent leaves only once the unit is back at preparedUnits.
 */
class SeizePreparationTest {

	public static class Flow extends Agent {

		public final Source<Agent> source;
		public final Seize<Agent> seize;
		public final Sink<Agent> sink;
		public final ResourceTaskStart<Agent> taskStart;
		public final Delay<Agent> preparation;
		public final ResourcePool<Agent> pool;

		public Flow(Engine engine) {
			this(engine, false, 1);
		}

		/** straightBack: the task start block leads straight to preparedUnits, with no delay between. */
		public Flow(Engine engine, boolean straightBack, int quantity) {
			super(engine, null, (AgentList<?>) null);
			source = new Source<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public double interarrivalTime() {
					return 10;
				}
			};
			source.arrivalType = Source.INTERARRIVAL_TIME;
			pool = new ResourcePool<>(engine, this, null);
			taskStart = new ResourceTaskStart<>(engine, this, null);
			seize = new Seize<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@SuppressWarnings("rawtypes")
				@Override
				public ResourcePool resourcePool(Agent agent) {
					return pool;
				}

				@Override
				public int resourceQuantity(Agent agent) {
					return quantity;
				}
			};
			seize.seizeFromOnePool = true;
			seize.taskStartBlocksAreConnected = false;
			seize.taskStartBlocks = new ResourceTaskStart[] { taskStart };
			preparation = new Delay<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public double delayTime(Agent agent) {
					return 2;
				}
			};
			preparation.maximumCapacity = true;
			sink = new Sink<>(engine, this, null);
			source.out.connect(seize.in);
			seize.out.connect(sink.in);
			taskStart.out.connect(straightBack ? seize.preparedUnits : preparation.in);
			preparation.out.connect(seize.preparedUnits);
		}

		private Agent[] blocks() {
			return new Agent[] { pool, source, seize, sink, taskStart, preparation };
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
	void theAgentLeavesOnceItsUnitIsBackFromThePreparationFlowchart() throws Exception {
		// the agent arrives at 10 and seizes the unit, which is prepared until 12
		Flow at11 = run(11);
		assertEquals(1, at11.preparation.size());
		assertEquals(0, at11.sink.count());
		// serving the agent is the unit's task meanwhile
		assertEquals(ResourceTaskType.TASK_ENTITY_SERVICE, at11.pool.getUnits().get(0).ext(BlockLookups.unitExtension).currentTaskType());
		assertEquals(1, run(13).sink.count());
	}

	@Test
	void anAgentWhoseUnitComesStraightBackLeavesOnce() throws Exception {
		// the agent arriving at 10 goes to the sink once, not a second time after its unit is back
		assertEquals(1, run(11, e -> new Flow(e, true, 1)).sink.count());
		// with an empty set no unit is sent to be prepared: the agent passes at once
		assertEquals(1, run(11, e -> new Flow(e, true, 0)).sink.count());
	}

	private static Flow run(double stopTime) throws Exception {
		return run(stopTime, Flow::new);
	}

	private static Flow run(double stopTime, java.util.function.Function<Engine, Flow> model) throws Exception {
		Engine engine = new SampleSimulation<>(model, stopTime, EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		return (Flow) engine.getRoot();
	}
}
