/*
 * Decides whether a custom distribution definition has data and whether that data is consistent,
 * by rules that depend on the distribution type and on how it is defined: frequency table,
 * observed samples, ranges or options. Distributions loaded from the database are never reported
 * as empty or invalid. The public overlap and integer-coverage helpers support the validity
 * checks.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.OMRangeValue;
import com.miremex.objectmodel.elements.OMTableFunctionValue;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;
import com.miremex.objectmodel.elements.graphical.OMCustomDistributionOptionValue;

import java.util.List;

public class CustomDistributionUtils {

  public static boolean isEmpty(OMCustomDistribution distribution) {
    // Definition types not named in the switch count as non-empty; options are empty when there
    // are no weights or no option list.
    if (!distribution.isLoadFromDatabase()) {
      switch (distribution.getDefinitionType()) {
        case FREQUENCY_TABLE:
          return distribution.getValues().isEmpty();
        case OBSERVED_SAMPLES:
          return distribution.getSample().isEmpty();
        case RANGES:
          return distribution.getRanges().isEmpty();
        case OPTIONS:
          return distribution.getOptionValues().isEmpty() || distribution.getOptionsList() == null;
      }
    }
    return false;
  }

  public static boolean isInvalid(OMCustomDistribution distribution) {
    if (distribution.isLoadFromDatabase()) {
      return false;
    }
    // Continuous distributions are decided in the first switch except for options, which fall
    // through with discrete ones to the shared weight checks in the second switch; any other type
    // is valid.
    switch (distribution.getType()) {
      case DISCRETE:
        break;
      case CONTINUOUS:
        switch (distribution.getDefinitionType()) {
          case FREQUENCY_TABLE:
            // A continuous table needs at least two points and non-negative values with a positive
            // total; with integer values, the span of the arguments must reach an integer.
            if (distribution.getValues().size() < 2
                || (distribution.getValues().stream().anyMatch(v -> v.getValue() < 0))
                || (distribution.getValues().stream().mapToDouble(OMTableFunctionValue::getValue).sum() <= 0)
                || (distribution.isIntegerValues() && !containsInt(distribution.getValues()))) {
              return true;
            }
            return false;
          case OBSERVED_SAMPLES:
            // With integer values the samples' span must hold an integer: samples 2.2 and 2.7 give
            // ceil 3 above floor 2, so the definition is invalid.
            if (distribution.getSample().size() < 2
                || (distribution.isIntegerValues() && !containsInt(distribution.getSample().stream().mapToDouble(Double::doubleValue).min().orElseThrow(),
                distribution.getSample().stream().mapToDouble(Double::doubleValue).max().orElseThrow()))) {
              return true;
            }
            return false;
          case RANGES:
            // Ranges fail on a negative weight, a zero total, a start above its end, any overlap,
            // or, with integer values, a range holding no integer.
            if ((distribution.getRanges().stream().anyMatch(v -> v.getValue() < 0))
                || (distribution.getRanges().stream().mapToDouble(OMRangeValue::getValue).sum() == 0)
                || (distribution.getRanges().stream().anyMatch(v -> v.getStart() > v.getEnd()))
                || (findIntersectingRanges(distribution) != null
                || (distribution.isIntegerValues() && distribution.getRanges().stream().anyMatch(v -> !containsInt(v))))) {
              return true;
            }
            return false;
          default:
            break;
        }
        break;
      default:
        return false;
    }
    switch (distribution.getDefinitionType()) {
      case FREQUENCY_TABLE:
        if ((distribution.getValues().stream().anyMatch(v -> v.getValue() < 0)) || (distribution.getValues().stream().mapToDouble(OMTableFunctionValue::getValue).sum() == 0)) {
          return true;
        }
        break;
      case OBSERVED_SAMPLES:
        return false;
      case RANGES:
        return false;
      case OPTIONS:
        if ((distribution.getOptionValues().stream().anyMatch(ov -> ov.getValue()<0 || ov.getOption() == null))
            || (distribution.getOptionValues().stream().mapToDouble(OMCustomDistributionOptionValue::getValue).sum() == 0))
          return true;
    }
    return false;
  }

  public static OMRangeValue[] findIntersectingRanges(OMCustomDistribution distribution) {
    // Each pair is compared once (j < i) and the first overlapping pair is returned, or null.
    // Integer ranges are closed, so [1, 3] and [3, 5] overlap; continuous ones end exclusively, so
    // [1, 3) and [3, 5) do not.
    for (int i = 1; i < distribution.getRanges().size(); ++i) {
      OMRangeValue ri = distribution.getRanges().get(i);
      for (int j = 0; j < i; ++j) {
        OMRangeValue rj = distribution.getRanges().get(j);
        if (distribution.isIntegerValues()) {
          if ((ri.getStart() >= rj.getStart() && ri.getStart() <= rj.getEnd()) || (rj.getStart() >= ri.getStart() && rj.getStart() <= ri.getEnd())) {
            return new OMRangeValue[] {rj, ri};
          }
        } else {
          if ((ri.getStart() >= rj.getStart() && ri.getStart() < rj.getEnd()) || (rj.getStart() >= ri.getStart() && rj.getStart() < ri.getEnd())) {
            return new OMRangeValue[] {ri, rj};
          }
        }
      }
    }
    return null;
  }

  public static boolean containsInt(OMRangeValue ri) {
    return containsInt(ri.getStart(), ri.getEnd());
  }

  public static boolean containsInt(double start, double end) {
    // True when the closed interval holds an integer: [1.2, 1.8] gives 2 > 1, false; [0.5, 1.0]
    // gives 1 <= 1, true.
    return Math.ceil(start) <= Math.floor(end);
  }

  public static boolean containsInt(List<OMTableFunctionValue> list) {
    if (list.isEmpty()) {
      return false;
    }
    // Widens the span of arguments one value at a time and stops at the first span holding an
    // integer; arguments 0.2, 0.8, 1.1 succeed on the third.
    double min, max;
    min = max = list.get(0).getArgument();
    for (OMTableFunctionValue value : list) {
      min = Math.min(min, value.getArgument());
      max = Math.max(max, value.getArgument());
      if (containsInt(min, max))
        return true;
    }
    return false;
  }
}
