/*
 * Maps any moment to a value that repeats every cycle, overlaid by exception ranges that take
 * precedence, and answers when the current value began, when it ends and what follows it. A
 * schedule is set up in one of three ways: through the no-argument constructor, its setters and
 * initialize(); through the full constructor; or through the lazy constructor followed by
 * lazyInit(). Each way ends in configure(), which builds the sorted cycle boundaries and the
 * exception arrays. Queries go through a Cursor, either shared or one per thread, which caches the
 * last interval found and recomputes only when the queried moment falls outside it. In calendar
 * mode cycles are whole weeks or days in a fixed time zone, with boundaries given as wall-clock
 * offsets that are corrected for UTC offset changes; otherwise cycles have a fixed length in
 * milliseconds.
 */
package com.miremex.engine;

import com.miremex.engine.internal.CalendarDefaults;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.OwnerRestorable;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Periodic schedule of values with optional exceptions.
 *
 * @param <V> output value type (can be {@code Double}, {@code Boolean} or anything else)
 */
public class Schedule<V extends Serializable> implements OwnerRestorable, Serializable
{
	/**
	 * Caches the interval around the last queried time.
	 */
	private class Cursor implements Serializable
	{
		private static final long serialVersionUID = -3308115396796191810L;

		// start of the cycle the cursor currently points into
		private long cycleStart;

		// reusable calendar instance
		private final Calendar calendar;

		// beginning of corresponding time interval
		// Long.MIN_VALUE if the value never changes
		private long intervalStart;

		// value on provided time interval
		private V currentValue;

		// end of corresponding time interval
		// Long.MAX_VALUE if the value never changes
		private long intervalEnd;

		// value after beginning of next time interval
		private V nextValue;

		/**
		 * startSource throws until configurePeriod replaces it, so a cursor can only be made after
		 * the schedule is configured. The interval fields start at zero, so the first seek misses
		 * the empty range [0, 0) and always runs locate.
		 */
		public Cursor()
		{
			cycleStart = startSource.startTime();
			calendar = newCalendar();
		}

		/**
		 * Moves the cursor to the interval containing the given time, unless it is already there.
		 *
		 * @param time time to set position to
		 */
		private void seek(long time)
		{
			// The range is half-open: a time equal to intervalEnd belongs to the next interval and
			// triggers a new locate. With the single-value range [Long.MIN_VALUE, Long.MAX_VALUE),
			// any time below Long.MAX_VALUE returns here.
			if (time >= intervalStart && time < intervalEnd)
			{
				return;
			}

			locate(time, true);
		}

		/**
		 * @param time   time to locate for
		 * @param update whether to update the cursor value
		 * @return time interval value
		 */
		private V locate(long time, boolean update)
		{

			// Dated exceptions are checked first, then yearly ones, then the regular cycle; an
			// exception covering time returns at once. plainIndex and exceptionIndex keep the
			// position of the next exception of each kind after time, or -1 when that kind was not
			// searched, so the cycle interval can be clipped to them afterwards.
			int plainIndex = -1;
			int exceptionIndex = -1;
			if (plainCount > 0)
			{

				// Only the dated part [0, plainCount) of starts is searched; buildExceptions keeps
				// it sorted and free of overlaps.
				final int idx = Arrays.binarySearch(starts, 0, plainCount, time);
				if (idx >= 0)
				{
					// An exact hit on a zero-length exception covers nothing, so the following
					// exception becomes the next one.
					if (starts[idx] != ends[idx])
					{
						// exactly the start of a dated exception interval
						if (update)
						{
							loadIndex(idx);
						}
						return (V) exceptionValues[idx];
					}
					else
					{
						plainIndex = idx + 1;
					}
				}
				else
				{
					// The insertion point is the first exception starting after time, so only the
					// one just before it can still cover time. Example: starts {10, 50}, ends {20,
					// 60} and time 15 give idx -2 and plainIndex 1, and 10 <= 15 < 20 selects
					// exception 0.
					plainIndex = -idx - 1;
					final int i = plainIndex - 1;
					if (plainIndex > 0 && time >= starts[i] && time < ends[i])
					{
						if (update)
						{
							loadIndex(i);
						}
						return (V) exceptionValues[i];
					}
				}
			}

			if (starts.length > plainCount)
			{
				// Yearly exceptions are stored in baseYear, so time is moved into that year before
				// the tail [plainCount, starts.length) is searched. getYearOf later recovers the
				// real year for the interval bounds.
				final long absTime = setYearOf(calendar, time, baseYear);
				final int idx = Arrays.binarySearch(
					starts, plainCount, starts.length, absTime);
				// With a search starting at plainCount, a hit returns at least plainCount and a
				// miss returns a negative value.
				if (idx >= plainCount)
				{
					if (starts[idx] != ends[idx])
					{
						// exactly the start of a yearly exception interval
						if (update)
						{
							loadInterval(idx, getYearOf(calendar, time), plainIndex);
						}
						return (V) exceptionValues[idx];
					}
					else
					{
						exceptionIndex = idx + 1;
					}
				}
				else
				{
					exceptionIndex = -idx - 1;
					final int i = exceptionIndex - 1;
					// exceptionIndex > plainCount ensures a yearly exception precedes absTime;
					// index plainCount - 1 would be a dated one.
					if (exceptionIndex > plainCount && absTime >= starts[i] && absTime < ends[i])
					{
						if (update)
						{
							loadInterval(i, getYearOf(calendar, time), plainIndex);
						}
						return (V) exceptionValues[i];
					}
				}
			}

			// locateIndex also moves cycleStart to the cycle of the boundary it returns, which is
			// the next cycle when the index wraps to 0. idx is the next boundary after time, so
			// the current value starts at boundary idx - 1.
			if (boundaries != null)
			{
				// find the position inside the cycle
				int idx = locateIndex(time);

				// In calendar mode boundaries are wall-clock offsets within the cycle, so
				// setTimeOfDay turns them into instants. Where the UTC offset changes on the way,
				// the instant is corrected; a wall time may be missing when the offset rises,
				// which matchesTime detects.
				if (calendarType)
				{
					calendar.setTimeInMillis(time);
					// UTC offset at the queried instant; it is compared below with the offset at
					// the interval end.
					final int offset = getUtcOffset(calendar);

					// previousIndex and nextIndex shift cycleStart when they wrap. The search for
					// the start must not disturb the cycle from which the end is counted below.
					final long cycleStartBackup = cycleStart;

					calendar.setTimeInMillis(cycleStart);
					int boundIdx = previousIndex(idx);
					// setTimeOfDay returns the offset after adding the boundary's whole days but
					// before setting its time of day, while boundOffset2 is the offset at the
					// boundary itself. A difference means the offset changed on that day before
					// the boundary.
					int boundOffset = setTimeOfDay(calendar, boundaries[boundIdx]);
					int boundOffset2 = getUtcOffset(calendar);
					long boundTime = calendar.getTimeInMillis();

					// the UTC offset may change between the start of the day and the boundary
					if (boundOffset > boundOffset2)
					{
						// The offset dropped, so the computed instant can lie after time; earlier
						// boundaries are tried until one is not after time.
						while (boundTime > time)
						{
							calendar.setTimeInMillis(cycleStart);
							boundIdx = previousIndex(boundIdx);
							setTimeOfDay(calendar, boundaries[boundIdx]);
							boundTime = calendar.getTimeInMillis();
						}
					}
					else if (boundOffset < boundOffset2)
					{
						// The offset rose and the boundary's wall time did not come out as set.
						// The first later boundary whose wall time exists is found, and
						// alignToOffsetStart moves to the minute the new offset began. If that
						// minute differs from the boundary, the value starting there is the one of
						// the boundary before it.
						if (!matchesTime(calendar, boundaries[boundIdx]))
						{
							do
							{
								calendar.setTimeInMillis(cycleStart);
								boundIdx = nextIndex(boundIdx);
								setTimeOfDay(calendar, boundaries[boundIdx]);
							}
							while (!matchesTime(calendar, boundaries[boundIdx]));
							long t1 = calendar.getTimeInMillis();
							alignToOffsetStart(calendar);
							boundTime = calendar.getTimeInMillis();
							if (t1 != boundTime)
							{
								boundIdx = previousIndex(boundIdx);
							}
						}
					}
					// Restores the cycle found by locateIndex, from which the end is counted.
					cycleStart = cycleStartBackup;

					@SuppressWarnings("unchecked")
					final V val = (V) values[boundIdx];
					// Without update only the value is needed, so the cached interval fields keep
					// their old contents.
					if (!update)
					{
						return val;
					}

					currentValue = val;
					intervalStart = boundTime;

					// The end is boundary idx counted from cycleStart and turned into an instant
					// the same way as the start.
					calendar.setTimeInMillis(cycleStart);
					setTimeOfDay(calendar, boundaries[idx]);
					long endTime = calendar.getTimeInMillis();

					int offset2 = getUtcOffset(calendar);
					// The end lies at a smaller offset than time. Boundaries are walked back from
					// idx while their offset equals offset2, then forward by one, so the end
					// becomes the earliest boundary in that run that already has offset2.
					if (offset > offset2)
					{
						do
						{
							calendar.setTimeInMillis(cycleStart);
							idx = previousIndex(idx);
							setTimeOfDay(calendar, boundaries[idx]);
						}
						while (getUtcOffset(calendar) == offset2);

						calendar.setTimeInMillis(cycleStart);
						idx = nextIndex(idx);
						setTimeOfDay(calendar, boundaries[idx]);

						endTime = calendar.getTimeInMillis();
					}
					else if (offset < offset2)
					{
						// The end lies after a rise in the offset. If its wall time does not
						// exist, the same search as for the start picks the first existing
						// boundary and, when the offset began earlier, the value of the boundary
						// before it.
						if (!matchesTime(calendar, boundaries[idx]))
						{
							do
							{
								calendar.setTimeInMillis(cycleStart);
								idx = nextIndex(idx);
								setTimeOfDay(calendar, boundaries[idx]);
							}
							while (!matchesTime(calendar, boundaries[idx]));
							long t2 = calendar.getTimeInMillis();
							alignToOffsetStart(calendar);
							endTime = calendar.getTimeInMillis();
							if (t2 != endTime)
							{
								idx = previousIndex(idx);
							}
						}
					}
					intervalEnd = endTime;

					nextValue = (V) values[idx];
				}
				else
				{
					// Fixed-length cycles: boundary i of the cycle starting at c is the instant c
					// + boundaries[i], and when idx is 0 the current value comes from the last
					// boundary of the previous cycle. Example: period 100, boundaries {10, 60},
					// start 0 and time 205 give cycleStart 200 and idx 0, so the value of boundary
					// 60 runs from 160 to 210 and the next value is that of boundary 10.
					long offset = cycleStart;
					int valueIdx = idx - 1;
					if (valueIdx < 0)
					{
						valueIdx = boundaries.length - 1;
						offset -= period;
					}

					@SuppressWarnings("unchecked")
					final V val = (V) values[valueIdx];
					if (!update)
					{
						return val;
					}

					currentValue = val;
					intervalStart = offset + boundaries[valueIdx];
					intervalEnd = cycleStart + boundaries[idx];

					nextValue = (V) values[idx];
				}
			}
			else if (update)
			{
				// single value
				currentValue = (V) values[0];
				// With no boundaries the value never changes, so the interval is unbounded and
				// there is no next value; the exception steps below may still clip it.
				nextValue = null;
				intervalStart = Long.MIN_VALUE;
				intervalEnd = Long.MAX_VALUE;
			}
			else
			{
				return (V) values[0];
			}

			// Clips the cycle interval so it starts no earlier than the end of the previous dated
			// exception and stops at the next one.
			adjustBounds(plainIndex);

			if (exceptionIndex >= plainCount)
			{
				// narrow the interval by the neighbouring yearly exceptions
				final int exYear = getYearOf(calendar, time);
				// The last yearly exception before absTime bounds the range from below; its end is
				// moved back into the real year.
				int startYear = exYear;
				int idx = exceptionIndex - 1;
				if (idx < plainCount)
				{
					// no yearly exception before: take the last one of the previous year
					idx = starts.length - 1;
					// When the search wraps to the last yearly exception, an end inside baseYear
					// lies wholly in the year before time's year. An end at the next year's start,
					// moved to time's year, already falls at that year's first instant. Example:
					// an exception from Dec 20 to Dec 25, queried in early January of year Y with
					// no yearly exception before it, gives startYear Y - 1 and exStart Dec 25 of Y
					// - 1.
					if (getYearOf(calendar, ends[idx]) == baseYear)
					{
						startYear--;
					}
				}
				final long exStart = setYearOf(calendar, ends[idx], startYear);
				if (exStart > intervalStart)
				{
					intervalStart = exStart;
				}

				int endYear = exYear;
				// Past the last yearly exception the search wraps to index 0 in the following
				// year.
				if (exceptionIndex == starts.length)
				{
					exceptionIndex = 0;
					endYear++;
				}
				final long exEnd = setYearOf(calendar, starts[exceptionIndex], endYear);
				if (exEnd < intervalEnd)
				{
					intervalEnd = exEnd;
					// The next value is that exception's own value, or the current one when the
					// exception has zero length.
					if (starts[exceptionIndex] != ends[exceptionIndex])
					{
						nextValue = (V) exceptionValues[exceptionIndex];
					}
					else
					{
						nextValue = currentValue;
					}
				}
			}

			// Reports the inconsistent range with both dates and the model's current time; the
			// extra hint is added only when the start year is 2038 or later.
			if (intervalEnd < intervalStart)
			{
				calendar.setTimeInMillis(intervalStart);

				throw new IllegalStateException(SharedUtils.formatSafe(ErrorMessages.INTERVAL_END_BEFORE_START,
					new Date(intervalEnd),
					new Date(intervalStart),
					calendar.get(Calendar.YEAR) >= 2038
						? SharedUtils.formatSafe(ErrorMessages.YEAR_2038_HINT)
						: "",
					engine().time(),
					engine().date()));
			}

			return currentValue;
		}

