/*
 * Rate units, each a count per one TimeUnits; conversions reuse the time conversion inverted,
 * because a rate is counted per unit of time.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineTexts;

/**
 * Units of rate.
 */
public enum RateUnits implements IUnits<RateUnits> {

   /**
    * Per millisecond
    */
   PER_MILLISECOND(TimeUnits.MILLISECOND, EngineTexts.PER_MILLISECOND),

   /**
    * Per second
    */
   PER_SECOND(TimeUnits.SECOND, EngineTexts.PER_SECOND),

   /**
    * Per minute
    */
   PER_MINUTE(TimeUnits.MINUTE, EngineTexts.PER_MINUTE),

   /**
    * Per hour
    */
   PER_HOUR(TimeUnits.HOUR, EngineTexts.PER_HOUR),

   /**
    * Per day
    */
   PER_DAY(TimeUnits.DAY, EngineTexts.PER_DAY),

   /**
    * Per week
    */
   PER_WEEK(TimeUnits.WEEK, EngineTexts.PER_WEEK),

   /**
    * Per month
    */
   PER_MONTH(TimeUnits.MONTH, EngineTexts.PER_MONTH),

   /**
    * Per year
    */
   PER_YEAR(TimeUnits.YEAR, EngineTexts.PER_YEAR);

   /**
    * Time unit the rate is counted per; modifier relies on it.
    */
   private final TimeUnits timeUnits;

   private final String displayName;

   RateUnits(TimeUnits timeUnits, String displayName) {
      this.timeUnits = timeUnits;
      this.displayName = displayName;
   }

   @Override
   public String getName() {
      return displayName;
   }

   @Override
   public double modifier(RateUnits unit) {
      // Inverse of the time modifier: if MINUTE to SECOND is 60, PER_MINUTE to PER_SECOND is 1/60,
      // so 120 per minute becomes 2 per second.
      return 1.0 / timeUnits.modifier(unit.timeUnits);
   }

   @Override
   public double convertTo(double rate, RateUnits units) {
      // Scales by modifier, giving the same rate expressed in the target units.
      return rate * modifier(units);
   }
   
   /**
    * Returns corresponding {@link TimeUnits}
    * @return corresponding {@link TimeUnits}
    */
   @MireMexInternalAPI
   public TimeUnits getTimeUnits() {
      return timeUnits;
   };

}
