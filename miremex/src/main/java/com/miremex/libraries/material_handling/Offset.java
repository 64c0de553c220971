/*
 * A base value plus a path-dependent term taken from a PathLocation scaled by factor at a given
 * time.
 */
package com.miremex.libraries.material_handling;

import java.io.Serializable;

public class Offset implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private double base;
	private double factor;

	Offset(double base, double factor) {
		this.base = base;
		this.factor = factor;
	}

	double evaluate(PathLocation loc, double time) {
		// At either infinity only the base is returned and the location is not consulted.
		if (Double.isInfinite(time)) {
			return base;
		} else {
			return base + loc.scaledOffsetAt(factor, time);
		}
	}

	void setValues(double base, double factor) {
		this.base = base;
		this.factor = factor;
	}
}
