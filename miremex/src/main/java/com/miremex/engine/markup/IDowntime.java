package com.miremex.engine.markup;

import com.miremex.engine.IMaintenanceable;
import com.miremex.engine.Schedule;
import com.miremex.engine.TimeUnits;

/**
 * Interface for downtimes.
 */
public interface IDowntime<T> {

	/**
	 * Returns name of downtime.
	 *
	 * @return name of downtime.
	 */
	String getName();

	/**
	 * Priority of this downtime for the given maintained object.
	 */
	double priority(T maintenanceable);

	/**
	 * Defines whether this downtime may preempt other downtimes.
	 */
	boolean mayPreempt(T maintenanceable);

	/**
	 * Defines whether the first occurrence of this downtime is defined in a custom way,
	 * by {@link #totalTimeToFirstOccurrence(Object, TimeUnits)}.
	 */
	boolean customFirstOccurrence(T maintenanceable);

	/**
	 * Returns the delay to the first downtime occurrence.
	 *
	 * @param  units      time units
	 */
	double totalTimeToFirstOccurrence(T maintenanceable, TimeUnits units);

	/**
	 * Returns the delay to the next downtime occurrence.
	 *
	 * @param  units          time units
	 */
	double totalTimeToOccurrence(T maintenanceable, TimeUnits units);

	/**
	 * Defines whether the time to the next occurrence is counted from the end of the downtime task.
	 */
	boolean timeStartsAfterTaskEnd();

	/**
	 * Returns the working time to the first downtime occurrence.
	 *
	 * @param  units          time units
	 */
	double workingTimeToFirstOccurrence(T maintenanceable, TimeUnits units);

	/**
	 * Returns the working time to the next downtime occurrence.
	 *
	 * @param  units          time units
	 */
	double workingTimeToOccurrence(T maintenanceable, TimeUnits units);

	/**
	 * Returns the number of cycles up to the first occurrence of the downtime.
	 */
	int cyclesToFirstOccurrence(T maintenanceable);

	/**
	 * Returns the number of cycles up to the next occurrence of the downtime.
	 */
	int cyclesToOccurrence(T maintenanceable);

	/**
	 * Returns schedule controlling occurrence of downtimes.
	 */
	Schedule<Boolean> schedule(T maintenanceable);

	/**
	 * Duration of downtime, expressed in units specified as the second argument.
	 */
	double taskDuration(T maintenanceable, TimeUnits units);

	/**
	 * Checks if this downtime is active for the given maintained object.
	 */
	boolean isActive(IMaintenanceable maintenanceable);

	/**
	 * Restarts trigger mechanics.
	 */
	void restartTriggers(IMaintenanceable maintenanceable);

	/**
	 * Starts downtime task.
	 */
	void startTask(IMaintenanceable maintenanceable);

	/**
	 * Stops downtime task.
	 */
	void stopTask(IMaintenanceable maintenanceable);
}
