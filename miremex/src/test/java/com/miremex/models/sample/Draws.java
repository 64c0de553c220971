package com.miremex.models.sample;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;

import java.util.Random;

/**
 * Draws 100,000 values from normal(3, 1.5) and from the same distribution truncated to [0, 4],
 * with the model's random generator, and keeps the mean and standard deviation of each.
 */
public class Draws extends Agent {

	public double[] normal, truncated;

	public Draws(Engine engine) {
		super(engine, null, (AgentList<?>) null);
	}

	@Override
	public void doStart() {
		super.doStart();
		Random rng = getDefaultRandomGenerator();
		double[] plain = new double[100_000], bounded = new double[plain.length];
		for (int i = 0; i < plain.length; i++) {
			plain[i] = normal(3, 1.5, rng);
			bounded[i] = normal(3, 1.5, 0, 4, rng);
		}
		normal = meanAndDeviation(plain);
		truncated = meanAndDeviation(bounded);
	}

	private static double[] meanAndDeviation(double[] values) {
		double sum = 0, squares = 0;
		for (double v : values) {
			sum += v;
			squares += v * v;
		}
		double mean = sum / values.length;
		return new double[] { mean, Math.sqrt(squares / values.length - mean * mean) };
	}
}