		/**
		 * Steps to the next boundary; wrapping past the last one moves cycleStart forward by one
		 * cycle of stepCount calendarField units. The shared calendar is overwritten, so callers
		 * reset it before each use.
		 */
		private int nextIndex(int boundIdx)
		{
			boundIdx = boundIdx + 1;
			if (boundIdx == boundaries.length)
			{
				boundIdx = 0;
				// increment cycle
				calendar.setTimeInMillis(cycleStart);
				calendar.add(calendarField, stepCount);
				cycleStart = calendar.getTimeInMillis();
			}
			return boundIdx;
		}

		/**
		 * Mirror of nextIndex: wrapping below 0 selects the last boundary and moves cycleStart
		 * back by one cycle.
		 */
		private int previousIndex(int boundIdx)
		{
			boundIdx = boundIdx - 1;
			if (boundIdx < 0)
			{
				boundIdx = boundaries.length - 1;
				// decrement cycle
				calendar.setTimeInMillis(cycleStart);
				calendar.add(calendarField, -stepCount);
				cycleStart = calendar.getTimeInMillis();
			}
			return boundIdx;
		}

		/**
		 * Returns the index of the first boundary after time within its cycle and sets cycleStart
		 * to the start of that cycle. When the index wraps to 0, cycleStart moves one cycle
		 * further.
		 */
		private int locateIndex(long time)
		{
			final long sinceStart = time - cycleStart;

			long mod;
			if (calendarType)
			{
				// period in milliseconds only estimates the cycle number, since calendar cycles
				// vary in length. The two loops then correct it so that cycleStart is the last
				// cycle start not after time.
				final int cycleNumber = (int) Math.floor((double) sinceStart / period);
				calendar.setTimeInMillis(cycleStart);
				calendar.add(calendarField, cycleNumber * stepCount);
				while (calendar.getTimeInMillis() < time)
				{
					calendar.add(calendarField, stepCount);
				}
				while (calendar.getTimeInMillis() > time)
				{
					calendar.add(calendarField, -stepCount);
				}

				cycleStart = calendar.getTimeInMillis();

				// mod is the wall-clock offset of time in its cycle: whole days from advanceDaysTo
				// plus the local time of day, so boundaries keep their clock time across offset
				// changes. Example: 2 days and 08:30:00.000 local time give
				// ((2*24+8)*60+30)*60*1000 = 203,400,000.
				long days = advanceDaysTo(calendar, time);
				calendar.setTimeInMillis(time);

				mod = (((days * 24 + calendar.get(Calendar.HOUR_OF_DAY)) * 60 +
					calendar.get(Calendar.MINUTE)) * 60 +
					calendar.get(Calendar.SECOND)) * 1000 +
					calendar.get(Calendar.MILLISECOND);

			}
			else
			{
				// Floor modulo is needed because Java's % keeps the sign of the dividend. Example:
				// sinceStart -30 with period 100 gives -30, corrected to 70, so cycleStart = time
				// - 70.
				mod = sinceStart % period;
				if (mod < 0)
				{
					mod += period;
				}
				cycleStart = time - mod;
			}

			// An exact hit means the value of that boundary is already current, so the next
			// boundary is one further on.
			int idx = Arrays.binarySearch(boundaries, mod);
			if (idx >= 0)
			{
				idx++;
			}
			else
			{
				idx = -idx - 1;
			}
			if (idx == boundaries.length)
			{
				idx = 0;
				// increment cycle
				if (calendarType)
				{
					calendar.setTimeInMillis(cycleStart);
					calendar.add(calendarField, stepCount);
					cycleStart = calendar.getTimeInMillis();
				}
				else
				{
					cycleStart += period;
				}
			}
			return idx;
		}

		/**
		 * Loads a dated exception as the cached interval. The next value is looked up at its end
		 * without loading, which may find another exception or the cycle value there.
		 */
		private void loadIndex(int idx)
		{
			intervalStart = starts[idx];
			currentValue = (V) exceptionValues[idx];
			intervalEnd = ends[idx];
			// recursive call is possible
			nextValue = locate(intervalEnd, false);
		}

		/**
		 * Loads yearly exception idx as it falls in startYear. buildExceptions sets carryOver when
		 * an exception runs past the year end and stores the part beyond it as an entry starting
		 * at baseYearStart. Here the head entry takes its start from the last entry one year
		 * earlier, and the last entry takes its end from the head entry one year later.
		 */
		private void loadInterval(int idx, int startYear, int plainIndex)
		{
			if (carryOver && idx == plainCount)
			{
				intervalStart = setYearOf(calendar, starts[starts.length - 1], startYear - 1);
			}
			else
			{
				intervalStart = setYearOf(calendar, starts[idx], startYear);
			}
			currentValue = (V) exceptionValues[idx];

			final long exEnd;
			if (carryOver && idx == starts.length - 1)
			{
				exEnd = setYearOf(calendar, ends[plainCount], startYear + 1);
			}
			else
			{
				int endYear = startYear;
				// An end stored in the following year belongs to startYear + 1.
				if (getYearOf(calendar, ends[idx]) != baseYear)
				{
					endYear++;
				}
				exEnd = setYearOf(calendar, ends[idx], endYear);
			}
			intervalEnd = exEnd;

			// adjustBounds may cut the range at the next dated exception and set nextValue itself.
			// Only when the end is unchanged is the value after it looked up.
			adjustBounds(plainIndex);

			if (intervalEnd == exEnd)
			{
				// the next value is the one at the end of this exception
				nextValue = locate(intervalEnd, false);
			}
		}

		/**
		 * Shrinks the cached interval to lie between dated exceptions. plainIndex is the first
		 * dated exception starting after the queried time, so the one before it bounds the start
		 * and it bounds the end.
		 */
		private void adjustBounds(int plainIndex)
		{
			if (plainIndex < 0)
			{
				// no dated exceptions were searched
				return;
			}

			if (plainIndex > 0)
			{
				final long previousEnd = ends[plainIndex - 1];
				if (previousEnd > intervalStart)
				{
					intervalStart = previousEnd;
				}
			}
			if (plainIndex < plainCount)
			{
				final long nextStart = starts[plainIndex];
				if (nextStart < intervalEnd)
				{
					intervalEnd = nextStart;
					// A zero-length exception only marks a point, so the current value continues
					// past it.
					if (starts[plainIndex] != ends[plainIndex])
					{
						nextValue = (V) exceptionValues[plainIndex];
					}
					else
					{
						nextValue = currentValue;
					}
				}
			}
		}
	}

	/**
	 * Collects settings and entries from the setters until initialize() turns them into the arrays
	 * configure() expects: regular entries first, exceptions last, with one flag per exception.
	 */
	private class Builder
	{
		private int firstDayOfWeek = Calendar.MONDAY;

		/**
		 * Default unit is a week of 604,800,000 ms, which matches the default of the outer period
		 * field.
		 */
		private long timeUnitScale = 604800000L;
		private Long snapTo = null;
		private V defaultValue;

		private final List<Interval> intervals = new LinkedList<>();
		private boolean glueIntervals = false;

		private final List<ExceptionInterval> exceptions = new LinkedList<>();

		private boolean singleThreadMode = true;
		/**
		 * Cycle length counted in timeUnitScale units; initialize multiplies the two into
		 * milliseconds. If left at 0, configurePeriod rejects it.
		 */
		private int period;

