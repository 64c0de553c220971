package com.miremex.libraries.processmodeling;

/**
 * State of a resource unit for its statistics: idle, busy with an agent, or down for a task of a
 * {@link Downtime}.
 */
public enum UnitState implements StatisticManager.SmartState {
	IDLE, BUSY, DT_FAIL, DT_MAINTENANCE, DT_BREAK, DT_CUSTOM;

	@Override
	public boolean isDowntimeState() {
		return this != IDLE && this != BUSY;
	}

	@Override
	public boolean isSuspendableState() {
		return !isDowntimeState();
	}

	@Override
	public boolean isFail() {
		return this == DT_FAIL;
	}

	/** Downtime states count as neither busy nor free. */
	@Override
	public StatisticManager.UsageState toUtilizationType() {
		return this == BUSY ? StatisticManager.UsageState.BUSY
				: this == IDLE ? StatisticManager.UsageState.FREE : null;
	}

	/** The state of a unit performing the given task (null: idle). */
	static UnitState forTask(ResourceUnitTask task) {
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
