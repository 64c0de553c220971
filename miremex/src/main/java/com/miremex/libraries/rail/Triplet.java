/*
 * Holds three values, compares them position by position with Objects.equals and hashes them with
 * Objects.hash, so equal triplets hash alike; any position may be null.
 */
package com.miremex.libraries.rail;

import java.io.Serializable;
import java.util.Objects;

/**
 * Three values compared together, as a key of a set.
 */
final class Triplet<A, B, C> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final A first;
	private final B second;
	private final C third;

	Triplet(A first, B second, C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	A getFirst() {
		return first;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof rejects null; type arguments are erased, so only the three values decide
		// equality.
		if (!(obj instanceof Triplet))
			return false;
		Triplet<?, ?, ?> other = (Triplet<?, ?, ?>) obj;
		return Objects.equals(first, other.first) && Objects.equals(second, other.second) && Objects.equals(third, other.third);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second, third);
	}
}
