/*
 * Counts how many times each base unit name is used by the model's unit-enabled variables. The
 * counts are seeded from the model at construction and then adjusted as usages are added or
 * removed. A single map, guarded by the object's monitor, holds the counts. A name is removed once
 * its count would reach zero, so the keys are just the units in use. Queries also always report
 * the model time unit.
 */
package com.miremex;

import com.miremex.engine.UtilitiesCollection;
import com.miremex.objectmodel.elements.IUnitable;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.unitchecking.Unit;
import com.miremex.objectmodel.support.unitchecking.UnitCheckingUtilities;
import com.miremex.objectmodel.support.unitchecking.UnitFormatException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

public class UnitsStorage {

	private final HashMap<String, Integer> unitUsages;

	public UnitsStorage(OMModel model) {
		unitUsages = new HashMap<>();
		// Only variables with units switched on count, and each element returned by getBaseUnits
		// adds one usage. A compound unit therefore raises several counts.
		model.getActiveObjectClasses()
				.stream()
				.flatMap(aoc -> ModelUtilities.getUnitableVariables(aoc).stream())
				.filter(IUnitable::isUseUnits)
				.flatMap(u -> {
					try {
						return UnitCheckingUtilities.getBaseUnits(u.getUnit()).stream();
					} catch (UnitFormatException e) {
						// An unparsable unit string is skipped rather than failing construction.
						return Stream.empty();
					}
				})
				.forEach(u -> addUnitUsage(u.toString()));
	}

	public synchronized void addUnitUsage(String unitName) {
		Integer count = unitUsages.get(unitName);
		unitUsages.put(unitName, count == null ? 1 : count + 1);
	}

	public synchronized void removeUnitUsage(String unitName) {
		Integer count = unitUsages.get(unitName);
		if(count == null) return;

		// Removing at one deletes the key instead of storing zero. For example, a count of 2
		// becomes 1, and a count of 1 disappears.
		if(count == 1) {
			unitUsages.remove(unitName);
		} else {
			unitUsages.put(unitName, count - 1);
		}
	}

	public synchronized int getNumberOfUses(String unitName) {
		Integer count = unitUsages.get(unitName);
		return count == null ? 0 : count;
	}

	public synchronized Set<String> getAllUnits() {
		Set<String> res = new HashSet<>(unitUsages.keySet());

		// model time unit is always available
		res.add(Unit.MODEL_TIME_UNIT.toString());

		return res;
	}

	public Collection<String> getUnits(String filter) {
		// An empty filter returns every unit; otherwise names are kept by case-sensitive prefix
		// match.
		return StringUtilities.isEmpty(filter) ? getAllUnits() : UtilitiesCollection.filter(getAllUnits(), s -> s.startsWith(filter));
	}
}
