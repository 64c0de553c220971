/*
 * Declares a markup element whose operation can be interrupted by downtime. It exposes its
 * downtime blocks and lets callers start, stop or restart maintenance for a chosen block, or fail
 * and repair the element. It also reports the failed state, utilization, and mttr and mtbf
 * statistics.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.IMaintenanceable;
import com.miremex.engine.TimeUnits;

public interface IMaintenanceableMarkup extends IMaintenanceable {

	IDowntime<?>[] getDowntimeBlocks();

	@MireMexInternalAPI
	Object getPMLProxy();

	@MireMexInternalAPI
	void restartMaintenanceTriggers(IDowntime<?> selected);

	@MireMexInternalAPI
	void startMaintenanceManually(IDowntime<?> selected);

	@MireMexInternalAPI
	void stopMaintenanceManually(IDowntime<?> selected);

	@MireMexInternalAPI
	boolean isMaintenanceActive(IDowntime<?> selected);

	@MireMexInternalAPI
	String getName();

	@MireMexInternalAPI
	RuntimeException error(String message);

	double mttr();

	double mtbf();

	double mtbf(TimeUnits outTimeUnits);

	double mttr(TimeUnits outTimeUnits);

	double mttr(IDowntime<?> selected);

	double mtbf(IDowntime<?> selected);

	/**
	 * The statistics overloads combine an optional downtime block with optional output time units.
	 */
	double mttr(IDowntime<?> selected, TimeUnits outTimeUnits);

	double mtbf(IDowntime<?> selected, TimeUnits outTimeUnits);

	void fail();

	void repair();

	boolean isFailed();

	void resetStats();

	double getUtilization();
}