		private void addRange(long start, long end, Object value)
		{
			intervals.add(new Interval(start, end, value));
		}

		/**
		 * Adds one copy of the time-of-day range for each listed day, shifted by whole days.
		 * Example: Calendar.WEDNESDAY (4) becomes 3 and a shift of 2 days; Calendar.SUNDAY (1)
		 * becomes 0, then 7, and a shift of 6 days.
		 */
		private void addWeekDays(long start, long end, Object value, int[] weekDays)
		{
			for (int weekDay : weekDays)
			{
				weekDay = weekDay - 1;
				if (weekDay == 0)
				{
					weekDay = 7;
				}
				// Calendar day of week (Sunday = 1) to a Monday-based day offset
				long shift = (long) (weekDay - 1) * 86400000L;
				intervals.add(new Interval(start + shift, end + shift, value));
			}
		}

		private void addExceptionRange(long start, long end, Object value, boolean override)
		{
			exceptions.add(new ExceptionInterval(start, end, value, override));
		}

		/**
		 * Regular entries are normalized to cycle offsets, while exception starts are absolute
		 * dates and stay as given. Returns null when nothing was added, which buildIntervals
		 * rejects.
		 */
		private long[] getStarts()
		{
			if (intervals.isEmpty() && exceptions.isEmpty())
			{
				return null;
			}

			final long[] arr = new long[intervals.size() + exceptions.size()];
			int i = 0;
			for (Interval interval : intervals)
			{
				arr[i++] = normalize(interval.start);
			}
			for (Interval interval : exceptions)
			{
				arr[i++] = interval.start;
			}

			return arr;
		}

		private long[] getEnds()
		{
			if (intervals.isEmpty() && exceptions.isEmpty())
			{
				return null;
			}

			// onlyIntervals stays true only while every entry has zero length. Then null is
			// returned, so buildIntervals treats the regular entries as moments.
			boolean onlyIntervals = true;
			final long[] arr = new long[intervals.size() + exceptions.size()];
			int i = 0;
			for (Interval interval : intervals)
			{
				arr[i++] = normalize(interval.end);
				if (interval.start != interval.end)
				{
					onlyIntervals = false;
				}
			}
			for (Interval interval : exceptions)
			{
				arr[i++] = interval.end;
				if (interval.start != interval.end)
				{
					onlyIntervals = false;
				}
			}

			// only moments: no ends are needed
			if (onlyIntervals)
			{
				return null;
			}
			return arr;
		}

		private Object[] getValues()
		{
			if (intervals.isEmpty() && exceptions.isEmpty())
			{
				return null;
			}

			final Object[] arr = new Object[intervals.size() + exceptions.size()];
			int i = 0;
			for (Interval interval : intervals)
			{
				arr[i++] = interval.value;
			}
			for (Interval interval : exceptions)
			{
				arr[i++] = interval.value;
			}
			return arr;
		}

		/**
		 * One flag per exception, in the order they were added; buildExceptions makes a flagged
		 * exception recur every year and binds an unflagged one to its dates.
		 */
		private boolean[] getExceptionFlags()
		{
			if (exceptions.isEmpty())
			{
				return null;
			}
			final boolean[] arr = new boolean[exceptions.size()];
			int i = 0;
			for (ExceptionInterval interval : exceptions)
			{
				arr[i++] = interval.overridesValue;
			}
			return arr;
		}

		/**
		 * For calendar weeks starting on Sunday, offsets are moved one day later, wrapping within
		 * the week. Example: Sunday 10:00 as 6 days 10 hours reaches 7 days 10 hours after adding
		 * a day, so a week is subtracted first and the result is 10 hours. In direct mode offsets
		 * are counted in units and scaled to milliseconds.
		 */
		private long normalize(long timeAbs)
		{
			if (calendarType && (long) this.period * this.timeUnitScale == 604800000L)
			{
				switch (firstDayOfWeek)
				{
					case Calendar.SUNDAY:
						if ((timeAbs % 604800000L) + 86400000L >= 604800000L)
						{
							timeAbs -= 604800000L;
						}
						timeAbs += 86400000L;
						break;
					case Calendar.MONDAY:
						break;
					// Only Sunday and Monday are accepted as the first day of a calendar week.
					default:
						throw newError(SharedUtils.formatSafe(
							"Unsupported 'first day of week': %s", firstDayOfWeek));
				}
			}

			if (!calendarType)
			{
				timeAbs *= this.timeUnitScale;
			}
			return timeAbs;
		}
	}

	/**
	 * Supplies the instant the first cycle starts; it is serializable, so it is stored with the
	 * schedule.
	 */
	private interface StartSource extends Serializable
	{
		long startTime();
	}

	/**
	 * Ordered by start only, so the binary searches in insertInterval and removeRange locate by
	 * start; end and value take no part.
	 */
	private static class Interval implements Comparable<Interval>
	{
		private final long start;
		private final long end;
		private final Object value;

		private Interval(long start, long end, Object value)
		{
			this.start = start;
			this.end = end;
			this.value = value;
		}

		public int compareStart(Interval that)
		{
			return this.start > that.start ? 1 : this.start < that.start ? -1 : 0;
		}

		/**
		 * Zero-length entries stand for moments or single points.
		 */
		private boolean isEmpty()
		{
			return start == end;
		}

		@Override
		public int compareTo(Interval o2)
		{
			return compareStart(o2);
		}
	}

	private static class ExceptionInterval extends Interval
	{
		private final boolean overridesValue;

		ExceptionInterval(long start, long end, Object value, boolean overridesValue)
		{
			super(start, end, value);

			this.overridesValue = overridesValue;
		}
	}

	/**
	 * Gives each thread its own Cursor, created on that thread's first get(); cursor() uses it
	 * when singleThread is false.
	 */
	private class CursorHolder extends ThreadLocal
	{
		protected Cursor createCursor()
		{
			return new Cursor();
		}

		@Override
		protected Object initialValue()
		{
			return createCursor();
		}
	}

	// non-null while the schedule is being built
	protected transient Builder builder;

	// set by the lazy-init constructor, cleared once the schedule is configured
	protected transient Function<long[], Function<long[], Consumer<Object[]>>> lazyInitializer = null;

	private static final long serialVersionUID = 8265392098248102883L;

	/**
	 * Both fields are overwritten by every configuration path before any query.
	 */
	private boolean calendarType = true;
	private long period = 604800000L;

	/**
	 * Length of one time unit in milliseconds; in calendar mode only a week or a day.
	 */
	private long timeUnits;
	// calendar field and step count of one cycle in calendar mode
	private int calendarField;
	/**
	 * Number of time units per cycle, that is period / timeUnits.
	 */
	private int stepCount;
	/**
	 * Read by newCalendar, so it must be set before any calendar is created.
	 */
	private int firstDayOfWeek;

	// cycle offsets of value changes and the values starting there
	private long[] boundaries;
	/**
	 * values[i] holds from boundaries[i] up to the next boundary. When boundaries is null,
	 * values[0] holds everywhere.
	 */
	private Object[] values;

	// a yearly exception runs over the end of the base year
	private boolean carryOver = false;
	// dated exceptions first, then yearly ones folded into the base year
	private long[] starts;
	private long[] ends;
	private Object[] exceptionValues;

	// number of dated exceptions at the head of starts/ends
	private int plainCount;

	/**
	 * Chooses in cursor() between one shared cursor and one cursor per thread.
	 */
	private boolean singleThread;
	/**
	 * Created on first use and serialized with the schedule.
	 */
	private Cursor sharedCursor;

	/**
	 * Transient, so readObject recreates it.
	 */
	private transient CursorHolder threadCursor;

	/**
	 * Placeholder until configurePeriod installs the real source; until then creating a cursor
	 * throws NOT_INITIALIZED.
	 */
	private StartSource startSource = new StartSource()
	{
		private static final long serialVersionUID = -8644535903545470490L;

		@Override
		public long startTime()
		{
			throw newError(ErrorMessages.NOT_INITIALIZED);
		}
	};

	/**
	 * Transient: after deserialization it stays null until restoreOwner sets it, and engine()
	 * needs it.
	 */
	private transient Utilities owner;

	// yearly exceptions are stored with their dates moved into this year
	private static final int baseYear = 2008;

	/**
	 * Start of baseYear and of the year after it in CalendarDefaults.TIME_ZONE. buildExceptions
	 * uses these bounds to split or clip yearly exceptions that reach the year end.
	 */
	private static final long baseYearStart;
	private static final long nextYearStart;

	static
	{
		Calendar utc = Calendar.getInstance(CalendarDefaults.TIME_ZONE);
		utc.set(baseYear, Calendar.JANUARY, 1, 0, 0, 0);
		utc.set(Calendar.MILLISECOND, 0);
		baseYearStart = utc.getTimeInMillis();
		utc.set(Calendar.YEAR, baseYear + 1);
		nextYearStart = utc.getTimeInMillis();
	}

	@MireMexInternalCodegenAPI
	public boolean isInitialized()
	{
		return lazyInitializer != null;
	}

	/**
	 * Starts in building mode: setters and add methods fill the builder until initialize().
	 */
	public Schedule()
	{
		initCursors();
		builder = new Builder();
	}

	private void initCursors()
	{
		threadCursor = new CursorHolder();
	}

	/**
	 * Creates a schedule whose intervals are supplied later through {@link #lazyInit}.
	 *
	 * @param calendarType
	 *            <ul>
	 *            <li>true value means calendar interpretation of schedule: periods
	 *            = calendar weeks or days
	 *            <li>false value means direct interpretation of schedule: period
	 *            = some amount of time units
	 *            </ul>
	 * @param firstDayOfWeek
	 *            set day to which first day of week is aligned
	 * @param period
	 *            cycle length in milliseconds, a multiple of timeUnitsScale
	 * @param timeUnitsScale
	 *            set (in milliseconds) time units of the schedule
	 * @param snapTo
	 *            origin the cycles are aligned to
	 * @param defaultValue
	 *            value that should be returned in places where schedule is not defined
	 * @param starts
	 *            interval starts
	 * @param ends
	 *            interval ends, may be null if only moments are given
	 * @param values
	 *            values of the intervals
	 * @param glueIntervals
	 *            decides what to do with boundaries dividing two equal values
	 * @param exceptionFlags
	 *            sets length of trailing fraction of params (starts,
	 *            ends, values) to be treated as exceptions
	 *            (must not exceed length of params)
	 */
	@MireMexInternalAPI
	public Schedule(Utilities owner,
		boolean calendarType, int firstDayOfWeek,
		long period, long timeUnitsScale, Long snapTo,
		V defaultValue, long[] starts, long[] ends, Object[] values,
		boolean glueIntervals, boolean[] exceptionFlags, boolean singleThreadMode, boolean lazyMarker)
	{
		// Stores calendarType and period now and defers the rest. lazyInitializer captures the
		// remaining arguments, and lazyInit prepends the entries it receives to the ones given
		// here. builder stays null, so the setters throw.
		initCursors();
		this.owner = owner;
		this.calendarType = calendarType;
		this.period = period;
		lazyInitializer = paramStarts -> paramEnds -> paramValues -> configure(firstDayOfWeek, timeUnitsScale, snapTo,
			defaultValue, concatLongs(paramStarts, starts), concatLongs(paramEnds, ends),
			concatObjects(paramValues, values), glueIntervals, exceptionFlags, singleThreadMode);
	}

