/*
 * Maps each time unit to its length in milliseconds, which getMilliseconds returns. Months and
 * years use fixed lengths of 30 and 365 days, not calendar lengths.
 */
package com.miremex.objectmodel.elements.graphical.schedule;

public enum TimeUnitsIntervalEnum {
  milliseconds(Utilities.TIME_UNIT_MILLISECOND),
  seconds(Utilities.TIME_UNIT_SECOND),
  minutes(Utilities.TIME_UNIT_MINUTE),
  hours(Utilities.TIME_UNIT_HOUR),
  days(Utilities.TIME_UNIT_DAY),
  weeks(Utilities.TIME_UNIT_WEEK),
  months(Utilities.TIME_UNIT_MONTH),
  years(Utilities.TIME_UNIT_YEAR);

  /**
   * The constants live in a nested class because an enum's constant arguments cannot read the
   * enum's own static fields, which are initialized only after the constants.
   */
  private static class Utilities {
    private static final long TIME_UNIT_MILLISECOND = 1;
    private static final long TIME_UNIT_SECOND = TIME_UNIT_MILLISECOND * 1000;
    private static final long TIME_UNIT_MINUTE = TIME_UNIT_SECOND * 60;
    private static final long TIME_UNIT_HOUR = TIME_UNIT_MINUTE * 60;
    private static final long TIME_UNIT_DAY = TIME_UNIT_HOUR * 24;
    private static final long TIME_UNIT_WEEK = TIME_UNIT_DAY * 7;
    /**
     * 30 × 86,400,000 = 2,592,000,000 ms, which exceeds the int range, so every value is a long.
     */
    private static final long TIME_UNIT_MONTH = TIME_UNIT_DAY * 30;
    private static final long TIME_UNIT_YEAR = TIME_UNIT_DAY * 365;
  }

  private final long longValue;

  TimeUnitsIntervalEnum(long longValue) {this.longValue = longValue;}

  public long getMilliseconds() {return longValue;}
}
