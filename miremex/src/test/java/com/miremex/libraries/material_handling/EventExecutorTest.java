package com.miremex.libraries.material_handling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.models.sample.SampleSimulation;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The library's event executor on a running model: the events it is given run at their times in
 * batches, in the order they were scheduled, through one engine event at a time.
 */
class EventExecutorTest {

	public static class Model extends Agent {

		final EventExecutor executor = new EventExecutor(this);
		/** name@time of each event that ran, in the order they ran. */
		final List<String> ran = new ArrayList<>();

		public Model(Engine engine) {
			super(engine, null, (AgentList<?>) null);
		}

		EventExecutor.ScheduledEvent event(String name, Runnable then) {
			return new EventExecutor.ScheduledEvent() {
				private static final long serialVersionUID = 1L;

				@Override
				void execute() {
					ran.add(name + "@" + getEngine().time());
					then.run();
				}
			};
		}

		@Override
		public void doStart() {
			super.doStart();
			executor.scheduleIn(2, event("b", () -> {
				// scheduled for the running time: joins the running batch, after c
				executor.scheduleIn(0, event("d", () -> {}));
				executor.scheduleJustAfter(time(), event("e", () -> {}));
			}));
			executor.scheduleIn(2, event("c", () -> {}));
			executor.scheduleIn(1, event("a", () -> {}));
			EventExecutor.ScheduledEvent dropped = event("x", () -> {});
			executor.scheduleIn(1.5, dropped);
			dropped.cancel();
		}
	}

	@Test
	void eventsRunByTimeThenInTheOrderTheyWereScheduled() throws Exception {
		SampleSimulation<Model> experiment = new SampleSimulation<>(Model::new, 10,
				EventSelectionMode.EVENT_SELECTION_FIFO);
		Engine engine = experiment.runToEnd();
		assertSame(Engine.FINISHED, engine.getState());
		Model model = (Model) engine.getRoot();
		double justAfter2 = 2 + Math.ulp(2.0);
		assertEquals(List.of("a@1.0", "b@2.0", "c@2.0", "d@2.0", "e@" + justAfter2), model.ran);
	}

	@Test
	void aNegativeDelayIsRefused() throws Exception {
		SampleSimulation<Model> experiment = new SampleSimulation<>(Model::new, 1,
				EventSelectionMode.EVENT_SELECTION_FIFO);
		Model model = (Model) experiment.runToEnd().getRoot();
		assertThrows(RuntimeException.class, () -> model.executor.scheduleIn(-1, model.event("n", () -> {})));
		assertThrows(RuntimeException.class,
				() -> model.executor.scheduleAt(Double.POSITIVE_INFINITY, model.event("n", () -> {})));
	}
}
