/*
 * Turns textual unit expressions such as "kg*m/(s*s)" into Unit objects, lists the base units an
 * expression names, rewrites a unit string in normalized form, and compares two unit collections.
 * parseUnit and getBaseUnits follow the same path: unwrap parenthesized groups with regexes,
 * reject any parenthesis left over, then split the flat text into a leading name and a run of
 * "*name" or "/name" segments. Every name must pass validateUnitName. parseUnit hands the pieces
 * to UnitBuilder, which cancels names found in both numerator and denominator, while getBaseUnits
 * only collects them.
 */
package com.miremex.objectmodel.support.unitchecking;

import com.miremex.ui.bd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.JavaConventions;

public class UnitCheckingUtilities {
	/**
	 * returns unit instance from string representation
	 * 
	 * @param unitName
	 * @throws UnitFormatException
	 *             if it was impossible
	 */
	public static final Unit parseUnit(String unitName) {
		// The input is trimmed, and both an empty string and "1" give DIMENSIONLESS_UNIT.
		if (unitName == null) throw new NullPointerException("Argument must be not null");
		String name = unitName.trim();
		if ("".equals(name) || Unit.DIMENSIONLESS_UNIT.toString().equals(name)) return Unit.DIMENSIONLESS_UNIT;

		// Each pattern below matches a group that holds no inner parenthesis, so only one level of
		// grouping can be removed.
		if (name.indexOf('(') != -1) {
			// A group at the very start is simply unwrapped, e.g. "(m*kg)/s" becomes "m*kg/s". The
			// loop repeats because the text changes after each replacement.
			Pattern pattern = Pattern.compile("^\\(([^()]+)\\)");
			Matcher m = pattern.matcher(name);
			while (m.find()) {
				name = m.replaceFirst("$1");
				m = pattern.matcher(name);
			}

			// A group after "*" can lose its parentheses unchanged, since multiplication
			// distributes: "a*(b/c)" becomes "a*b/c".
			pattern = Pattern.compile("\\*\\s*\\(([^()]+)\\)");
			m = pattern.matcher(name);
			while (m.find()) {
				name = m.replaceFirst("*$1");
				m = pattern.matcher(name);
			}

			// Dividing by a group flips every operator inside it, using '|' as a temporary marker
			// so the two swaps don't undo each other: "a/(b*c)" becomes "a/b/c" and "a/(b/c)"
			// becomes "a/b*c".
			pattern = Pattern.compile("/\\s*\\(([^()]+)\\)");
			m = pattern.matcher(name);
			while (m.find()) {
				m.reset();
				m.find();
				MatchResult result = m.toMatchResult();
				String middle = result.group(1);
				middle = middle.replace('*', '|');
				middle = middle.replace('/', '*');
				middle = middle.replace('|', '/');
				name = name.substring(0, result.start()) + "/" + middle + name.substring(result.end());
				m = pattern.matcher(name);
			}

		}

		// Anything still holding a parenthesis was nested or unbalanced and is rejected.
		if (name.indexOf('(') != -1 || name.indexOf(')') != -1)
			throw new UnitFormatException(bd.nm);

		// With no operator the whole string is one name.
		if (name.indexOf('/') == -1 && name.indexOf('*') == -1) {
			validateUnitName(name);
			return new BaseUnit(name);
		}

		UnitBuilder builder = new UnitBuilder();
		// Each match is an operator plus the text up to the next operator; the text before the
		// first match is the leading factor. For "kg*m/s" that is "kg", then "*m", then "/s".
		Pattern multiplierPattern = Pattern.compile("(?:\\*|/)[^*/]+");
		Matcher matcher = multiplierPattern.matcher(name);
		boolean first = true;
		while (matcher.find()) {
			MatchResult result = matcher.toMatchResult();
			if (first) {// save start of the string, if it exists
				first = false;

				String scalefactor = name.substring(0, result.start()).trim();
				if (!Unit.DIMENSIONLESS_UNIT.toString().equals(scalefactor)) {
					validateUnitName(scalefactor);

					builder.appendToNumerator(new BaseUnit(scalefactor));
				}
			}

			String multiplier = result.group();
			String multiplicand = multiplier.substring(1).trim();
			// A "1" segment adds nothing, so "1/s" yields only s in the denominator.
			if (Unit.DIMENSIONLESS_UNIT.toString().equals(multiplicand))
				continue;
			validateUnitName(multiplicand);
			if (multiplier.startsWith("*")) {
				builder.appendToNumerator(new BaseUnit(multiplicand));
			} else {
				builder.appendToDenominator(new BaseUnit(multiplicand));
			}
		}
		// When everything cancels, e.g. "m/m", the builder returns DIMENSIONLESS_UNIT. When every
		// segment was "1", e.g. "1*1", nothing reached the builder, so it returns IMPLICIT_UNIT,
		// which is mapped to dimensionless below.
		Unit result = builder.build();

		if (result.isImplicit()) { return Unit.DIMENSIONLESS_UNIT; }

		return result;
	}

