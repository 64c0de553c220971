package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.LengthUnits;
import com.miremex.models.sample.SampleSimulation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/**
 * A Process Modeling Library flowchart (Source, Seize from a ResourcePool, Delay, Release, Sink)
 * run headless by its simulation experiment to the stop time, behind the licence check as the
 * engine's model tests run (experiment kind 8).
 */
class ProcessFlowTest {

	/** One agent a second from t = 1, served 2 seconds by one unit of the pool. */
	public static class Flow extends Agent {

		public final Source<Agent> source;
		public final Seize<Agent> seize;
		public final Delay<Agent> delay;
		public final Release<Agent> release;
		public final Sink<Agent> sink;
		public final ResourcePool<Agent> pool;
		/** The agents in order of creation, and in the order they reached the sink. */
		public final List<Agent> created = new ArrayList<>(), done = new ArrayList<>();
		/** The times the agents reached the sink. */
		public final List<Double> doneAt = new ArrayList<>();
		/** Times at which the delay is suspended and resumed; negative: never. */
		public double suspendAt = -1, resumeAt = -1;
		/** The pools the seize asks for. */
		@SuppressWarnings("rawtypes")
		public ResourcePool[][] sets;
		/** Agents injected at start. */
		public int injectAtStart;
		/** Units an agent takes when the seize takes them from one pool. */
		public int quantity = 1;
		/** How the seize chooses among idle units; units rated by their index in the pool. */
		public ResourceSelectionMode selection = ResourceSelectionMode.RESOURCE_SELECTION_SOME_UNIT;
		/** The units in the order they were seized. */
		public final List<Agent> seized = new ArrayList<>();
		/** Multiplies the priority of an agent (its index in creation order). */
		public double priorityFactor = 1;
		/** Length (m) the source gives new agents; none when not positive. */
		public double agentLength;
		/** Run at changeAt when that is not negative. */
		public double changeAt = -1;
		public Runnable change;

