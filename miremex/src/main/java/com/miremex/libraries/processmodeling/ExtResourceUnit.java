package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.INode;

/**
 * Extension of an agent that is a unit of a {@link ResourcePool}: its tasks, its state and
 * statistics, and its home location.
 */
public interface ExtResourceUnit extends ExtEntity {

	ResourcePool resourcePool();

	ResourceType getResourceType();

	boolean isBusy();

	boolean isIdle();

	boolean isReserved();

	/** The agent that reserved the unit, or null. */
	Agent getReservedBy();

	/** The agent the unit serves, or null. */
	Agent getServicedEntity();

	ResourceUnitTask currentTask();

	ResourceTaskType currentTaskType();

	/** Gives the unit a task: it starts now, preempting the current one, or waits in the unit's queue. */
	void addTask(ResourceUnitTask task);

	/** Ends the task, or takes it out of the unit's queue. */
	void removeTask(ResourceUnitTask task);

	boolean isAttached();

	void setAttached(boolean attach);

	INode getHomeLocation();

	void setHomeLocation(INode node);

	void setHomePosition(double x, double y);

	void setHomePosition(double x, double y, double z);

	double getHomeX();

	double getHomeY();

	double getHomeZ();

	double getHomeRotation();

	double getUtilization();

	void resetStats();

	double timeInState(ResourceUsageState state);

	double timeInState(ResourceUsageState state, TimeUnits units);

	double totalDowntime();

	double totalDowntime(TimeUnits units);

	double totalRepairTime();

	double totalRepairTime(TimeUnits units);

	double totalMaintenanceTime();

	double totalMaintenanceTime(TimeUnits units);

	double totalBreaksTime();

	double totalBreaksTime(TimeUnits units);

	double totalCustomTasksTime();

	double totalCustomTasksTime(TimeUnits units);

	double mttr();

	double mttr(TimeUnits units);

	double mttr(Downtime failure);

	double mttr(Downtime failure, TimeUnits units);

	double mtbf();

	double mtbf(TimeUnits units);

	double mtbf(Downtime failure);

	double mtbf(Downtime failure, TimeUnits units);
}
