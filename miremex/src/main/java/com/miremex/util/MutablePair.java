/*
 * Holds two values that the setters may replace; equals and hashCode read the current values, so
 * changing a pair kept in a hash set or map as a key leaves it unfindable.
 */
package com.miremex.util;

import java.util.Objects;

/**
 * A pair of values that can be changed after it is made.
 */
public class MutablePair<FIRST, SECOND> {
	private FIRST first;
	private SECOND second;

	public MutablePair(FIRST first, SECOND second) {
		this.first = first;
		this.second = second;
	}

	public FIRST getFirst() {
		return first;
	}

	public void setFirst(FIRST first) {
		this.first = first;
	}

	public SECOND getSecond() {
		return second;
	}

	public void setSecond(SECOND second) {
		this.second = second;
	}

	@Override
	public boolean equals(Object obj) {
		// Any MutablePair counts, whatever its type arguments; null gives false.
		if (!(obj instanceof MutablePair))
			return false;
		MutablePair<?, ?> other = (MutablePair<?, ?>) obj;
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
