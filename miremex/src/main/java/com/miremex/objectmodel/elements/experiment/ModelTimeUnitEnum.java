/*
 * Lists the model time units from millisecond to year and gives each one three fixed values: its
 * length in milliseconds, the matching TimeUnits constant and the matching TimeUnitsIntervalEnum
 * schedule constant. The constructor stores these three values for each constant, and plain
 * getters return them. The lengths are built as products in a nested holder class.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.graphical.schedule.TimeUnitsIntervalEnum;
import com.miremex.objectmodel.elements.units.TimeUnits;

public enum ModelTimeUnitEnum {
   /**
    * Each constant pairs its length in milliseconds with the TimeUnits and schedule constants for
    * the same unit; for example, Minute is 60 × 1000 = 60,000 ms.
    */
   Millisecond(Utilities.TIME_UNIT_MILLISECOND, TimeUnits.MILLISECOND, TimeUnitsIntervalEnum.milliseconds),
   Second(Utilities.TIME_UNIT_SECOND, TimeUnits.SECOND, TimeUnitsIntervalEnum.seconds),
   Minute(Utilities.TIME_UNIT_MINUTE, TimeUnits.MINUTE, TimeUnitsIntervalEnum.minutes),
   Hour(Utilities.TIME_UNIT_HOUR, TimeUnits.HOUR, TimeUnitsIntervalEnum.hours),
   Day(Utilities.TIME_UNIT_DAY, TimeUnits.DAY, TimeUnitsIntervalEnum.days),
   Week(Utilities.TIME_UNIT_WEEK, TimeUnits.WEEK, TimeUnitsIntervalEnum.weeks),
   Month(Utilities.TIME_UNIT_MONTH, TimeUnits.MONTH, TimeUnitsIntervalEnum.months),
   Year(Utilities.TIME_UNIT_YEAR, TimeUnits.YEAR, TimeUnitsIntervalEnum.years);

    /**
     * Keeping the lengths in a nested class lets the constants above use them without a forward
     * reference to fields declared later in the enum.
     */
    private static class Utilities {
        private static final long TIME_UNIT_MILLISECOND = 1;
        private static final long TIME_UNIT_SECOND = 1000 * TIME_UNIT_MILLISECOND;
        private static final long TIME_UNIT_MINUTE = 60 * TIME_UNIT_SECOND;
        private static final long TIME_UNIT_HOUR   = 60 * TIME_UNIT_MINUTE;
        private static final long TIME_UNIT_DAY    = 24 * TIME_UNIT_HOUR;
        private static final long TIME_UNIT_WEEK   = 7 * TIME_UNIT_DAY;
        /**
         * A month is fixed at 30 days, which is 30 × 86,400,000 = 2,592,000,000 ms, whatever its
         * calendar length.
         */
        private static final long TIME_UNIT_MONTH  = 30 * TIME_UNIT_DAY;
        /**
         * A year is 365 days, or 31,536,000,000 ms, which is more than an int can hold; the fields
         * are long, and the product stays long because TIME_UNIT_DAY is long.
         */
        private static final long TIME_UNIT_YEAR   = 365 * TIME_UNIT_DAY;
   }

   private final long longValue;

   private final TimeUnits omTimeUnits;

   /**
    * The matching schedule interval constant; for example, Day maps to days.
    */
   private TimeUnitsIntervalEnum scheduleConstant;

   private ModelTimeUnitEnum(long longValue, TimeUnits omTimeUnits, TimeUnitsIntervalEnum scheduleConstant) {
      this.longValue = longValue;
      this.omTimeUnits = omTimeUnits;
      this.scheduleConstant = scheduleConstant;
   }

   /**
    * Milliseconds in one unit; for example, Week gives 7 × 86,400,000 = 604,800,000, so n units
    * are n times this value.
    */
   public long getLongValue() {
      return longValue;
   }

   /**
    * @return the objectModel TimeUnits constant corresponding to this time unit.
    */
   public TimeUnits toObjectModelTimeUnits() {
      return omTimeUnits;
   }

   public TimeUnitsIntervalEnum getScheduleConstant() {
      return scheduleConstant;
   }
}
