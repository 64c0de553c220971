package com.miremex.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.models.sample.Draws;
import com.miremex.models.sample.Equations;
import com.miremex.models.sample.EventOrder;
import com.miremex.models.sample.FailingLamp;
import com.miremex.models.sample.Growth;
import com.miremex.models.sample.Lamp;
import com.miremex.models.sample.GrowthSimulation;
import com.miremex.models.sample.SampleSimulation;
import com.miremex.models.sample.Walkers;

import java.util.List;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;

/**
 * Models run headless by their simulation experiment to the stop time. The runs begin behind the
 * licence check: the experiments are given kind 8, one that Engine.verifyLicense lets run without
 * a key.
 */
class ModelRunTest {

	/** Runs the experiment as the program does and waits until the engine stops. */
	private static Engine run(ExperimentSimulation<?> experiment) throws Exception {
		java.lang.reflect.Field kind = Experiment.class.getDeclaredField("kind");
		kind.setAccessible(true);
		kind.setInt(experiment, Experiment.MODE_ENGINE_CLASS);
		experiment.run();
		Engine engine = experiment.getEngine();
		for (int i = 0; i < 200 && engine.getState() != Engine.FINISHED && engine.getState() != Engine.ERROR; i++) {
			Thread.sleep(50);
		}
		assertSame(Engine.FINISHED, engine.getState());
		return engine;
	}

	@Test
	void growthModelRunsToItsStopTime() throws Exception {
		Engine engine = run(new GrowthSimulation());
		Growth root = (Growth) engine.getRoot();
		assertEquals(10, engine.time());
		assertEquals(10, root.censuses);
		// dP/dt = 0.1 P from P(0) = 1, integrated by RK4: P(10) = e
		assertEquals(Math.E, root.population, 1e-6);
		assertEquals(Math.E, root.lastCensus, 1e-6);
	}

	@Test
	void eventsRunByTimeThenBySelectionMode() throws Exception {
		Object[] schedule = { "late", 2.0, "first", 1.0, "second", 1.0 };
		Engine fifo = run(new SampleSimulation<>(e -> new EventOrder(e, schedule), 5, EventSelectionMode.EVENT_SELECTION_FIFO));
		assertEquals(List.of("first", "second", "late"), ((EventOrder) fifo.getRoot()).occurred);
		Engine lifo = run(new SampleSimulation<>(e -> new EventOrder(e, schedule), 5, EventSelectionMode.EVENT_SELECTION_LIFO));
		assertEquals(List.of("second", "first", "late"), ((EventOrder) lifo.getRoot()).occurred);
	}

	@Test
	void agentsMoveConnectAndMessageInTheirSpace() throws Exception {
		Engine engine = run(new SampleSimulation<>(Walkers::new, 20, EventSelectionMode.EVENT_SELECTION_FIFO));
		Walkers root = (Walkers) engine.getRoot();
		// 50 long at speed 5: half way at time 5, there at time 10
		assertEquals(15, root.xAt5, 1e-9);
		assertEquals(20, root.yAt5, 1e-9);
		assertEquals(10, root.walkers[0].arrivedAt, 1e-9);
		assertEquals(30, root.walkers[0].getX(), 1e-9);
		assertEquals(40, root.walkers[0].getY(), 1e-9);
		assertEquals(6, StreamSupport.stream(root.agents().spliterator(), false).count());
		for (Walkers.Walker w : root.walkers) {
			assertEquals(2, w.getConnectionsNumber());
		}
		assertEquals("hello", root.walkers[2].received);
		assertSame(root.walkers[1], root.walkers[2].sender);
	}

	@Test
	void statechartTransitionsFireAtTheirTimeouts() throws Exception {
		Engine engine = run(new SampleSimulation<>(Lamp::new, 6, EventSelectionMode.EVENT_SELECTION_FIFO));
		Lamp root = (Lamp) engine.getRoot();
		assertEquals(List.of("Off@0.0", "On@2.0", "Off@5.0"), root.entered);
		assertSame(Lamp.State.Off, root.statechart.getState());
	}

	@Test
	void rateTransitionFiresAgainWhenItsRateComesBack() throws Exception {
		Engine engine = run(new SampleSimulation<>(FailingLamp::new, 6, EventSelectionMode.EVENT_SELECTION_FIFO));
		double failedAt = ((FailingLamp) engine.getRoot()).failedAt;
		// a mean delay of 0.001 after the rate returns at time 2
		assertTrue(failedAt > 2 && failedAt < 2.1, "failed at " + failedAt);
	}

	/**
	 * Each solver the engine offers, selected as a model selects it, integrates its kind of
	 * equations to the closed-form solution: p = e^(0.1 t) at t = 10, x = 2 for x^3 + x = 10.
	 */
	@Test
	void solversReachClosedFormSolutions() throws Exception {
		for (Engine.SolverODEType type : Engine.SolverODEType.values()) {
			SampleSimulation<Equations> experiment = new SampleSimulation<>(e -> new Equations(e, 1, 0), 10, EventSelectionMode.EVENT_SELECTION_FIFO);
			experiment.getEngine().setSolverODE(type);
			// Euler's error at step 0.001 is about t h p'' / 2 = 0.0014 here
			assertEquals(Math.E, ((Equations) run(experiment).getRoot()).p, type == Engine.SOLVER_ODE_EULER ? 2e-3 : 1e-6, type.name());
		}
		for (Engine.SolverNAEType type : Engine.SolverNAEType.values()) {
			SampleSimulation<Equations> experiment = new SampleSimulation<>(e -> new Equations(e, 0, 1), 10, EventSelectionMode.EVENT_SELECTION_FIFO);
			experiment.getEngine().setSolverNAE(type);
			assertEquals(2, ((Equations) run(experiment).getRoot()).x, 1e-6, type.name());
		}
		for (Engine.SolverDAEType type : Engine.SolverDAEType.values()) {
			SampleSimulation<Equations> experiment = new SampleSimulation<>(e -> new Equations(e, 1, 1), 10, EventSelectionMode.EVENT_SELECTION_FIFO);
			experiment.getEngine().setSolverDAE(type);
			Equations root = (Equations) run(experiment).getRoot();
			assertEquals(Math.E, root.p, type == Engine.SOLVER_DAE_EULER_NEWTON ? 2e-3 : 1e-5, type.name());
			assertEquals(root.p, root.x, 1e-6, type.name());
		}
	}

	/**
	 * normal(3, 1.5) has mean 3 and deviation 1.5; truncated to [0, 4], mean 2.4506 and deviation
	 * 0.9756 (alpha = -2, beta = 2/3). 100,000 draws put the figures within about 0.005.
	 */
	@Test
	void normalDrawsHaveTheirMeanAndDeviation() throws Exception {
		Draws root = (Draws) run(new SampleSimulation<>(Draws::new, 1, EventSelectionMode.EVENT_SELECTION_FIFO)).getRoot();
		assertEquals(3, root.normal[0], 0.02);
		assertEquals(1.5, root.normal[1], 0.02);
		assertEquals(2.4506, root.truncated[0], 0.02);
		assertEquals(0.9756, root.truncated[1], 0.02);
	}

	@Test
	void runWithoutLicenceStops() {
		RuntimeException e = assertThrows(RuntimeException.class, () -> GrowthSimulation.main(new String[0]));
		assertEquals(ErrorMessages.LICENSE_ERROR, e.getMessage());
	}
}
