package com.miremex.objectmodel.support.unitchecking;

import java.util.LinkedList;
import java.util.List;

/**
 * Utility class for easier constructing of new composite unit objects by combining existing ones
 * 
 */
public class UnitBuilder {
	private List<Unit> numeratorUnits = new LinkedList<Unit>();
	private List<String> numeratorNames = new LinkedList<String>();
	/**
	 * Stays true until a non-implicit unit, dimensionless included, is appended here; build uses
	 * it to tell a side never given from one that cancelled to nothing.
	 */
	private boolean numeratorImplicit = true;
	private List<Unit> denominatorUnits = new LinkedList<Unit>();
	private List<String> denominatorNames = new LinkedList<String>();
	private boolean denominatorImplicit = true;
	/**
	 * Starts true because empty lists need no work; every kept append clears it so build
	 * recomputes the name lists.
	 */
	private boolean normalized = true;
	/**
	 * Once set, it never clears: later appends are ignored and build returns INDEFINITE_UNIT.
	 */
	private boolean indefinite = false;

	/**
	 * Append new unit to the quotient's numerator<br>
	 * Note: dimensionless unit will be ignored.
	 * 
	 * @param unit
	 *            unit to be appended.
	 */
	public void appendToNumerator(Unit unit) {
		if (indefinite) return;// nothing to do each time, if any indefinite units appended before
		if (unit.isIndefinite()) {// save any indefinite to myself and nothing to do more
			indefinite = true;
			return;
		}
		if (unit.isImplicit()) // do nothing with implicit units
			return;
		// Cleared before the dimensionless check, so appending "1" still marks this side as given
		// even though nothing is stored.
		numeratorImplicit = false;

		if (unit.isDimensionless()) // ignore dimensionless for easier processing
			return;

		numeratorUnits.add(unit);
		normalized = false;// names must be recomputed
	}

	/**
	 * Append new unit, described as string, to the quotient's numerator<br>
	 * Note: dimensionless unit will be ignored.
	 * 
	 * @param unitName
	 *            the name of the appending unit
	 */
	public void appendToNumerator(String unitName) {
		Unit readyUnit = UnitCheckingUtilities.parseUnit(unitName);
		appendToNumerator(readyUnit);
	}

	/**
	 * Append new unit to the quotient's denominator<br>
	 * Note: dimensionless unit will be ignored.
	 * 
	 * @param unit
	 *            unit to be appended
	 */
	public void appendToDenominator(Unit unit) {
		if (indefinite) return;// nothing to do each time, if any indefinite units appended before
		if (unit.isIndefinite()) {// save any indefinite to myself and nothing to do more
			indefinite = true;
			return;
		}
		if (unit.isImplicit()) // do nothing with implicit units
			return;
		denominatorImplicit = false;

		if (unit.isDimensionless()) // ignore dimensionless for easier processing
			return;

		denominatorUnits.add(unit);
		normalized = false;// names must be recomputed
	}

	/**
	 * Append new unit, described as string, to the quotient's denominator<br>
	 * Note: dimensionless unit will be ignored.
	 * 
	 * @param unitName
	 *            the name of the appending unit
	 */
	public void appendToDenominator(String unitName) {
		Unit readyUnit = UnitCheckingUtilities.parseUnit(unitName);
		appendToDenominator(readyUnit);
	}

	/**
	 * Flattens composites into name lists, then cancels matching names. A composite in the
	 * denominator contributes its numerator names to the denominator and its denominator names to
	 * the numerator. Example: numerator [m/s], denominator [m] gives [m] over [s, m], which
	 * cancels to [] over [s].
	 */
	private void normalize() {
		if (indefinite) return;
		if (normalized) return;
		numeratorNames = new LinkedList<String>();
		denominatorNames = new LinkedList<String>();
		int numLength = numeratorUnits.size();
		for (int i = 0; i < numLength; i++) {
			Unit unit = numeratorUnits.get(i);
			if (unit.isIndefinite()) {// save any indefinite to myself and nothing to do more
				indefinite = true;
				return;
			}
			if (unit.isDimensionless()) // ignore dimensionless for easier processing
				continue;

			if (unit instanceof CompositeUnit) {
				for (String name : ((CompositeUnit) unit).numeratorNames()) {
					numeratorNames.add(name);
				}
				for (String name : ((CompositeUnit) unit).denominatorNames()) {
					denominatorNames.add(name);
				}

			} else {
				numeratorNames.add(unit.toString());
			}
		}
		int denLength = denominatorUnits.size();
		for (int i = 0; i < denLength; i++) {
			Unit unit = denominatorUnits.get(i);
			if (unit.isIndefinite()) {// save any indefinite to myself and nothing to do more
				indefinite = true;
				return;
			}
			if (unit.isDimensionless()) // ignore dimensionless for easier processing
				continue;

			if (unit instanceof CompositeUnit) {
				for (String name : ((CompositeUnit) unit).denominatorNames()) {
					numeratorNames.add(name);
				}
				for (String name : ((CompositeUnit) unit).numeratorNames()) {
					denominatorNames.add(name);
				}

			} else {
				denominatorNames.add(unit.toString());
			}
		}
		numLength = numeratorNames.size();
		for (int i = 0; i < numLength; i++) {
			// Each match removes one occurrence from each side, so m*m/m keeps one m. Stepping i
			// and numLength back re-examines the element that shifted into slot i.
			int index = denominatorNames.indexOf(numeratorNames.get(i));
			if (index != -1) {
				denominatorNames.remove(index);
				numeratorNames.remove(i);
				i--;
				numLength--;
			}
		}

		normalized = true;
	}

	/**
	 * Return new unit object based on given appended units
	 * 
	 */
	Unit build() {
		// Order matters: indefinite wins over everything, then implicit, then dimensionless.
		if (!normalized) normalize();
		if (indefinite) return Unit.INDEFINITE_UNIT;
		if (numeratorImplicit && denominatorImplicit) return Unit.IMPLICIT_UNIT;
		// One side never given and the other cancelled to nothing gives implicit, while s/s, with
		// both sides given, gives dimensionless.
		if (denominatorImplicit && numeratorNames.isEmpty() && denominatorNames.isEmpty()) return Unit.IMPLICIT_UNIT;
		if (numeratorImplicit && denominatorNames.isEmpty() && numeratorNames.isEmpty()) return Unit.IMPLICIT_UNIT;
		if (numeratorNames.isEmpty() && denominatorNames.isEmpty()) return Unit.DIMENSIONLESS_UNIT;

		// A single name with no denominator comes back as a BaseUnit rather than a one-part
		// composite.
		if (denominatorNames.isEmpty() && numeratorNames.size() == 1) {
			return new BaseUnit(numeratorNames.get(0));
		}

		return new CompositeUnit(numeratorNames, denominatorNames);
	}

	@Override
	public String toString() {
		// Builds on every call.
		return build().toString();
	}

}
