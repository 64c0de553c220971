package com.miremex.libraries.material_handling;

import com.miremex.engine.markup.JibCraneState;
import com.miremex.libraries.processmodeling.StatisticManager;

/**
 * States of a jib crane for its statistics. The crane is busy while it is in a cycle (moving,
 * loading or unloading), free while it waits or is out of a cycle, and down in the DT_ states.
 */
public enum JibCraneStates implements StatisticManager.SmartState {
	IDLE_WAITING,
	WAITING,
	OUT_OF_CYCLE,
	IN_CYCLE,
	MOVING_HOME,
	MOVING_LOADED,
	MOVING_UNLOADED,
	LOADING,
	UNLOADING,
	DT_FAILURE,
	DT_MAINTENANCE,
	DT_CUSTOM;

	@Override
	public boolean isDowntimeState() {
		return this == DT_FAILURE || this == DT_MAINTENANCE || this == DT_CUSTOM;
	}

	@Override
	public boolean isSuspendableState() {
		return !isDowntimeState();
	}

	@Override
	public boolean isFail() {
		return this == DT_FAILURE;
	}

	/** Downtime states count as neither busy nor free. */
	@Override
	public StatisticManager.UsageState toUtilizationType() {
		switch (this) {
			case IDLE_WAITING:
			case WAITING:
			case OUT_OF_CYCLE:
				return StatisticManager.UsageState.FREE;
			case DT_FAILURE:
			case DT_MAINTENANCE:
			case DT_CUSTOM:
				return null;
			default:
				return StatisticManager.UsageState.BUSY;
		}
	}

	/**
	 * The state the crane's descriptor reports: out of a cycle the crane is idle, in a cycle
	 * between its moves it waits.
	 */
	JibCraneState toJibCraneState() {
		switch (this) {
			case IDLE_WAITING:
			case OUT_OF_CYCLE:
				return JibCraneState.IDLE;
			case WAITING:
			case IN_CYCLE:
				return JibCraneState.WAITING;
			case MOVING_HOME:
				return JibCraneState.MOVING_HOME;
			case MOVING_LOADED:
				return JibCraneState.MOVING_LOADED;
			case MOVING_UNLOADED:
				return JibCraneState.MOVING_UNLOADED;
			case LOADING:
				return JibCraneState.LOADING;
			case UNLOADING:
				return JibCraneState.UNLOADING;
			case DT_FAILURE:
				return JibCraneState.FAILED;
			case DT_MAINTENANCE:
				return JibCraneState.MAINTENANCE;
			default:
				return JibCraneState.CUSTOM_DOWNTIME;
		}
	}

	/** 0 for the states of the crane's work, 1 for its downtimes. */
	Integer category() {
		return isDowntimeState() ? 1 : 0;
	}
}
