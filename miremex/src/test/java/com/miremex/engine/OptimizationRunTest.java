package com.miremex.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.models.sample.Parabola;

import org.junit.jupiter.api.Test;

/**
 * An optimization experiment run headless behind the licence check finds the minimum of its model
 * through the OptQuest stand-in. Its kind is 1, the model started by the product, which
 * Engine.verifyLicense lets run as it does kind 8; kind 8 counts as a cloud run, where
 * optimization is refused.
 */
class OptimizationRunTest {

	/** (x - 3)^2 on [0, 10] is least at x = 3, with the variable the constructor registered. */
	@Test
	void optimizationFindsTheMinimum() throws Exception {
		Parabola.Optimization experiment = new Parabola.Optimization();
		java.lang.reflect.Field kind = Experiment.class.getDeclaredField("kind");
		kind.setAccessible(true);
		kind.setInt(experiment, Experiment.MODE_STARTUP);
		runToTheEnd(experiment);
		assertEquals(3, experiment.bestX(), 0.05);
		assertEquals(0, experiment.getBestObjectiveValue(), 0.0025);
	}

	/** Paused and run on, then stopped and run again, a parallel optimization starts its workers again each time. */
	@Test
	void aPausedOrStoppedParallelOptimizationRunsAgain() throws Exception {
		System.setProperty("parallelWorkers", "4");
		Parabola.Optimization experiment;
		try {
			experiment = new Parabola.Optimization();
		} finally {
			System.clearProperty("parallelWorkers");
		}
		java.lang.reflect.Field kind = Experiment.class.getDeclaredField("kind");
		kind.setAccessible(true);
		kind.setInt(experiment, Experiment.MODE_STARTUP);
		assertTrue(experiment.isParallel());
		experiment.run();
		experiment.pause();
		assertSame(Experiment.State.PAUSED, experiment.getState());
		runToTheEnd(experiment);
		experiment.stop();
		runToTheEnd(experiment);
		assertEquals(3, experiment.bestX(), 0.05);
	}

	/** Each run segment counts once: the run thread adds it as it ends, so the pause that joins it and a stop after it add nothing. */
	@Test
	void runTimeCountsEachRunOnce() throws Exception {
		Parabola.Optimization experiment = new Parabola.Optimization();
		java.lang.reflect.Field kind = Experiment.class.getDeclaredField("kind");
		kind.setAccessible(true);
		kind.setInt(experiment, Experiment.MODE_STARTUP);
		experiment.setMaximumIterations(1000000);
		long before = System.currentTimeMillis();
		experiment.run();
		Thread.sleep(100);
		experiment.pause();
		assertSame(Experiment.State.PAUSED, experiment.getState());
		double paused = experiment.getRunTimeSeconds();
		assertTrue(paused * 1000 <= System.currentTimeMillis() - before);
		Thread.sleep(100);
		experiment.stop();
		assertEquals(paused, experiment.getRunTimeSeconds());
	}

	private static void runToTheEnd(Parabola.Optimization experiment) throws InterruptedException {
		experiment.run();
		for (int i = 0; i < 600 && experiment.getState() != Experiment.State.FINISHED
				&& experiment.getState() != Experiment.State.ERROR; i++) {
			Thread.sleep(50);
		}
		assertSame(Experiment.State.FINISHED, experiment.getState());
	}
}