	/**
	 * Joins two arrays with paramStarts first. When one side is null, the other array itself is
	 * returned.
	 */
	private static long[] concatLongs(long[] paramStarts, long[] starts)
	{
		final long[] res;
		if (starts == null)
		{
			res = paramStarts;
		}
		else if (paramStarts == null)
		{
			res = starts;
		}
		else
		{
			res = new long[paramStarts.length + starts.length];
			for (int i = 0; i < paramStarts.length + starts.length; i++)
			{
				if (i < paramStarts.length)
				{
					res[i] = paramStarts[i];
				}
				else
				{
					res[i] = starts[i - paramStarts.length];
				}
			}
		}
		return res;
	}

	/**
	 * Unlike concatLongs, both arrays must be non-null here.
	 */
	private static Object[] concatObjects(Object[] paramStarts, Object[] starts)
	{
		Object[] res = new Object[paramStarts.length + starts.length];
		for (int i = 0; i < paramStarts.length + starts.length; i++)
		{
			if (i < paramStarts.length)
			{
				res[i] = paramStarts[i];
			}
			else
			{
				res[i] = starts[i - paramStarts.length];
			}
		}
		return res;
	}

	/**
	 * Supplies the intervals of a schedule created with the lazy-init constructor.
	 *
	 * @param starts
	 * @param ends
	 * @param values
	 */
	@MireMexInternalAPI
	public void lazyInit(long[] starts, long[] ends, Object[] values)
	{
		// Fails once configure has cleared lazyInitializer, so lazyInit works only once and only
		// on a schedule from the lazy constructor.
		if (lazyInitializer == null)
		{
			throw newError("Internal error! Please use schedule created with constructor without intervals");
		}
		lazyInitializer.apply(starts).apply(ends).accept(values);
	}

	/**
	 * Creates a schedule with all intervals given at once.
	 *
	 * @param calendarType
	 *            <ul>
	 *            <li>true value means calendar interpretation of schedule: periods
	 *            = calendar weeks or days
	 *            <li>false value means direct interpretation of schedule: period
	 *            = some amount of time units
	 *            </ul>
	 * @param firstDayOfWeek
	 *            set day to which first day of week is aligned
	 * @param period
	 *            cycle length in milliseconds, a multiple of timeUnitsScale
	 * @param timeUnitsScale
	 *            set (in milliseconds) time units of the schedule
	 * @param snapTo
	 *            origin the cycles are aligned to
	 * @param defaultValue
	 *            value that should be returned in places where schedule is not defined
	 * @param starts
	 *            interval starts
	 * @param ends
	 *            interval ends, may be null if only moments are given
	 * @param values
	 *            values of the intervals
	 * @param glueIntervals
	 *            decides what to do with boundaries dividing two equal values
	 * @param exceptionFlags
	 *            sets length of trailing fraction of params (starts,
	 *            ends, values) to be treated as exceptions
	 *            (must not exceed length of params)
	 */
	public Schedule(Utilities owner,
		boolean calendarType, int firstDayOfWeek,
		long period, long timeUnitsScale, Long snapTo,
		V defaultValue, long[] starts, long[] ends, Object[] values,
		boolean glueIntervals, boolean[] exceptionFlags, boolean singleThreadMode)
	{
		// Configures at once; builder stays null, so setters and initialize() throw afterwards.
		initCursors();
		this.owner = owner;
		this.calendarType = calendarType;
		this.period = period;
		configure(firstDayOfWeek, timeUnitsScale, snapTo,
			defaultValue, starts, ends, values, glueIntervals, exceptionFlags, singleThreadMode);
	}

	/**
	 * Turns the builder's collected state into the configured schedule. Clearing builder
	 * afterwards makes any later setter or initialize call throw ALREADY_INITIALIZED.
	 */
	public void initialize()
	{
		checkBuilding();

		// The builder counts the period in units, while the outer field is in milliseconds.
		// Example: period 2 with daily units of 86,400,000 gives 172,800,000. It must be set
		// before configure, which passes this.period on.
		this.period = this.builder.period * this.builder.timeUnitScale;
		configure(this.builder.firstDayOfWeek,
			this.builder.timeUnitScale, this.builder.snapTo, this.builder.defaultValue,
			this.builder.getStarts(), this.builder.getEnds(), this.builder.getValues(),
			this.builder.glueIntervals,
			this.builder.getExceptionFlags(), this.builder.singleThreadMode);
		this.builder = null;
	}

	private void configure(int firstDayOfWeek, long timeUnitsScale, Long snapTo,
		V defaultValue, long[] starts, long[] ends, Object[] values,
		boolean glueIntervals, boolean[] exceptionFlags, boolean singleThreadMode)
	{
		// A chosen first day of week applies only to calendar weeks; otherwise the setting of a
		// default calendar in the same time zone is used. It is set before configurePeriod because
		// newCalendar reads it.
		if (this.calendarType && timeUnitsScale == 604800000L)
		{
			this.firstDayOfWeek = firstDayOfWeek;
		}
		else
		{
			this.firstDayOfWeek = Calendar.getInstance(CalendarDefaults.TIME_ZONE)
				.getFirstDayOfWeek();
		}
		configurePeriod(this.calendarType, this.period, timeUnitsScale,
			snapTo, defaultValue, starts, ends, values, glueIntervals,
			exceptionFlags);

		this.singleThread = singleThreadMode;

		// the lazy initializer is no longer needed
		lazyInitializer = null;
	}

	public void setOwner(Utilities owner)
	{
		checkBuilding();
		this.owner = owner;
	}

	public void setCalendarType(boolean calendarType)
	{
		checkBuilding();
		this.calendarType = calendarType;
	}

	public void setFirstDayOfWeek(int firstDayOfWeek)
	{
		checkBuilding();
		builder.firstDayOfWeek = firstDayOfWeek;
	}

	public void setTimeUnits(long timeUnitsScale)
	{
		checkBuilding();
		builder.timeUnitScale = timeUnitsScale;
	}

	public void setPeriod(int period)
	{
		checkBuilding();
		builder.period = period;
	}

	public void setSnapTo(long snapTo)
	{
		checkBuilding();
		builder.snapTo = snapTo;
	}

	public void setSnapTo(int year, int month, int day, int hour, int minute, int second)
	{
		checkBuilding();
		// Month is 1-based here and converted to the 0-based Calendar month.
		long date = Utilities.toDateInMillis(year, month - 1, day, hour, minute, second);
		builder.snapTo = date;
	}

	public void setDefaultValue(V defaultValue)
	{
		checkBuilding();
		builder.defaultValue = defaultValue;
	}

	public void setGlueIntervals(boolean glue)
	{
		checkBuilding();
		builder.glueIntervals = glue;
	}

	public void setSingleThreadMode(boolean singleThreadMode)
	{
		checkBuilding();
		builder.singleThreadMode = singleThreadMode;
	}

	public void addInterval(long startMillis, long endMillis, V value)
	{
		checkBuilding();
		builder.addRange(startMillis, endMillis, value);
	}

	/**
	 * Week and day of week are 1-based as checked, and toMillis turns them into a millisecond
	 * offset in the cycle, which normalize adapts later. Example: week 2, day 3, 08:30:00 gives
	 * 604,800,000 + 172,800,000 + 28,800,000 + 1,800,000 = 808,200,000.
	 */
	public void addInterval(int startWeek, int startDay, int startHour, int startMinute, int startSecond,
		int endWeek, int endDay, int endHour, int endMinute, int endSecond, V value)
	{
		checkBuilding();
		checkMin(startWeek, "startWeek", 0);
		checkRange(startDay, "startDayOfWeek", Calendar.SUNDAY, Calendar.SATURDAY);
		checkRange(startHour, "startHour", 0, 23);
		checkRange(startMinute, "startMinute", 0, 59);
		checkRange(startSecond, "startSecond", 0, 59);
		checkMin(endWeek, "endWeek", 0);
		checkRange(endDay, "endDayOfWeek", Calendar.SUNDAY, Calendar.SATURDAY);
		checkRange(endHour, "endHour", 0, 23);
		checkRange(endMinute, "endMinute", 0, 59);
		checkRange(endSecond, "endSecond", 0, 59);
		checkNotNull(value, "value");

		long startDate = toMillis(startWeek, startDay, startHour, startMinute, startSecond);
		long endDate = toMillis(endWeek, endDay, endHour, endMinute, endSecond);
		builder.addRange(startDate, endDate, value);
	}

	/**
	 * Day 0 and day 1 both give offset 0, since toMillis ignores zero fields and counts days from
	 * 1.
	 */
	public void addInterval(int startDay, int startHour, int startMinute, int startSecond,
		int endDay, int endHour, int endMinute, int endSecond, V value)
	{
		checkBuilding();
		checkMin(startDay, "startDay", 0);
		checkRange(startHour, "startHour", 0, 23);
		checkRange(startMinute, "startMinute", 0, 59);
		checkRange(startSecond, "startSecond", 0, 59);
		checkMin(endDay, "endDay", 0);
		checkRange(endHour, "endHour", 0, 23);
		checkRange(endMinute, "endMinute", 0, 59);
		checkRange(endSecond, "endSecond", 0, 59);
		checkNotNull(value, "value");

		long startDate = toMillis(0, startDay, startHour, startMinute, startSecond);
		long endDate = toMillis(0, endDay, endHour, endMinute, endSecond);
		builder.addRange(startDate, endDate, value);
	}

	/**
	 * Hour is checked only against a minimum, so hours above 23 add whole days to the offset.
	 */
	public void addInterval(int startHour, int startMinute, int startSecond,
		int endHour, int endMinute, int endSecond, V value)
	{
		checkBuilding();
		checkMin(startHour, "startHour", 0);
		checkRange(startMinute, "startMinute", 0, 59);
		checkRange(startSecond, "startSecond", 0, 59);
		checkMin(endHour, "endHour", 0);
		checkRange(endMinute, "endMinute", 0, 59);
		checkRange(endSecond, "endSecond", 0, 59);
		checkNotNull(value, "value");

		long startDate = toMillis(0, 0, startHour, startMinute, startSecond);
		long endDate = toMillis(0, 0, endHour, endMinute, endSecond);
		builder.addRange(startDate, endDate, value);
	}

