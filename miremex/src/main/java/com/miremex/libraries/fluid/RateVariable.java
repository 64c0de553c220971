package com.miremex.libraries.fluid;

import java.io.Serializable;

/**
 * One flow rate of the fluid network, as the solver of {@link FluidBlock} sees it. Rates that must
 * be equal are mapped onto one root rate (union-find); the value and the upper bound belong to the
 * root. A negative value means the rate is still free and the linear program decides it.
 */
class RateVariable implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Position of this rate in the rate array; ports and constraints refer to it. */
	final int index;
	/** Position of this rate among the free rates of the linear program, or -1 when it is fixed or mapped. */
	int variableIndex = -1;
	/** Weight of this rate in the objective the solver maximizes. */
	double weight = 1;
	/** Number of ports that use this rate. */
	int count;

	private double value = -1;
	private double upperBound = Double.POSITIVE_INFINITY;
	private RateVariable parent = this;

	RateVariable(int index) {
		this.index = index;
	}

	/** Makes the rate free and unmapped again, before a new solve. */
	void reset() {
		value = -1;
		upperBound = Double.POSITIVE_INFINITY;
		variableIndex = -1;
		parent = this;
	}

	/** The root rate this rate is mapped to (itself when unmapped). */
	RateVariable root() {
		RateVariable r = this;
		while (r.parent != r)
			r = r.parent;
		RateVariable p = this;
		while (p.parent != r) {
			RateVariable next = p.parent;
			p.parent = r;
			p = next;
		}
		return r;
	}

	/** Maps this rate onto the other one: from now on both have one value. */
	void mapTo(RateVariable other) {
		RateVariable a = root();
		RateVariable b = other.root();
		if (a == b)
			return;
		// a fixed value or bound of the merged rate carries over to the new root
		if (b.value < 0 && a.value >= 0)
			b.value = a.value;
		b.upperBound = Math.min(a.upperBound, b.upperBound);
		a.parent = b;
	}

	/** The value of the rate; negative while it is free. */
	double value() {
		return root().value;
	}

	void setValue(double value) {
		root().value = value;
	}

	/** Makes the rate free again. */
	void release() {
		root().value = -1;
	}

	double upperBound() {
		return root().upperBound;
	}

	void setUpperBound(double upperBound) {
		root().upperBound = upperBound;
	}
}