	/**
	 * Adds every named unit to a LinkedHashSet in first-seen order, with no cancellation and no
	 * numerator or denominator split. "m/(s*m)" becomes "m/s*m" and offers m, s, m to the set.
	 * Blank input gives an empty list, and a lone "1" gives an empty set.
	 */
	public static final Collection<Unit> getBaseUnits(String unitName) {
		if (unitName == null) throw new NullPointerException("Argument must be not null");
		Set<Unit> units = new LinkedHashSet<Unit>();
		String name = unitName.trim();
		if ("".equals(name)) return Collections.emptyList();

		if (name.indexOf('(') != -1) {
			Pattern pattern = Pattern.compile("^\\(([^()]+)\\)");
			Matcher m = pattern.matcher(name);
			while (m.find()) {
				name = m.replaceFirst("$1");
				m = pattern.matcher(name);
			}

			pattern = Pattern.compile("\\*\\s*\\(([^()]+)\\)");
			m = pattern.matcher(name);
			while (m.find()) {
				name = m.replaceFirst("*$1");
				m = pattern.matcher(name);
			}

			pattern = Pattern.compile("/\\s*\\(([^()]+)\\)");
			m = pattern.matcher(name);
			while (m.find()) {
				// Unlike parseUnit, operators inside a divided group are left as they are, because
				// only the names matter here.
				name = m.replaceFirst("/$1");
				m = pattern.matcher(name);
			}
		}

		if (name.indexOf('(') != -1 || name.indexOf(')') != -1)
			throw new UnitFormatException(bd.nm);

		// A single name is added here, and the loop below then finds no match.
		if (name.indexOf('/') == -1 && name.indexOf('*') == -1 && !Unit.DIMENSIONLESS_UNIT.toString().equals(name)) {
			validateUnitName(name);
			units.add(new BaseUnit(name));
		}

		Pattern multiplierPattern = Pattern.compile("(?:\\*|/)[^*/]+");
		Matcher matcher = multiplierPattern.matcher(name);
		boolean first = true;
		while (matcher.find()) {
			MatchResult result = matcher.toMatchResult();
			if (first) {// save start of the string, if it exists
				first = false;
				String scalefactor = name.substring(0, result.start()).trim();
				if (!Unit.DIMENSIONLESS_UNIT.toString().equals(scalefactor)) {
					validateUnitName(scalefactor);

					units.add(new BaseUnit(scalefactor));
				}
			}

			String multiplier = result.group();
			String multiplicand = multiplier.substring(1).trim();
			if (Unit.DIMENSIONLESS_UNIT.toString().equals(multiplicand))
				continue;
			validateUnitName(multiplicand);
			units.add(new BaseUnit(multiplicand));
		}

		return units;
	}

	/**
	 * checks that the name is a valid Java field name
	 * 
	 * @param name
	 * @throws UnitFormatException
	 *             if it is not
	 */
	static final void validateUnitName(String name) {
		// Uses JDT's Java field-name rules with the level strings given, so "kg" passes while
		// "2m", "m-s" or a keyword such as "int" fail.
		if (!JavaConventions.validateFieldName(name, "17", "17").isOK())
			throw new UnitFormatException(String.format(bd.ng, name));
	}

	/**
	 * return string with normalized representation of input unit name
	 */
	public static final String normalizeUnitString(String unitstring) {
		// Blank input is returned as given, not trimmed. A null argument throws
		// NullPointerException from trim.
		if ("".equals(unitstring.trim())) return unitstring;
		UnitBuilder b = new UnitBuilder();

		// The parsed unit is passed through a fresh builder so that the result comes from build's
		// normalized form.
		b.appendToNumerator(parseUnit(unitstring));
		return b.toString();
	}

	/**
	 * Extracts difference between two collections of units. collections can be null
	 * 
	 * @return map from unit to flag, where true on flag means that unit is missing in first collection
	 */
	public static HashMap<String, Boolean> getDifference(Collection<Unit> units1, Collection<Unit> units2) {

		// When only one collection is null, every unit of the other is reported, with true for
		// units from units2 and false for units from units1.
		if (units1 == null && units2 == null) return null;
		HashMap<String, Boolean> result = new HashMap<>();
		if (units1 == null) {
			Iterator<Unit> it = units2.iterator();
			while (it.hasNext()) {
				result.put(it.next().toString(), true);
			}
			return result;
		}
		if (units2 == null) {
			Iterator<Unit> it = units1.iterator();
			while (it.hasNext()) {
				result.put(it.next().toString(), false);
			}
			return result;
		}
		// units2copy ends up holding the shared units. For {m,s} against {s,kg} it holds [s], so m
		// maps to false and kg to true. Keys come from toString, so units with equal text collapse
		// into one entry.
		List<Unit> units2copy = new ArrayList<Unit>(units2);
		units2copy.retainAll(units1);
		Iterator<Unit> it = units1.iterator();
		while (it.hasNext()) {
			Unit unit = it.next();
			if (!units2copy.contains(unit)) result.put(unit.toString(), false);
		}
		it = units2.iterator();
		while (it.hasNext()) {
			Unit unit = it.next();
			if (!units2copy.contains(unit)) result.put(unit.toString(), true);
		}

		return result;
	}
}
