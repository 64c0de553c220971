package com.miremex.engine;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * A custom distribution over a finite set of values, each with its weight: given as a table of
 * weights, as values and weights, or as samples (each value weighted by how often it occurs).
 */
abstract class k<E> extends CustomDistributionAbstract<E> {

	private static final long serialVersionUID = 2212879017934536512L;

	/** The values with their cumulative weights */
	final WeightedSet<E> j;

	k(Map<E, Double> table) {
		j = new WeightedSet<>(table);
	}

	k(E[] values, double[] weights) {
		j = new WeightedSet<>(values, weights);
	}

	k(E[] samples) {
		Map<E, Double> counts = new LinkedHashMap<>();
		for (E s : samples)
			counts.merge(s, 1.0, Double::sum);
		j = new WeightedSet<>(counts);
	}

	@Override
	public E get(Random random) {
		return j.sample(random);
	}
}
