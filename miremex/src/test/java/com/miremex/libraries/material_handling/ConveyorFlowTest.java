package com.miremex.libraries.material_handling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.markup.ConveyorMarkupElement;
import com.miremex.engine.markup.ConveyorNetwork;
import com.miremex.engine.markup.ConveyorNode;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorPointNode;
import com.miremex.engine.markup.ConveyorType;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.libraries.processmodeling.Downtime;
import com.miremex.libraries.processmodeling.Queue;
import com.miremex.libraries.processmodeling.Sink;
import com.miremex.libraries.processmodeling.Source;
import com.miremex.models.sample.SampleSimulation;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

/**
 * A conveyor model as generated code builds it: a network of one straight roller conveyor (or two
 * joined at a point node) on a level of the model and the flowchart Source, Convey, Sink. The
 * Convey puts each agent at the first conveyor's start and takes it off at the last one's end.
 * Run by its simulation experiment behind the licence check.
 */
class ConveyorFlowTest {

	/** The conveyor's speed (m/s), the gap it keeps between items and the agents' length along it (m). */
	static final double SPEED = 1, GAP = 0.2, ITEM = 0.5;

	static class Line extends Agent {
		final int agents;
		/** Agents the source puts out at once at the start instead of one every 2 s. */
		int injectAtStart;
		/** Times at which the conveyor is stopped and run again; negative: never. */
		double stopAt = -1, runAt = -1;
		/** With next, a second conveyor goes on from the first's end, and the agents go to its end. */
		boolean next;
		/** With held, Convey leaves the agents on the conveyor and hands them to a queue. */
		boolean held;
		/** With belt, the conveyors are belts, which carry all their items together, else rollers. */
		boolean belt;
		/** The time at which the first agent is taken off the conveyor; negative: never. */
		double takeOffAt = -1;
		/** The leading edges (m) of the agents on the conveyor at the take-off time, before it. */
		final List<Double> edgesAtTakeOff = new ArrayList<>();
		ConveyorPath<Agent> conveyor, target;
		Level level;
		Source<Agent> source;
		Convey<Agent> convey;
		Queue<Agent> queue;
		Sink<Agent> sink;
		final List<Agent> created = new ArrayList<>(), arrived = new ArrayList<>();
		final List<Double> arrivedAt = new ArrayList<>();

		Line(Engine engine, int agents) {
			super(engine, null, (AgentList<?>) null);
			this.agents = agents;
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setupSpace(1000, 100);
			ConveyorPointNode joint = next ? new ConveyorPointNode(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 100, 50, 0) : null;
			conveyor = conveyor(null, joint, 0);
			target = next ? conveyor(joint, null, 100) : conveyor;
			ConveyorNetwork network = new ConveyorNetwork(this, "conveyors", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, false, false,
					next ? new ConveyorMarkupElement<?>[] { conveyor, joint, target } : new ConveyorMarkupElement<?>[] { conveyor });
			level = new Level(this, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, network);
			source = new Source<Agent>(getEngine(), this, null) {
				@Override
				public double interarrivalTime() {
					return 2;
				}

				@Override
				public void onAfterCreate(Agent agent) {
					agent.setSpace(Line.this);
					agent.setLength(ITEM, LengthUnits.METER);
					agent.setWidth(ITEM, LengthUnits.METER);
					agent.setHeight(ITEM, LengthUnits.METER);
					created.add(agent);
				}
			};
			source.arrivalType = injectAtStart > 0 ? Source.MANUAL : Source.INTERARRIVAL_TIME;
			source.limitArrivals = true;
			source.maxArrivals = agents;
			convey = new Convey<Agent>(getEngine(), this, null) {
				@Override
				public ConveyorPath sourceConveyor(Agent agent) {
					return conveyor;
				}

				@Override
				public ConveyorPath targetConveyor(Agent agent) {
					return target;
				}

				@Override
				public boolean removeFromConveyor(Agent agent) {
					return !held;
				}

				@Override
				public void onExit(Agent agent) {
					arrived.add(agent);
					arrivedAt.add(time());
				}
			};
			convey.setParametersToDefaultValues();
			sink = new Sink<>(getEngine(), this, null);
			queue = new Queue<>(getEngine(), this, null);
			queue.setParametersToDefaultValues();
			((Port) source.out).connect(convey.in);
			((Port) convey.out).connect(held ? queue.in : sink.in);
			for (Agent block : blocks())
				block.create();
		}

		/** A roller (or belt) conveyor of 100 pixels to the right from x. */
		private ConveyorPath<Agent> conveyor(ConveyorNode<?> source, ConveyorNode<?> target, double x) {
			return new ConveyorPath<>(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, false, 10, Color.gray, false, 0,
					new ConveyorPathDescriptor<>(belt ? ConveyorType.CONVEYOR_TYPE_BELT : ConveyorType.CONVEYOR_TYPE_ROLLER, false, SPEED, SPEED, 0, 0, 1.5, GAP, true, new Downtime[0]),
					source, target, new MarkupSegmentLine(x, 50, 0, x + 100, 50, 0));
		}

		private Agent[] blocks() {
			return new Agent[] { source, convey, queue, sink };
		}

		@Override
		public Level[] getLevels() {
			return new Level[] { level };
		}

