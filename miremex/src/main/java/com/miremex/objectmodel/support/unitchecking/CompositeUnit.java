package com.miremex.objectmodel.support.unitchecking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A unit made of base unit names multiplied in the numerator and divided in the denominator, as
 * "kg*m/s/s". Names are kept sorted, so equal units have the same text.
 */
public class CompositeUnit extends Unit {

	private final List<String> numeratorNames;

	private final List<String> denominatorNames;

	public CompositeUnit(List<String> numeratorNames, List<String> denominatorNames) {
		this.numeratorNames = sorted(numeratorNames);
		this.denominatorNames = sorted(denominatorNames);
	}

	private static List<String> sorted(List<String> names) {
		List<String> copy = new ArrayList<>(names);
		Collections.sort(copy);
		return Collections.unmodifiableList(copy);
	}

	public List<String> numeratorNames() {
		return numeratorNames;
	}

	public List<String> denominatorNames() {
		return denominatorNames;
	}

	@Override
	public boolean isBase() {
		return false;
	}

	/**
	 * The numerator names joined by '*' ("1" when there are none), then '/' and each denominator
	 * name, as the unit parser reads it back.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(numeratorNames.isEmpty() ? DIMENSIONLESS_UNIT.toString() : String.join("*", numeratorNames));
		for (String name : denominatorNames) {
			sb.append('/').append(name);
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CompositeUnit other && numeratorNames.equals(other.numeratorNames)
				&& denominatorNames.equals(other.denominatorNames);
	}
}
