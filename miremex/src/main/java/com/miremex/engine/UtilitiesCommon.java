package com.miremex.engine;

import java.util.Calendar;
import java.util.Date;

/** @exclude
Date and calendar utility methods.
*/
@MireMexInternalAPI
public interface UtilitiesCommon {

  /** Sets hours, minutes, seconds and milliseconds to 0. */
  @MireMexInternalAPI
  static Date dropTime(Date src, Calendar calendar) {
    calendar.setTime(src);
    UtilitiesCommon.dropTime(calendar);
    return calendar.getTime();
  }

  /** Sets hours, minutes, seconds and milliseconds to 0. */
  @MireMexInternalAPI
  static void dropTime(Calendar calendar) {
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
  }

  /**
   * Increments this Calendar object with the given time delta.
   * If delta is fractional, prorated fraction of byField's size is added.
   * @param byField field of calendar used to add delta (Calendar.DATE, Calendar.HOUR, ...)
   * @param delta amount of time to add, in terms of 'byField'
   * @return resulting time, milliseconds since epoch
   * @throws IllegalArgumentException if byField is unsupported
   */
  @MireMexInternalAPI
  static long addToDate(long time, int byField, double delta, Calendar calendar) {
    calendar.setTimeInMillis(time);
    // The cast truncates toward zero: delta 2.5 adds 2 units, and -2.5 adds -2, leaving frac at
    // -0.5.
    int intPart = (int) delta;
    calendar.add(byField, intPart);
    long ms = calendar.getTimeInMillis();
    double frac = delta - intPart;
    if (frac != 0) {
      // remember: it's not always milliseconds (for example, byField = Calendar.DATE is also possible)
      calendar.add(byField, (int) Math.signum(frac));
      ms = (long) (ms + (calendar.getTimeInMillis() - ms) * Math.abs(frac));
    }
    return ms;
  }

  /**
   * Returns future time.
   * @return future time in milliseconds since epoch
   */
  @MireMexInternalAPI
  static long getDateWithTimeNextTo(long currentTime, int hour, int minute, int second,
                                    Calendar calendar) {
    calendar.setTimeInMillis(currentTime);
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.SECOND, second);
    calendar.set(Calendar.MILLISECOND, 0);
    // Only a time already past moves to the next day. A time equal to currentTime is returned as
    // is.
    if (calendar.getTimeInMillis() < currentTime) {
      calendar.add(Calendar.DAY_OF_MONTH, 1);
    }
    return calendar.getTimeInMillis();
  }
}