		@Override
		public void doStart() {
			super.doStart();
			for (Agent block : blocks())
				block.start();
			source.inject(injectAtStart);
			at(stopAt, () -> conveyor.stop());
			at(runAt, () -> conveyor.run());
			at(takeOffAt, () -> {
				for (Agent agent : created)
					edgesAtTakeOff.add(leadingEdge(agent));
				conveyor.removeAgent(created.get(0));
			});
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

	/** The offset (m) of the agent's leading edge on its conveyor. */
	private static double leadingEdge(Agent agent) {
		return MHLUtils.fromNanometers(MaterialItemExtension.ext(agent).getConveyorItem().getLeadingEdge());
	}

	/** Runs the model to the stop time; the run must finish without error. */
	private static Line run(Function<Engine, Line> model, double stopTime) throws Exception {
		StringBuilder error = new StringBuilder();
		SampleSimulation<Line> experiment = new SampleSimulation<>(model, stopTime, EventSelectionMode.EVENT_SELECTION_FIFO) {
			@Override
			public void onError(Throwable e) {
				error.append(e);
			}
		};
		Engine engine = experiment.runToEnd();
		assertSame(Engine.FINISHED, engine.getState(), error.toString());
		return (Line) engine.getRoot();
	}

	/** The time at which an agent put on the conveyor's start at the given time comes to its end. */
	private static double endOfRide(Line line, double entered) {
		return entered + line.conveyor.length(LengthUnits.METER) / SPEED;
	}

	@Test
	void agentsRideTheConveyorAtItsSpeedInTheirOrderAndKeepTheirGap() throws Exception {
		Line line = run(e -> new Line(e, 2), 100);
		assertEquals(line.created, line.arrived);
		assertEquals(2, line.sink.count());
		// the source puts them on at 2 s and 4 s
		assertEquals(endOfRide(line, 2), line.arrivedAt.get(0), 1e-6);
		assertEquals(2, line.arrivedAt.get(1) - line.arrivedAt.get(0), 1e-6);
		assertEquals(0, line.convey.size());
	}

	@Test
	void aStoppedConveyorHoldsItsItemUntilItRunsAgain() throws Exception {
		Line line = run(e -> {
			Line model = new Line(e, 1);
			model.stopAt = 4;
			model.runAt = 9;
			return model;
		}, 100);
		assertEquals(line.created, line.arrived);
		// on at 2 s, standing from 4 s to 9 s
		assertEquals(endOfRide(line, 2) + 5, line.arrivedAt.get(0), 1e-6);
	}

	@Test
	void anAgentWaitsToEnterUntilTheOneAheadHasClearedItsLengthAndTheGap() throws Exception {
		Line line = run(e -> {
			Line model = new Line(e, 0);
			model.injectAtStart = 2;
			return model;
		}, 100);
		assertEquals(line.created, line.arrived);
		assertEquals(endOfRide(line, 0), line.arrivedAt.get(0), 1e-6);
		assertEquals((ITEM + GAP) / SPEED, line.arrivedAt.get(1) - line.arrivedAt.get(0), 1e-6);
	}

	@Test
	void anAgentCrossesTheJointOntoTheNextConveyorAndRidesToItsEnd() throws Exception {
		Line line = run(e -> {
			Line model = new Line(e, 1);
			model.next = true;
			return model;
		}, 100);
		assertEquals(line.created, line.arrived);
		assertEquals(endOfRide(line, 2) + line.target.length(LengthUnits.METER) / SPEED, line.arrivedAt.get(0), 1e-6);
	}

	@Test
	void agentsLeftOnTheConveyorStopAtItsEndAndAccumulateBehindEachOther() throws Exception {
		Line line = run(e -> {
			Line model = new Line(e, 2);
			model.held = true;
			model.takeOffAt = 30;
			return model;
		}, 100);
		double end = line.conveyor.length(LengthUnits.METER);
		// the first stands at the end, the second its length and the gap behind it
		assertEquals(end, line.edgesAtTakeOff.get(0), 1e-9);
		assertEquals(end - ITEM - GAP, line.edgesAtTakeOff.get(1), 1e-9);
		assertEquals(line.created, line.arrived);
		assertEquals(endOfRide(line, 2), line.arrivedAt.get(0), 1e-6);
		// with the first taken off, the second moves up to the end and stays there
		assertEquals(30 + (ITEM + GAP) / SPEED, line.arrivedAt.get(1), 1e-6);
		assertEquals(end, leadingEdge(line.created.get(1)), 1e-9);
		assertEquals(2, line.queue.size());
	}

	@Test
	void aBeltStopsWithTheItemAtItsEndAndRunsAgainWhenItIsTakenOff() throws Exception {
		Line line = run(e -> {
			Line model = new Line(e, 2);
			model.held = true;
			model.belt = true;
			model.takeOffAt = 30;
			return model;
		}, 100);
		double end = line.conveyor.length(LengthUnits.METER);
		assertEquals(endOfRide(line, 2), line.arrivedAt.get(0), 1e-6);
		// the second, put on 2 s later, stands where the belt stopped
		assertEquals(end, line.edgesAtTakeOff.get(0), 1e-9);
		assertEquals(end - 2 * SPEED, line.edgesAtTakeOff.get(1), 1e-9);
		assertEquals(30 + 2, line.arrivedAt.get(1), 1e-6);
	}
}