		public Flow(Engine engine) {
			super(engine, null, (AgentList<?>) null);
			source = new Source<Agent>(engine, this, null) {
				@Override
				public void onAfterCreate(Agent agent) {
					created.add(agent);
				}

				@Override
				public boolean changeDimensions(Agent agent) {
					return agentLength > 0;
				}

				@Override
				public double length(Agent agent) {
					return agentLength;
				}
			};
			source.arrivalType = Source.INTERARRIVAL_TIME;
			pool = new ResourcePool<>(engine, this, null);
			sets = new ResourcePool[][] { { pool } };
			seize = new Seize<Agent>(engine, this, null) {
				@SuppressWarnings("rawtypes")
				@Override
				public ResourcePool[][] resourceSets(Agent agent) {
					return sets;
				}

				@Override
				public double priority(Agent agent) {
					return priorityFactor * created.indexOf(agent);
				}

				@SuppressWarnings("rawtypes")
				@Override
				public ResourcePool resourcePool(Agent agent) {
					return pool;
				}

				@Override
				public int resourceQuantity(Agent agent) {
					return quantity;
				}

				@SuppressWarnings("rawtypes")
				@Override
				public ResourceSelectionMode resourceSelectionMode(Agent agent, ResourcePool pool) {
					return selection;
				}

				@Override
				public double resourceRating(Agent unit, Agent agent) {
					return pool.getUnits().indexOf(unit);
				}

				@Override
				public void onSeizeUnit(Agent agent, Agent unit) {
					seized.add(unit);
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
			sink = new Sink<Agent>(engine, this, null) {
				@Override
				public void onEnter(Agent agent) {
					done.add(agent);
					doneAt.add(time());
				}
			};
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
			source.inject(injectAtStart);
			at(suspendAt, () -> delay.suspend());
			at(resumeAt, () -> delay.resume());
			at(changeAt, () -> change.run());
		}

		private void at(double t, Runnable action) {
			if (t >= 0)
				new DynamicEvent(this, t) {
					private static final long serialVersionUID = 1L;

					@Override
					public void execute() {
						super.execute();
						action.run();
					}
				};
		}
	}

	/** Runs the flow, set up by the given code, to the stop time as the program runs a model. */
	private static Flow run(double stopTime, Consumer<Flow> setup, Engine.State expectedState) throws Exception {
		SampleSimulation<Flow> experiment = new SampleSimulation<>(e -> {
			Flow flow = new Flow(e);
			setup.accept(flow);
			return flow;
		}, stopTime, EventSelectionMode.EVENT_SELECTION_FIFO);
		Engine engine = experiment.runToEnd();
		assertSame(expectedState, engine.getState());
		return (Flow) engine.getRoot();
	}

	@Test
	void agentsFlowThroughTheResourceToTheSink() throws Exception {
		Flow flow = run(10, f -> {}, Engine.FINISHED);
		// served one at a time from t = 1: done at 3, 5, 7 and 9
		assertEquals(4, flow.sink.count());
		assertEquals(1, flow.delay.size());
		assertEquals(5, flow.seize.queueSize());
		assertEquals(1, flow.pool.busy());
		// busy from t = 1 to the stop time
		assertEquals(0.9, flow.pool.utilization(), 1e-9);
		// the 4 agents done left the model: of the 10 created, 6 are still in its population
		AgentList<?> population = flow.ext(ExtRootModelAgent.class).getDefaultPopulation();
		assertEquals(6, flow.created.stream().filter(population::contains).count());
	}

	/** An agent of no population, as a pedestrian queue forms its groups, put by an Enter into a Sink. */
	static class Loose extends Agent {
		final Enter<Agent> enter;
		final Sink<Agent> sink;

		Loose(Engine engine) {
			super(engine, null, (AgentList<?>) null);
			enter = new Enter<>(engine, this, null);
			sink = new Sink<>(engine, this, null);
			enter.out.connect(sink.in);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			enter.create();
			sink.create();
		}

		@Override
		public void doStart() {
			super.doStart();
			enter.start();
			sink.start();
			enter.take(new Agent());
		}
	}

	@Test
	void anAgentOfNoPopulationLeavesThroughTheSinkWithoutError() throws Exception {
		Engine engine = new SampleSimulation<>(Loose::new, 10, EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		assertSame(Engine.FINISHED, engine.getState());
		assertEquals(1, ((Loose) engine.getRoot()).sink.count());
	}

	@Test
	void aFullSeizeQueueHoldsAgentsBackInTheSource() throws Exception {
		Flow flow = run(9.5, f -> f.seize.capacity = 2, Engine.FINISHED);
		// 9 arrivals: 4 done, 1 in service, 2 waiting for the unit, the rest still in the source
		assertEquals(4, flow.sink.count());
		assertEquals(1, flow.delay.size());
		assertEquals(2, flow.seize.queueSize());
		assertEquals(2, flow.source.size());
	}

	@Test
	void waitingAgentsGetTheUnitByPriority() throws Exception {
		Flow flow = run(10, f -> {
			f.source.arrivalType = Source.MANUAL;
			f.injectAtStart = 4;
		}, Engine.FINISHED);
		List<Agent> c = flow.created;
		// the first takes the idle unit at once; the later ones have the higher priorities
		assertEquals(List.of(c.get(0), c.get(3), c.get(2), c.get(1)), flow.done);
	}

	@Test
	void recalculatedPrioritiesReorderTheWaitingAgents() throws Exception {
		Flow flow = run(10, f -> {
			f.source.arrivalType = Source.MANUAL;
			f.injectAtStart = 4;
			f.changeAt = 1;
			f.change = () -> {
				f.priorityFactor = -1;
				f.seize.recalculatePriorities();
			};
		}, Engine.FINISHED);
		List<Agent> c = flow.created;
		// from t = 1 the earlier agents have the higher priorities
		assertEquals(List.of(c.get(0), c.get(1), c.get(2), c.get(3)), flow.done);
	}

	@Test
	void theSourceGivesNewAgentsTheirDimensions() throws Exception {
		Flow flow = run(3, f -> f.agentLength = 2.5, Engine.FINISHED);
		assertEquals(2.5, flow.created.get(0).getLength(LengthUnits.METER), 1e-9);
	}

	@Test
	void anAgentTakesItsQuantityOfUnitsFromOnePool() throws Exception {
		Flow flow = run(10, f -> {
			f.seize.seizeFromOnePool = true;
			f.quantity = 2;
			f.pool.capacity = 3;
		}, Engine.FINISHED);
		// each agent holds 2 of the 3 units, so only one is served at a time, as with one unit
		assertEquals(4, flow.sink.count());
		assertEquals(2, flow.pool.busy());
		assertEquals(5, flow.seize.queueSize());
	}

	@Test
	void theSeizeTakesTheIdleUnitOfTheHighestRating() throws Exception {
		Flow flow = run(10, f -> {
			f.source.arrivalType = Source.MANUAL;
			f.injectAtStart = 2;
			f.pool.capacity = 3;
			f.selection = ResourceSelectionMode.RESOURCE_SELECTION_BASED_ON_RATING_VALUE;
		}, Engine.FINISHED);
		List<Agent> units = flow.pool.getUnits();
		assertEquals(List.of(units.get(2), units.get(1)), flow.seized);
	}

	@Test
	void aSuspendedDelayKeepsTheTimeLeftUntilResumed() throws Exception {
		Flow flow = run(10, f -> {
			f.source.arrivalType = Source.MANUAL;
			f.injectAtStart = 1;
			f.suspendAt = 1;
			f.resumeAt = 3;
		}, Engine.FINISHED);
		// the first is delayed from 0, stopped at 1 with 1 left, resumed at 3: done at 4
		assertEquals(List.of(4.0), flow.doneAt);
	}

	@Test
	void aSeizeWithoutResourceSetsStopsTheRunWithAnError() throws Exception {
		Flow flow = run(10, f -> f.sets = new ResourcePool[0][], Engine.ERROR);
		assertEquals(0, flow.sink.count());
	}
}