	/**
	 * weekDays holds Calendar day-of-week constants, and each one yields its own entry through
	 * addWeekDays; an empty array adds nothing.
	 */
	public void addInterval(int startHour, int startMinute, int startSecond,
		int endHour, int endMinute, int endSecond, V value, int[] weekDays)
	{
		checkBuilding();
		checkMin(startHour, "startHour", 0);
		checkRange(startMinute, "startMinute", 0, 59);
		checkRange(startSecond, "startSecond", 0, 59);
		checkMin(endHour, "endHour", 0);
		checkRange(endMinute, "endMinute", 0, 59);
		checkRange(endSecond, "endSecond", 0, 59);
		checkNotNull(value, "value");
		checkNotNull(weekDays, "weekDays");

		long startDate = toMillis(0, 0, startHour, startMinute, startSecond);
		long endDate = toMillis(0, 0, endHour, endMinute, endSecond);
		builder.addWeekDays(startDate, endDate, value, weekDays);
	}

	/**
	 * A moment is a zero-length entry: the value changes at that point and holds until the next
	 * moment.
	 */
	public void addMoment(long time, V value)
	{
		checkBuilding();
		builder.addRange(time, time, value);
	}

	public void addMoment(int week, int day, int hour, int minute, int second, V value)
	{
		checkBuilding();
		checkMin(week, "week", 0);
		checkRange(day, "dayOfWeek", Calendar.SUNDAY, Calendar.SATURDAY);
		checkRange(hour, "hour", 0, 23);
		checkRange(minute, "minute", 0, 59);
		checkRange(second, "second", 0, 59);
		checkNotNull(value, "value");

		long startDate = toMillis(week, day, hour, minute, second);
		builder.addRange(startDate, startDate, value);
	}

	public void addMoment(int day, int hour, int minute, int second, V value)
	{
		checkBuilding();
		checkMin(day, "day", 0);
		checkRange(hour, "hour", 0, 23);
		checkRange(minute, "minute", 0, 59);
		checkRange(second, "second", 0, 59);
		checkNotNull(value, "value");

		long startDate = toMillis(0, day, hour, minute, second);
		builder.addRange(startDate, startDate, value);
	}

	public void addMoment(int hour, int minute, int second, V value)
	{
		checkBuilding();
		checkMin(hour, "hour", 0);
		checkRange(minute, "minute", 0, 59);
		checkRange(second, "second", 0, 59);
		checkNotNull(value, "value");

		long startDate = toMillis(0, 0, hour, minute, second);
		builder.addRange(startDate, startDate, value);
	}

	public void addMoment(int hour, int minute, int second, V value, int[] weekDays)
	{
		checkBuilding();
		checkMin(hour, "hour", 0);
		checkRange(minute, "minute", 0, 59);
		checkRange(second, "second", 0, 59);
		checkNotNull(value, "value");
		checkNotNull(weekDays, "weekDays");

		long startDate = toMillis(0, 0, hour, minute, second);
		builder.addWeekDays(startDate, startDate, value, weekDays);
	}

	/**
	 * Stored as an absolute date range. override becomes the exception's flag, which
	 * buildExceptions uses to make it recur every year.
	 */
	public void addException(
		int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond,
		int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond,
		V value, boolean override)
	{
		checkBuilding();
		checkMin(startYear, "startYear", 0);
		checkRange(startMonth, "startMonth", Calendar.JANUARY + 1, Calendar.DECEMBER + 1);
		checkRange(startDay, "startDay", 0, 31);
		checkRange(startHour, "startHour", 0, 23);
		checkRange(startMinute, "startMinute", 0, 59);
		checkRange(startSecond, "startSecond", 0, 59);
		checkMin(endYear, "endYear", 0);
		checkRange(endMonth, "endMonth", Calendar.JANUARY + 1, Calendar.DECEMBER + 1);
		checkRange(endDay, "endDay", 0, 31);
		checkRange(endHour, "endHour", 0, 23);
		checkRange(endMinute, "endMinute", 0, 59);
		checkRange(endSecond, "endSecond", 0, 59);
		checkNotNull(value, "value");

		long start = Utilities.toDateInMillis(startYear, startMonth - 1, startDay, startHour, startMinute, startSecond);
		long end = Utilities.toDateInMillis(endYear, endMonth - 1, endDay, endHour, endMinute, endSecond);

		builder.addExceptionRange(start, end, value, override);
	}

	/**
	 * Bounds are inclusive. Failures go through newErrorArgs, so an owner, when set, builds the
	 * exception.
	 */
	private void checkRange(int value, String name, int from, int to)
	{
		if (value < from || value > to)
		{
			throw newErrorArgs(ErrorMessages.VALUE_OUT_OF_RANGE, name, from, to);
		}
	}

	private void checkMin(int value, String name, int from)
	{
		if (value < from)
		{
			throw newErrorArgs(ErrorMessages.VALUE_TOO_SMALL, name, from);
		}
	}

	private void checkNotNull(Object value, String name)
	{
		if (value == null)
		{
			throw newErrorArgs(ErrorMessages.VALUE_IS_NULL, name);
		}
	}

	final void checkNotBuilding()
	{
		if (builder != null)
		{
			newError(ErrorMessages.NOT_INITIALIZED);
		}
	}

	/**
	 * Guards the builder-phase API: it throws ALREADY_INITIALIZED once builder is null, which
	 * holds after initialize() and for both parameter constructors.
	 */
	final void checkBuilding()
	{
		if (builder == null)
		{
			throw newError(ErrorMessages.ALREADY_INITIALIZED);
		}
	}

	/**
	 * Builds, without throwing, the exception for a formatted message and prefers the owner's
	 * error() when an owner is set; callers throw the result.
	 */
	RuntimeException newErrorArgs(String message, Object... arg)
	{
		return owner != null
			? owner.error(message, arg)
			: ExceptionFactory.create(message, arg);
	}

	RuntimeException newError(String message)
	{
		return owner != null
			? owner.error(message)
			: ExceptionFactory.createPlain(message);
	}

	/**
	 * Each calendar uses the fixed time zone and the configured first day of week, so the week
	 * alignment in alignTime follows firstDayOfWeek.
	 */
	private Calendar newCalendar()
	{
		final Calendar instance = Calendar.getInstance(CalendarDefaults.TIME_ZONE);
		instance.setFirstDayOfWeek(this.firstDayOfWeek);
		return instance;
	}

	/**
	 * In single-thread mode one cursor is created on first use and then shared. Otherwise each
	 * thread gets its own from threadCursor, so concurrent queries do not share one cache.
	 */
	private Cursor cursor()
	{
		if (singleThread)
		{
			if (this.sharedCursor == null)
			{
				this.sharedCursor = new Cursor();
			}
			return this.sharedCursor;
		}
		else
		{
			return (Cursor) threadCursor.get();
		}
	}

