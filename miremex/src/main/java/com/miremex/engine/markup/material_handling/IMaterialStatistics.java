package com.miremex.engine.markup.material_handling;

import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.IDowntime;

/**
 * The downtime side of a material handling element's library descriptor: its maintenance
 * downtime blocks, the maintenance they trigger, and the mean times between failures and to
 * repair.
 */
public interface IMaterialStatistics {

	IDowntime<?>[] getDowntimeBlocks();

	void setDowntimeBlocks(IDowntime<?>[] downtimeBlocks);

	void restartMaintenanceTriggers(IDowntime<?> downtime);

	void startMaintenanceManually(IDowntime<?> downtime);

	void stopMaintenanceManually(IDowntime<?> downtime);

	boolean isMaintenanceActive(IDowntime<?> downtime);

	double mttr();

	double mtbf();

	double mtbf(TimeUnits units);

	double mttr(TimeUnits units);

	double mttr(IDowntime<?> downtime);

	double mttr(IDowntime<?> downtime, TimeUnits units);

	double mtbf(IDowntime<?> downtime);

	double mtbf(IDowntime<?> downtime, TimeUnits units);

	Object getPMLProxy();
}
