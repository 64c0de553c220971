/*
 * A Source feeds a Delay that holds each agent for 10 s. At 2.5 an event takes out the two agents
 * then inside, the first with its remove callback cancelled, and records both. The run stops at 3,
 * before either delay ends, and the test compares the agents seen by onRemove with the second one
 * taken out.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.models.sample.SampleSimulation;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Agents taken out of a Delay: onRemove runs for them, except for one whose remove callback is
 * cancelled because it only goes on elsewhere in the same process.
 */
class DelayRemoveTest {

	public static class Flow extends Agent {

		public final List<Agent> removed = new ArrayList<>();
		public final List<Agent> takenOut = new ArrayList<>();
		public final Source<Agent> source;
		public final Delay<Agent> delay;

		public Flow(Engine engine) {
			super(engine, null, (AgentList<?>) null);
			source = new Source<>(engine, this, null);
			source.arrivalType = Source.INTERARRIVAL_TIME;
			delay = new Delay<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public double delayTime(Agent agent) {
					// With 10 s, both arrivals are still in the delay at 2.5 and at the stop time
					// of 3.
					return 10;
				}

				@Override
				public void onRemove(Agent agent) {
					removed.add(agent);
				}
			};
			delay.maximumCapacity = true;
			source.out.connect(delay.in);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			source.create();
			delay.create();
		}

		@Override
		public void doStart() {
			super.doStart();
			source.start();
			delay.start();
			// agents arrived at 1 and 2: the first goes on elsewhere, the second is removed
			new DynamicEvent(this, 2.5) {
				private static final long serialVersionUID = 1L;

				@Override
				public void execute() {
					super.execute();
					Agent first = delay.get(0), second = delay.get(1);
					takenOut.add(first);
					takenOut.add(second);
					delay.remove(first);
					// Cancelling after remove and still expecting no onRemove for the first agent
					// means the test relies on the callback running after remove returns.
					delay.cancelRemoveCallback(first);
					delay.remove(second);
				}
			};
		}
	}

	@Test
	void onRemoveRunsUnlessTheRemoveCallbackIsCancelled() throws Exception {
		Engine engine = new SampleSimulation<>(Flow::new, 3, EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		Flow flow = (Flow) engine.getRoot();
		// subList(1, 2) holds only the second agent, so the first must not appear in removed.
		assertEquals(flow.takenOut.subList(1, 2), flow.removed);
	}
}
