/*
 * Runs a Source into a SelectOutput whose True and False exits feed two Sinks. The Source records
 * each agent in created as it is made. The condition looks up that creation index, so the exit an
 * agent takes is fixed by its place in the arrival order. The test counts each sink after ten
 * arrivals.
 */
package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.models.sample.SampleSimulation;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A SelectOutput routes the agents of a Source by its condition, run by the experiment to the
 * stop time behind the licence check.
 */
class SelectOutputTest {

	/** Every third agent goes to the True exit. */
	public static class Model extends Agent {

		public final Source<Agent> source;
		public final SelectOutput<Agent> select;
		public final Sink<Agent> sinkT, sinkF;
		/**
		 * Agents in creation order; the condition uses their 0-based index, so indices 0, 3, 6 and
		 * 9 go to the True exit.
		 */
		public final List<Agent> created = new ArrayList<>();

		public Model(Engine engine) {
			super(engine, null, (AgentList<?>) null);
			source = new Source<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void onAfterCreate(Agent agent) {
					created.add(agent);
				}
			};
			source.arrivalType = Source.INTERARRIVAL_TIME;
			select = new SelectOutput<Agent>(engine, this, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean condition(Agent agent) {
					// An agent missing from created has index -1, and in Java -1 % 3 is -1, so
					// such an agent would leave by the False exit.
					return created.indexOf(agent) % 3 == 0;
				}
			};
			select.setParametersToDefaultValues();
			// With the condition not probabilistic, the exit depends only on the value that
			// condition returns.
			select.conditionIsProbabilistic = false;
			sinkT = new Sink<>(engine, this, null);
			sinkF = new Sink<>(engine, this, null);
			source.out.connect(select.in);
			select.outT.connect(sinkT.in);
			select.outF.connect(sinkF.in);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			for (Agent block : new Agent[] { source, select, sinkT, sinkF })
				block.create();
		}

		@Override
		public void doStart() {
			super.doStart();
			for (Agent block : new Agent[] { source, select, sinkT, sinkF })
				block.start();
		}
	}

	@Test
	void agentsLeaveByTheExitOfTheirCondition() throws Exception {
		SampleSimulation<Model> experiment = new SampleSimulation<>(Model::new, 10,
				EventSelectionMode.EVENT_SELECTION_FIFO);
		Engine engine = experiment.runToEnd();
		assertSame(Engine.FINISHED, engine.getState());
		Model model = (Model) engine.getRoot();
		// ten arrivals: the 1st, 4th, 7th and 10th are true
		assertEquals(4, model.sinkT.count());
		// The other 10 - 4 = 6 arrivals leave by the False exit.
		assertEquals(6, model.sinkF.count());
	}
}