	/**
	 * Sets up the cycle and builds the intervals.
	 */
	private void configurePeriod(boolean calendarType, final long period, final long timeUnits,
		final Long startOverride,
		V value, long[] starts, long[] ends, Object[] values,
		boolean glueIntervals, boolean[] exceptionFlags)
	{
		this.calendarType = calendarType;
		this.period = period;
		// Calendar mode accepts only week or day units; setFieldForPeriod throws for any other.
		if (calendarType)
		{
			setFieldForPeriod(timeUnits);
		}
		this.timeUnits = timeUnits;

		// The cycle must be a positive whole number of units. Example: period 1,209,600,000 with
		// weekly units gives stepCount 2, so each cycle spans two weeks.
		if (period > 0 && period % timeUnits == 0)
		{
			this.stepCount = (int) (period / timeUnits);
			this.startSource = new StartSource()
			{
				private static final long serialVersionUID = 106362467052859207L;

				@Override
				public long startTime()
				{
					// Computed on each call: from snapTo, or when that is null, from the engine's
					// date at model time 0 in calendar mode and 0 otherwise. The result is then
					// aligned by alignTime.
					Long rawStart = startOverride;
					if (rawStart == null)
					{
						rawStart = calendarType
							? engine().timeToDateInMillis(0.0)
							: 0L;
					}
					return alignTime(rawStart, calendarType, period, timeUnits);
				}
			};
			buildIntervals(value, starts, ends, values, glueIntervals, exceptionFlags);
		}
		else
		{
			throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.PERIOD_NOT_MULTIPLE,
				period, formatTime(period), timeUnits, unitName(timeUnits)));
		}
	}

	public long getTimeUnits()
	{
		return this.timeUnits;
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getTimeoutToNextValue()
	{
		// Model time left until the current value changes; positive infinity when it never
		// changes.
		return getTimeOfNextValue() - engine().time();
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getTimeoutToNextValue(double time)
	{
		return getTimeOfNextValue(time) - time;
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getTimeoutToNextValue(Date time)
	{
		// A null date gives NaN.
		return time == null
			? Double.NaN
			: getTimeOfNextValue(time) - engine().dateToTime(time);
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getTimeOfNextValue()
	{
		return getTimeOfNextValue(engine().time());
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getTimeOfNextValue(double time)
	{
		// Infinite or NaN model times give NaN instead of being converted to a date.
		return Double.isInfinite(time) || Double.isNaN(time)
			? Double.NaN
			: nextValueTime(engine().timeToDateInMillis(time));
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getTimeOfNextValue(Date time)
	{
		return time == null
			? Double.NaN
			: nextValueTime(time.getTime());
	}

	public Date getDateOfNextValue()
	{
		return getDateOfNextValue(engine().time());
	}

	public Date getDateOfNextValue(double time)
	{
		return Double.isInfinite(time) || Double.isNaN(time)
			? null
			: nextValueDate(engine().timeToDateInMillis(time));
	}

	public Date getDateOfNextValue(Date date)
	{
		return date == null
			? null
			: nextValueDate(date.getTime());
	}

	public V getNextValue()
	{
		return getNextValue(engine().time());
	}

	/**
	 * Infinite or NaN times give null; otherwise the result is the cursor's nextValue, which is
	 * null when the value never changes.
	 */
	public V getNextValue(double time)
	{
		return Double.isInfinite(time) || Double.isNaN(time)
			? null
			: nextValue(engine().timeToDateInMillis(time));
	}

	/**
	 * Converts from fromUnits to model time before the lookup.
	 */
	public V getNextValue(double time, TimeUnits fromUnits)
	{
		return getNextValue(toModelTime(time, fromUnits));
	}

	public V getNextValue(Date date)
	{
		return date == null
			? null
			: nextValue(date.getTime());
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getTimeOfValue()
	{
		return getTimeOfValue(engine().time());
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getTimeOfValue(double time)
	{
		// Model time at which the current value began; negative infinity when it has always held.
		return Double.isInfinite(time) || Double.isNaN(time)
			? Double.NaN
			: valueStartTime(engine().timeToDateInMillis(time));
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MTU)
	public double getTimeOfValue(Date time)
	{
		return time == null
			? Double.NaN
			: valueStartTime(time.getTime());
	}

	public Date getDateOfValue()
	{
		return getDateOfValue(engine().time());
	}

	public Date getDateOfValue(double time)
	{
		return Double.isInfinite(time) || Double.isNaN(time)
			? null
			: valueStartDate(engine().timeToDateInMillis(time));
	}

	public Date getDateOfValue(Date date)
	{
		return date == null
			? null
			: valueStartDate(date.getTime());
	}

	public V getValue()
	{
		return getValue(engine().time());
	}

	public V getValue(double time)
	{
		return Double.isInfinite(time) || Double.isNaN(time)
			? null
			: valueAt(engine().timeToDateInMillis(time));
	}

	public V getValue(double time, TimeUnits fromUnits)
	{
		return getValue(toModelTime(time, fromUnits));
	}

	public V getValue(Date time)
	{
		return time == null
			? null
			: valueAt(time.getTime());
	}

	/**
	 * Describes the value at the current model time: cycle length, current value with its start,
	 * and, when the value changes later, the next value with the time left and its date. It needs
	 * an owner, since every part queries the engine.
	 */
	@Override
	public String toString()
	{
		Date valueDate = getDateOfValue();
		Date nextValueDate = getDateOfNextValue();

		String value = SharedUtils.formatSafe(ErrorMessages.TO_STRING,
			stepCount,
			unitName(timeUnits),
			formatValue(getValue()),
			getTimeOfValue(),
			valueDate != null ? Utilities.formatDayOfWeek(Utilities.getDayOfWeek(valueDate), false) : "-",
			valueDate != null ? Utilities.format(valueDate) : "-",
			nextValueDate != null ? formatValue(getNextValue()) : "-");
		if (nextValueDate != null)
		{
			value += SharedUtils.formatSafe(ErrorMessages.TO_STRING_NEXT,
				getTimeoutToNextValue(),
				Utilities.formatDayOfWeek(Utilities.getDayOfWeek(nextValueDate), false),
				Utilities.format(nextValueDate));
		}
		return value;
	}

	/**
	 * Booleans use the message texts, and doubles and integers use Utilities formatting; anything
	 * else goes through String.valueOf.
	 */
	static String formatValue(Object value)
	{
		if (value instanceof Boolean)
		{
			return (boolean) value
				? ErrorMessages.TRUE_TEXT
				: ErrorMessages.FALSE_TEXT;
		}
		else if (value instanceof Double)
		{
			return Utilities.format((double) value);
		}
		else if (value instanceof Integer)
		{
			return Utilities.format((int) value);
		}
		return String.valueOf(value);
	}

	/**
	 * Picks the Calendar field that one unit adds: WEEK_OF_YEAR for week units and DATE for day
	 * units.
	 */
	private void setFieldForPeriod(long period)
	{
		if (period == 604800000L)
		{
			this.calendarField = Calendar.WEEK_OF_YEAR;
		}
		else if (period == 86400000L)
		{
			this.calendarField = Calendar.DATE;
		}
		else
		{
			throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.UNSUPPORTED_TIME_UNITS,
				period, unitName(period)));
		}
	}

	/**
	 * Aligns time to the start of its week or day (calendar type) or time unit.
	 *
	 * @param time
	 * @param calendarType
	 * @param period
	 * @param timeUnits
	 * @return aligned time in milliseconds
	 */
	private long alignTime(long time, boolean calendarType, long period, long timeUnits)
	{
		long result;

		// dropTime clears the time of day. For weeks, DAY_OF_WEEK then moves to firstDayOfWeek
		// inside the week, which the calendar defines with that same first day.
		if (calendarType)
		{
			Calendar reusableCalendar = newCalendar();
			reusableCalendar.setTimeInMillis(time);
			UtilitiesCommon.dropTime(reusableCalendar);
			if (timeUnits == 604800000L)
			{
				reusableCalendar.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
			}
			else if (timeUnits == 86400000L)
			{
				// the time of day is already dropped
			}
			else
			{
				throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.UNSUPPORTED_TIME_UNITS,
					this.timeUnits, unitName(this.timeUnits)));
			}
			result = reusableCalendar.getTimeInMillis();
		}
		else
		{
			// Rounds down to a multiple of timeUnits before the engine conversion. Example: 2,500
			// with units of 1,000 gives 2,000.
			final long start = time - time % timeUnits;
			result = engine().timeToDateInMillis(start);
		}
		return result;
	}

	/**
	 * The trailing exceptionCount entries of starts and values are exceptions, and the rest are
	 * regular entries. ends may be null, as long as starts, or as long as the exceptions alone, in
	 * which case it covers only them.
	 */
	private void buildIntervals(
		V value, long[] starts, long[] ends, Object[] values,
		boolean glueIntervals, boolean[] exceptionFlags)
	{
		final int exceptionCount = exceptionFlags != null ? exceptionFlags.length : 0;
		if (starts == null || values == null
			|| ends != null && ends.length != starts.length
			&& (exceptionCount == 0 || ends.length != exceptionCount)
			|| starts.length != values.length
			|| exceptionCount > starts.length)
		{
			throw new IllegalArgumentException(SharedUtils.formatSafe(ErrorMessages.INVALID_ARRAY_LENGTHS,
				starts != null ? starts.length : "<null>",
				ends != null ? ends.length : "<null>",
				values != null ? values.length : "<null>",
				exceptionFlags != null ? exceptionFlags.length : "<null>"));
		}

		final int intervalCount = starts.length - exceptionCount;
		// Ends for the regular entries make them ranges. Otherwise they are moments, or there are
		// none, and then the default value holds everywhere.
		if (ends != null && ends.length > exceptionCount)
		{
			buildWrapped(value, starts, ends, values, intervalCount, glueIntervals);
		}
		else
		{
			if (starts.length == exceptionCount)
			{
				// no regular intervals: the default value everywhere
				this.boundaries = null;
				this.values = new Object[]{value};
			}
			else
			{
				buildMoments(starts, values, intervalCount, glueIntervals);
			}
		}

		// Without exceptions the arrays are empty rather than null, so locate can read their
		// lengths.
		if (exceptionCount > 0)
		{
			buildExceptions(starts, ends, values, exceptionFlags);
		}
		else
		{
			this.plainCount = 0;
			this.starts = this.ends = new long[0];
			this.exceptionValues = new Object[0];
		}
	}

	/**
	 * Turns ranges into cycle boundaries. Each range is merged into a sorted list without
	 * overlaps. Then each range start becomes a boundary with its value, and each gap before the
	 * next range becomes a boundary with the default value.
	 */
	private void buildWrapped(V value, long[] starts, long[] ends, Object[] values,
		int intervalCount, boolean glueIntervals)
	{

		List<Interval> intervals = new ArrayList<>(intervalCount);
		long start;
		long end;
		boolean lastZeroOverlap = false;
		// With glueIntervals the replace flag is false, so overlapping ranges with equal values
		// are merged into one.
		final boolean mergeSame = !glueIntervals;
		for (int i = 0; i < intervalCount; i++)
		{
			start = starts[i];
			end = ends[i];

			// Offsets must lie inside one cycle: starts in [0, period) and ends in [0, period].
			if (start < 0 || end < 0)
			{
				throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.NEGATIVE_INTERVAL_BOUNDS,
					start, end));
			}
			if (start >= period || end > period)
			{
				throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.INTERVAL_OUTSIDE_PERIOD,
					start, formatTime(start), end, formatTime(end)));
			}
			// An end of 0 with a later start means the range runs to the end of the cycle.
			if (start != 0 && end == 0)
			{
				end = period;
			}

			// lastZeroOverlap records whether the most recent range touching the cycle ends was a
			// wrapped one; a later range starting at 0 or ending at period clears it.
			if (start == 0 || end == period)
			{
				lastZeroOverlap = false;
			}
			if (end < start)
			{
				// wraps past the end of the cycle: add the head part at the cycle start
				insertInterval(intervals,
					new Interval((long) 0, end, values[i]), mergeSame);
				end = period;
				lastZeroOverlap = true;
			}
			insertInterval(intervals, new Interval(start, end, values[i]), mergeSame);
		}

		// Example: period 100, default D and one range from 80 to 20 with value A is stored as {0
		// to 20 A, 80 to 100 A}. The loop gives boundaries {0, 20, 80} with values {A, D, A}, and
		// dropping the first boundary leaves {20, 80} with {D, A}, so A runs on from 80 into the
		// next cycle.
		List<Long> plainStarts = new ArrayList<>();
		List<Object> plainValues = new ArrayList<>();
		Interval trail;
		for (int i = 0; i < intervals.size(); i++)
		{
			trail = intervals.get(i);

			if (trail.start != trail.end)
			{
				plainStarts.add(trail.start);
				plainValues.add(trail.value);
			}

			long rollOut;
			if (i + 1 < intervals.size())
			{
				rollOut = intervals.get(i + 1).start;
			}
			else
			{
				// The last range is followed by the first one of the next cycle.
				rollOut = intervals.get(0).start + this.period;
			}
			if (trail.end != rollOut)
			{
				// gap up to the next interval gets the default value
				plainStarts.add(trail.end);
				plainValues.add(value);
			}
		}
		// After a wrapped range, the boundary at 0 only repeats the value already running from the
		// previous cycle, so it is dropped.
		if (lastZeroOverlap)
		{
			plainStarts.remove(0);
			plainValues.remove(0);
		}
		else
		{
			// This occurs when the last range ends at period but the first does not start at 0, so
			// a default gap begins at the cycle end.
			if (!plainStarts.isEmpty()
				&& plainStarts.get(plainStarts.size() - 1) == this.period)
			{
				// a boundary at the cycle end moves to the cycle start
				plainStarts.add(0, plainStarts.remove(plainStarts.size() - 1) - this.period);
				plainValues.add(0, plainValues.remove(plainStarts.size() - 1));
			}
		}

		boundaries = new long[plainStarts .size()];
		for (int i = 0; i < boundaries.length; i++)
		{
			boundaries[i] = plainStarts .get(i);
		}
		this.values = plainValues.toArray();
	}

	/**
	 * Renders a cycle offset for messages: in calendar mode as optional weeks, then days and hh:mm
	 * with seconds dropped; otherwise as a count of units. Example: 90,000,000 ms with daily units
	 * is 1,500 minutes, shown as 1 day and 01:00.
	 */
	private String formatTime(long millis)
	{
		if (calendarType)
		{
			long tmp=  millis / 60000L;
			final int min = (int) (tmp % 60);
			tmp/= 60;
			final int hour = (int) (tmp % 24);
			tmp /= 24;
			final int day;
			if (timeUnits != 604800000L)
			{
				day = (int) tmp;
			}
			else
			{
				day = (int) (tmp % 7);
				tmp /= 7;
			}

			StringBuilder result = new StringBuilder();
			if (timeUnits == 604800000L)
			{
				result.append((int) tmp).append(ErrorMessages.WEEK_SUFFIX);
			}
			result.append(day).append(ErrorMessages.DAY_SUFFIX);
			if (hour < 10)
			{
				result.append('0');
			}
			result.append(hour).append(':');
			if (min < 10)
			{
				result.append('0');
			}
			result.append(min);
			return result.toString();
		}
		return new StringBuilder()
			.append(millis / timeUnits)
			.append(" ")
			.append(unitName(timeUnits))
			.toString();
	}

	/**
	 * Only exact unit lengths get a name; any other length gets the generic one.
	 */
	private static String unitName(long timeUnits)
	{
		if (timeUnits == 3600000L)
		{
			return ErrorMessages.UNITS_HOURS;
		}
		if (timeUnits == 86400000L)
		{
			return ErrorMessages.UNITS_DAYS;
		}
		if (timeUnits == 60000L)
		{
			return ErrorMessages.UNITS_MINUTES;
		}
		if (timeUnits == 604800000L)
		{
			return ErrorMessages.UNITS_WEEKS;
		}
		if (timeUnits == 2592000000L)
		{
			return ErrorMessages.UNITS_MONTHS;
		}
		if (timeUnits == 31536000000L)
		{
			return ErrorMessages.UNITS_YEARS;
		}
		if (timeUnits == 1000)
		{
			return ErrorMessages.UNITS_SECONDS;
		}
		if (timeUnits == 1)
		{
			return ErrorMessages.UNITS_MILLISECONDS;
		}
		return ErrorMessages.UNITS_OTHER;
	}

	/**
	 * Each moment's offset becomes a boundary whose value holds until the next moment. The caller
	 * ensures at least one regular entry, so the list is not empty when its last element is read.
	 */
	private void buildMoments(long[] starts, Object[] values, int intervalCount, boolean glueIntervals)
	{

		List<Interval> intervals = new ArrayList<>(intervalCount);
		for (int i = 0; i < intervalCount; i++)
		{
			long start = starts[i];
			if (start < 0)
			{
				throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.NEGATIVE_MOMENT, start));
			}
			// Reduced into one cycle, so a moment one period later falls on the same offset.
			start %= period;
			intervals.add(new Interval(start, 0, values[i]));
		}

		Interval trail;
		Collections.sort(intervals);
		// drop moments at the same position, and repeated values when glueing
		trail = intervals.get(intervals.size() - 1);
		// Starting from the last moment makes the first one compare with it across the cycle end.
		// Example: moments 10 A, 50 A and 70 B with glueIntervals: trail starts at 70 B, 10 A is
		// kept, 50 A repeats A and is removed, and 70 B is kept, giving boundaries {10, 70}.
		for (Iterator<Interval> it = intervals.iterator(); it.hasNext(); )
		{
			Interval interval = it.next();
			if (interval != trail && (interval.start == trail.start
				|| glueIntervals && Objects.equals(interval.value, trail.value)))
			{
				it.remove();
			}
			else
			{
				trail = interval;
			}
		}

		this.boundaries = new long[intervals.size()];
		this.values = new Object[this.boundaries.length];
		for (int i = 0; i < this.boundaries.length; i++)
		{
			trail = intervals.get(i);
			this.boundaries[i] = trail.start;
			this.values[i] = trail.value;
		}
	}

	/**
	 * Splits exceptions into dated ones with their real dates and yearly ones moved into baseYear.
	 * Each list is kept sorted and free of overlaps, with later entries replacing earlier ones
	 * where they overlap. The result holds the dated entries first, counted by plainCount, then
	 * the yearly ones.
	 */
	private void buildExceptions(long[] starts, long[] ends, Object[] values, boolean[] exceptionFlags)
	{
		final Calendar calendar = newCalendar();

		final int plainOffset = starts.length - exceptionFlags.length;
		final int intervalCount = exceptionFlags.length;

		final List<Interval> exIntervals = new ArrayList<>(intervalCount);
		final List<Interval> intervals = new ArrayList<>(intervalCount);
		final Set<Integer> exYears = new HashSet<>();

		carryOver = false;
		// j indexes ends: when ends covers all entries it runs with i, otherwise ends holds only
		// the exceptions and j starts at 0.
		for (int i = plainOffset, j = (ends.length > exceptionFlags.length ? plainOffset : 0),
			k = 0; i < starts.length; i++, j++, k++)
		{
			final long exceptionStart = starts[i];
			final long exceptionEnd = ends[j];
			if (exceptionStart > exceptionEnd)
			{
				throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.EXCEPTION_START_AFTER_END,
					Utilities.format(new Date(exceptionStart)),
					Utilities.format(new Date(exceptionEnd))));
			}
			if (exceptionFlags[k])
			{
				// recurring every year: moved into the base year
				final int endYearShift = baseYear - getYearOf(calendar, exceptionStart);
				final long exStart = setYearOf(calendar, exceptionStart, baseYear);
				// The end is shifted by the same number of years as the start, so a range spanning
				// a year end keeps its length.
				long exEnd = setYearOf(calendar, exceptionEnd, getYearOf(calendar, exceptionEnd) + endYearShift);

				if (exStart == baseYearStart || exEnd == nextYearStart) {
					carryOver = false;
				}

				boolean extendInterval = false;
				// A range running past the base year is cut at nextYearStart, and the part after
				// that is stored again from baseYearStart. That part is capped at the start's date
				// one year on, so the two parts do not overlap.
				if (exEnd > nextYearStart)
				{
					if (exStart != baseYearStart)
					{
						// the part running into the next year is also added at the start of the base year
						carryOver = true;
						final long remoteExPoint = Math.min(exEnd, setYearOf(calendar, exStart, baseYear + 1));
						final long defaultEx = setYearOf(calendar, remoteExPoint, baseYear);
						insertInterval(exIntervals, new Interval(baseYearStart, defaultEx, values[i]), true);
						// Dated exceptions already collected for a year yield to the yearly one in
						// that year, so its range is cut out of them; dated exceptions added later
						// are not cut.
						for (int year : exYears)
						{
							removeRange(intervals, new Interval(setYearOf(calendar, baseYearStart, year),
								setYearOf(calendar, defaultEx, year), null));
						}
					}
					exEnd = nextYearStart;
					extendInterval = true;
				}
				else if (exEnd == nextYearStart)
				{
					extendInterval = true;
				}

				insertInterval(exIntervals, new Interval(exStart, exEnd, values[i]), true);
				for (int year : exYears)
				{
					removeRange(intervals, new Interval(setYearOf(calendar, exStart, year),
						setYearOf(calendar, exEnd, year + (extendInterval ? 1 : 0)), null));
				}
			}
			else
			{
				// bound to its dates: remember the years it covers
				int year = getYearOf(calendar, exceptionStart);
				int lastYear = getYearOf(calendar, exceptionEnd);
				while (year <= lastYear)
				{
					exYears.add(year);
					year++;
				}

				insertInterval(intervals, new Interval(exceptionStart, exceptionEnd, values[i]), true);
			}
		}

		// Dated entries come first, so locate searches [0, plainCount) for them and the rest for
		// yearly ones.
		this.plainCount = intervals.size();

		this.starts = new long[plainCount + exIntervals.size()];
		this.ends = new long[this.starts.length];
		this.exceptionValues = new Object[this.starts.length];

		int index = 0;
		for (Interval interval : intervals)
		{
			this.starts[index] = interval.start;
			this.ends[index] = interval.end;
			this.exceptionValues[index] = interval.value;
			index++;
		}
		for (Interval interval : exIntervals)
		{
			this.starts[index] = interval.start;
			this.ends[index] = interval.end;
			this.exceptionValues[index] = interval.value;
			index++;
		}
	}

	/**
	 * Overwrites the passed calendar and keeps its month, day and time of day while changing the
	 * year.
	 */
	private static long setYearOf(Calendar calendar, long date, int year)
	{
		calendar.setTimeInMillis(date);
		calendar.set(Calendar.YEAR, year);
		return calendar.getTimeInMillis();
	}

	/**
	 * Also moves the passed calendar to date.
	 */
	private static int getYearOf(Calendar calendar, long date)
	{
		calendar.setTimeInMillis(date);
		return calendar.get(Calendar.YEAR);
	}

	private void insertInterval(List<Interval> intervals, Interval interval, boolean replace)
	{
		// inserts into a sorted list of non-overlapping intervals, cutting the ones it overlaps;
		// unless replace is set, overlapping intervals with the same value are merged

		int index = Collections.binarySearch(intervals, interval);
		// Exact start match: a zero-length new interval is dropped. Otherwise intervals ending no
		// later than the new end are removed, and the first one reaching past it is cut to start
		// at the new end. In merge mode with an equal value, that interval is kept instead and
		// covers the new one.
		if (index >= 0)
		{
			if (interval.isEmpty())
			{
				return;
			}

			// same interval start
			while (index < intervals.size())
			{
				Interval other = intervals.get(index);
				if (interval.end < other.end)
				{
					if (replace || !Objects.equals(interval.value, other.value))
					{
						intervals.set(index, new Interval(interval.end, other.end, other.value));
						intervals.add(index, interval);
					}
					return;
				}
				else
				{
					// fully covered by the new interval
					intervals.remove(index);
				}
			}
			intervals.add(interval);
			return;
		}
		// Insertion point: the first interval starting after the new one.
		index = -index - 1;

		// Example with replace: the list {0 to 50 A} and a new 20 to 30 B cut the previous
		// interval into 0 to 20 A and 30 to 50 A. The loop then inserts B before the tail, giving
		// {0 to 20 A, 20 to 30 B, 30 to 50 A}.
		if (index > 0)
		{
			Interval previous = intervals.get(index - 1);
			if (previous.end > interval.start)
			{
				// the previous interval overlaps the new one
				if (!replace && Objects.equals(interval.value, previous.value))
				{
					if (!interval.isEmpty())
					{
						// merge with the previous interval
						intervals.remove(--index);
						interval = new Interval(
							previous.start, Math.max(previous.end, interval.end), interval.value);
					}
				}
				else
				{
					mergeWithPrevious(intervals, interval, index, previous);
				}
			}
		}

		// Later intervals are removed while covered. The first one reaching past the new end is
		// cut or, with an equal value in merge mode, absorbed into the new one.
		while (index < intervals.size())
		{
			Interval other = intervals.get(index);
			if (interval.end <= other.start)
			{
				// A zero-length interval at the next interval's start adds no boundary, so it is
				// dropped.
				if (interval.end < other.start || !interval.isEmpty())
				{
					intervals.add(index, interval);
				}
				return;
			}

			if (interval.end < other.end)
			{
				if (replace || !Objects.equals(interval.value, other.value))
				{
					intervals.set(index, new Interval(interval.end, other.end, other.value));
					intervals.add(index, interval);
				}
				else
				{
					// same value: extend the new interval over the other one
					intervals.set(index, new Interval(interval.start, other.end, interval.value));
				}
				return;
			}

			// fully covered by the new interval
			intervals.remove(index);
		}

		intervals.add(interval);
	}

	/**
	 * Truncates previous at the new interval's start and, if previous reached past the new end,
	 * re-adds its tail at index. The new interval itself is not added here.
	 */
	private static void mergeWithPrevious(List<Interval> intervals, Interval interval, int index, Interval previous)
	{
		intervals.set(index - 1, new Interval(previous.start, interval.start, previous.value));
		if (interval.end < previous.end)
		{
			intervals.add(index, new Interval(interval.end, previous.end, previous.value));
		}
	}

	/**
	 * Cuts a range out of a sorted list: the interval before it is split around it, intervals
	 * inside it are removed, and the first one reaching past its end is shortened to start there.
	 * The passed interval's value is not used.
	 */
	private void removeRange(List<Interval> intervals, Interval interval)
	{
		int index = Collections.binarySearch(intervals, interval);
		if (index < 0)
		{
			index = -index - 1;
		}

		if (index > 0)
		{
			Interval previous = intervals.get(index - 1);
			if (previous.end > interval.start)
			{
				// cut the range out of the previous interval
				mergeWithPrevious(intervals, interval, index, previous);
			}
		}

		// A zero-length range only splits the interval around it.
		if (interval.isEmpty())
		{
			return;
		}

		while (index < intervals.size())
		{
			Interval next = intervals.get(index);
			if (next.end <= interval.end)
			{
				intervals.remove(index);
				continue;
			}
			if (next.start < interval.end)
			{
				// has intersection
				intervals.set(index, new Interval(interval.end, next.end, next.value));
			}
			break;
		}
	}

	/**
	 * Needs owner to be set by a constructor, setOwner or restoreOwner.
	 */
	private Engine engine()
	{
		return owner.getEngine();
	}

	/**
	 * Total offset from UTC at the calendar's current instant, standard plus daylight part, in
	 * milliseconds.
	 */
	private static int getUtcOffset(Calendar calendar)
	{
		return calendar.get(Calendar.ZONE_OFFSET) +
			calendar.get(Calendar.DST_OFFSET);
	}

	/**
	 * Moves the calendar forward by whole local days up to time and returns their number; the
	 * calendar ends at or before time. Example: 3.5 days ahead gives a first guess of 3 and a
	 * remainder of 12 hours, which is accepted.
	 */
	private static int advanceDaysTo(Calendar calendar, long time)
	{
		// rough estimate, corrected below if the offset changed in between
		int dayShift = (int) Math.floor((time - calendar.getTimeInMillis()) / 8.64E07);
		calendar.add(Calendar.DATE, dayShift);
		long remainder = time - calendar.getTimeInMillis();
		// A remainder in [0, 79,200,000) ms is accepted; otherwise the calendar is stepped one day
		// at a time until it is at or just before time.
		if (remainder >= 0 && remainder < 79200000L)
		{
			return dayShift;
		}
		else
		{
			while (calendar.getTimeInMillis() < time)
			{
				calendar.add(Calendar.DATE, 1);
				dayShift++;
			}
			while (calendar.getTimeInMillis() > time)
			{
				calendar.add(Calendar.DATE, -1);
				dayShift--;
			}
			return dayShift;
		}
	}

	/**
	 * Each query seeks the cursor first, which reuses the cached interval when time lies inside
	 * it.
	 */
	private long nextValueMillis(long dateInMillis)
	{
		final Cursor cur = cursor();
		cur.seek(dateInMillis);
		return cur.intervalEnd;
	}

	private Date nextValueDate(long dateInMillis)
	{
		final long time = nextValueMillis(dateInMillis);
		// Long.MAX_VALUE marks an interval without end; it becomes null here and positive infinity
		// in nextValueTime.
		return time != Long.MAX_VALUE ? new Date(time) : null;
	}

	private double nextValueTime(long dateInMillis)
	{
		final long time = nextValueMillis(dateInMillis);
		return time != Long.MAX_VALUE
			? engine().millisToTime(time)
			: Double.POSITIVE_INFINITY;
	}

	private V nextValue(long dateInMillis)
	{
		final Cursor cur = cursor();
		cur.seek(dateInMillis);
		return cur.nextValue;
	}

	private long valueStartMillis(long dateInMillis)
	{
		final Cursor cur = cursor();
		cur.seek(dateInMillis);
		return cur.intervalStart;
	}


	private Date valueStartDate(long dateInMillis)
	{
		final long time = valueStartMillis(dateInMillis);
		// Long.MIN_VALUE marks an interval without start; it becomes null here and negative
		// infinity in valueStartTime.
		return time != Long.MIN_VALUE ? new Date(time) : null;
	}

	private double valueStartTime(long dateInMillis)
	{
		final long time = valueStartMillis(dateInMillis);
		return time != Long.MIN_VALUE ? engine().millisToTime(time) : Double.NEGATIVE_INFINITY;
	}

	private V valueAt(long dateInMillis)
	{
		final Cursor cur = cursor();
		cur.seek(dateInMillis);
		return cur.currentValue;
	}

	/**
	 * Moves the calendar back to the minute at which its current UTC offset began. It steps back
	 * by whole hours until the offset differs, forward one hour, then does the same with minutes.
	 * Seconds and milliseconds are cleared first.
	 */
	private static void alignToOffsetStart(Calendar reusableCalendar)
	{
		int referenceOffset = getUtcOffset(reusableCalendar);

		reusableCalendar.set(Calendar.SECOND, 0);
		reusableCalendar.set(Calendar.MILLISECOND, 0);

		do
		{
			reusableCalendar.add(Calendar.HOUR_OF_DAY, -1);
		}
		while (getUtcOffset(reusableCalendar) == referenceOffset);
		reusableCalendar.add(Calendar.HOUR_OF_DAY, 1);

		do
		{
			reusableCalendar.add(Calendar.MINUTE, -1);
		}
		while (getUtcOffset(reusableCalendar) == referenceOffset);
		reusableCalendar.add(Calendar.MINUTE, 1);
	}

	/**
	 * Compares only the calendar's hour and minute with the time of day in the cycle offset,
	 * ignoring whole days. Example: 1 day 02:30 is 1,590 minutes, giving minute 30 and hour 26 %
	 * 24 = 2.
	 */
	private static boolean matchesTime(Calendar reusableCalendar, long time)
	{
		long mod = time / 60000L;
		int min = (int) (mod % 60);
		mod /= 60;
		int hour = (int) (mod % 24);
		return reusableCalendar.get(Calendar.HOUR_OF_DAY) == hour
			&& reusableCalendar.get(Calendar.MINUTE) == min;
	}

	/**
	 * Adds the offset's whole days to the calendar and returns the UTC offset at that point,
	 * before the time of day is written. The remainder then sets millisecond, second, minute and
	 * Calendar.HOUR. Example: 90,061,001 ms adds 1 day, then sets 1 ms, 1 s, 1 min and hour 1.
	 */
	private static int setTimeOfDay(Calendar reusableCalendar, long time)
	{
		reusableCalendar.add(Calendar.DATE, (int) (time / 86400000L));
		int offset = getUtcOffset(reusableCalendar);

		reusableCalendar.set(Calendar.MILLISECOND, (int) (time % 1000));
		long mod = time / 1000;
		reusableCalendar.set(Calendar.SECOND, (int) (mod % 60));
		mod /= 60;
		reusableCalendar.set(Calendar.MINUTE, (int) (mod % 60));
		reusableCalendar.set(Calendar.HOUR, (int) ((mod / 60) % 24));

		return offset;
	}

	/**
	 * Union of the cycle values, including a default used for gaps, and the exception values; both
	 * arrays exist only after configuration.
	 */
	@MireMexInternalAPI
	public Set<V> getDistinctValues_xjal()
	{
		Set<V> result = new HashSet<>();
		for (Object value1 : values)
		{
			result.add((V) value1);
		}
		for (Object exceptionValue : exceptionValues)
		{
			result.add((V) exceptionValue);
		}
		return result;
	}

	/**
	 * Any context that is not a Utilities is ignored.
	 */
	@Override
	@Deprecated
	@MireMexInternalCodegenAPI
	public void restoreOwner(Object context_xjal)
	{
		if (context_xjal instanceof Utilities)
		{
			this.owner = (Utilities) context_xjal;
		}
	}

	/**
	 * threadCursor is transient, so a fresh holder is made; owner stays null until restoreOwner.
	 */
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		initCursors();
	}

	/**
	 * Zero fields add nothing, and week and day count from 1, so week 1 and day 1 add no offset.
	 */
	private static long toMillis(int week, int day, int hour, int minute, int second)
	{
		long millis = 0;
		if (week != 0)
		{
			millis += (long) (week - 1) * 604800000L;
		}
		if (day != 0)
		{
			millis += (long) (day - 1) * 86400000L;
		}
		if (hour != 0)
		{
			millis += (long) hour * 3600000L;
		}
		if (minute != 0)
		{
			millis += (long) minute * 60000L;
		}
		if (second != 0)
		{
			millis += (long) second * 1000L;
		}
		return millis;
	}

	/**
	 * Infinite and NaN values pass through unchanged; all others are converted by the owner.
	 */
	protected double toModelTime(double value, TimeUnits units)
	{
		return Double.isInfinite(value) || Double.isNaN(value)
			? value
			: owner.toModelTime(value, units);
	}

	protected double toTimeUnits(double value, TimeUnits units)
	{
		return Double.isInfinite(value) || Double.isNaN(value)
			? value
			: owner.toTimeUnits(value, units);
	}

}
