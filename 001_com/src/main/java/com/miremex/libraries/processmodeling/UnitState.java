package com.miremex.libraries.processmodeling;

/**
 * State of a resource unit for its statistics: idle, busy with an agent, or down for a task of a
 * {@link Downtime}.
 */
public enum UnitState {
	IDLE, BUSY, DT_FAIL, DT_MAINTENANCE, DT_BREAK, DT_CUSTOM;

	/** The state of a unit performing the given task (null: idle). */
	static UnitState a(ResourceUnitTask task) {
		if (task == null) {
			return IDLE;
		}
		switch (task.taskType()) {
		case TASK_REPAIR:
			return DT_FAIL;
		case TASK_MAINTENANCE:
			return DT_MAINTENANCE;
		case TASK_CUSTOM:
			return DT_CUSTOM;
		default:
			return BUSY;
		}
	}
}
