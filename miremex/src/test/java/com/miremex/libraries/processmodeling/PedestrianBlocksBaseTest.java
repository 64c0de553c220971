package com.miremex.libraries.processmodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.Path;
import com.miremex.models.sample.SampleSimulation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import org.junit.jupiter.api.Test;

/**
 * The Process Modeling blocks the pedestrian blocks are built of: a restricted area that lets in
 * only its capacity, a conveyor that carries agents along a path at its speed, and a wait that
 * keeps agents until they are freed; each in a flowchart from a Source (one agent a second from
 * t = 1) to a Sink, run by its simulation experiment behind the licence check.
 */
class PedestrianBlocksBaseTest {

	/** A Source, the blocks under test between the given in and out ports, and a Sink. */
	static class Flow extends Agent {
		final Source<Agent> source;
		final Sink<Agent> sink;
		final List<Agent> blocks = new ArrayList<>();
		final List<Double> sunk = new ArrayList<>();

		Flow(Engine engine) {
			super(engine, null, (AgentList<?>) null);
			source = new Source<>(engine, this, null);
			source.arrivalType = Source.INTERARRIVAL_TIME;
			source.limitArrivals = true;
			source.maxArrivals = 3;
			sink = new Sink<Agent>(engine, this, null) {
				@Override
				public void onEnter(Agent agent) {
					sunk.add(time());
				}
			};
		}

		void chain(InPort<Agent> first, OutPort<Agent> last, Agent... between) {
			source.out.connect(first);
			last.connect(sink.in);
			blocks.addAll(List.of(between));
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setupSpace(1000, 1000);
			source.create();
			for (Agent block : blocks)
				block.create();
			sink.create();
		}

		@Override
		public void doStart() {
			super.doStart();
			source.start();
			for (Agent block : blocks)
				block.start();
			sink.start();
		}
	}

	private static Flow run(double stopTime, BiFunction<Engine, Flow, Flow> build) throws Exception {
		Engine engine = new SampleSimulation<Flow>(e -> build.apply(e, new Flow(e)), stopTime,
				EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		assertSame(Engine.FINISHED, engine.getState());
		return (Flow) engine.getRoot();
	}

	@Test
	void aRestrictedAreaHoldsOnlyItsCapacityUntilItsEndLetsOneOut() throws Exception {
		Flow flow = run(100, (e, f) -> {
			RestrictedAreaStart<Agent> start = new RestrictedAreaStart<>(e, f, null);
			start.capacity = 1;
			Delay<Agent> delay = new Delay<Agent>(e, f, null) {
				@Override
				public double delayTime(Agent agent) {
					return 5;
				}
			};
			delay.maximumCapacity = true;
			RestrictedAreaEnd<Agent> end = new RestrictedAreaEnd<Agent>(e, f, null) {
				@SuppressWarnings("rawtypes")
				@Override
				public RestrictedAreaStart restrictedAreaStart() {
					return start;
				}
			};
			start.out.connect(delay.in);
			delay.out.connect(end.in);
			f.chain(start.in, end.out, start, delay, end);
			return f;
		});
		// arrivals at 1, 2 and 3; one at a time in the area for 5 s each
		assertEquals(List.of(6.0, 11.0, 16.0), flow.sunk);
	}

	@Test
	void aConveyorCarriesEachAgentAlongItsPathAtItsSpeed() throws Exception {
		Flow flow = run(100, (e, f) -> {
			Conveyor<Agent> conveyor = new Conveyor<>(e, f, null);
			Path path = new Path();
			path.setOwner(f);
			path.addSegment(new MarkupSegmentLine(0, 0, 0, 100, 0, 0));
			path.initializeInternal();
			conveyor.entityLocation = path;
			conveyor.speed = 2;
			f.chain(conveyor.in, conveyor.out, conveyor);
			return f;
		});
		double seconds = flow.toLengthUnits(100, LengthUnits.METER) / 2;
		assertEquals(List.of(1 + seconds, 2 + seconds, 3 + seconds), flow.sunk);
	}

	@Test
	void aWaitKeepsItsAgentsUntilTheyAreFreed() throws Exception {
		List<Agent> waiting = new ArrayList<>();
		Flow flow = run(100, (e, f) -> {
			Wait<Agent> wait = new Wait<Agent>(e, f, null) {
				@Override
				public void onEnter(Agent agent) {
					waiting.add(agent);
					// the second one is freed at 10 s, the others never
					if (waiting.size() == 2)
						freeAtTenSeconds(this, agent);
				}
			};
			f.chain(wait.in, wait.out, wait);
			return f;
		});
		assertEquals(List.of(10.0), flow.sunk);
	}

	/** Frees the agent from the wait at 10 s. */
	private static void freeAtTenSeconds(Wait<Agent> wait, Agent agent) {
		new com.miremex.engine.DynamicEvent(wait, 10 - wait.time()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void execute() {
				super.execute();
				wait.free(agent);
			}
		};
	}
}
