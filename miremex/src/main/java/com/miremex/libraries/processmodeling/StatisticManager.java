package com.miremex.libraries.processmodeling;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Time statistics of an object that passes through states (a resource unit, a conveyor, a
 * station): the time spent in each state, the busy and free time for the utilization, and the
 * mean time to repair and between failures over the failure states.
 *
 * @param <S> the states
 * @param <T> the task that brings the object into a state (a downtime task), may be null
 */
public class StatisticManager<S extends StatisticManager.SmartState, T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/** How the time of a state counts in the utilization. */
	public enum UsageState {
		BUSY, FREE;

		/** The usage of a downtime's usage setting: null for a time that is not counted. */
		public static UsageState fromDowntime(ResourceUsageState state) {
			switch (state) {
			case USAGE_BUSY:
				return BUSY;
			case USAGE_IDLE:
				return FREE;
			default:
				return null;
			}
		}
	}

	/** A state that knows whether it is a downtime or a failure and how it counts in the utilization. */
	public interface SmartState {
		boolean isDowntimeState();

		boolean isSuspendableState();

		boolean isFail();

		/** BUSY, FREE, or null when the time is not counted. */
		UsageState toUtilizationType();
	}

	/** A task that brings the object into a state and reports its own usage. */
	public interface SmartStateInfoProvider {
	}

	/** The object whose statistics are collected. */
	public interface StatisticController<S, T> {
		/** The current model time. */
		double time();
	}

	private final StatisticController<S, T> controller;
	/** Time spent in the states before the moment statistics started are not counted. */
	private final double statisticsStart;

	private S currentState;
	private T currentTask;
	private double stateEnterTime;
	/** The state suspended by a downtime, restored by {@link #resumeSuspendedState()}. */
	private S suspendedState;

	private final Map<S, Double> stateTime = new HashMap<>();
	/** How many times each state was entered. */
	private final Map<S, Integer> stateEntries = new HashMap<>();
	private double busyTime;
	private double freeTime;
	private double resetableBusyTime;
	private double resetableFreeTime;

	private int failures;
	private double repairTime;
	private double upTime;
	private double lastRepairEnd;
	private final Map<Object, double[]> failuresByDowntime = new HashMap<>();

	@SafeVarargs
	public StatisticManager(StatisticController<S, T> controller, double statisticsStart, S... initialStates) {
		this.controller = controller;
		this.statisticsStart = statisticsStart;
		this.currentState = initialStates.length > 0 ? initialStates[0] : null;
		this.stateEnterTime = now();
		this.lastRepairEnd = stateEnterTime;
	}

	private double now() {
		return Math.max(controller.time(), statisticsStart);
	}

	/** The object enters the state, for the given task (null when no task brings it). */
	public void registerStateEnter(S state, T task) {
		double t = now();
		double enteredAt = stateEnterTime;
		closeInterval(t);
		if (state != null)
			stateEntries.merge(state, 1, Integer::sum);
		if (currentState != null && currentState.isFail() && (state == null || !state.isFail())) {
			double repair = t - enteredAt;
			failures++;
			repairTime += repair;
			double[] d = failuresByDowntime.computeIfAbsent(keyOf(currentTask), k -> new double[3]);
			d[0]++;
			d[1] += repair;
			lastRepairEnd = t;
		}
		if (state != null && state.isFail() && (currentState == null || !currentState.isFail())) {
			double up = t - lastRepairEnd;
			upTime += up;
			failuresByDowntime.computeIfAbsent(keyOf(task), k -> new double[3])[2] += up;
		}
		if (state != null && state.isDowntimeState() && currentState != null && currentState.isSuspendableState()) {
			suspendedState = currentState;
		}
		currentState = state;
		currentTask = task;
		stateEnterTime = t;
	}

	/** Returns to the state a downtime suspended. */
	public void resumeSuspendedState() {
		if (suspendedState != null) {
			S s = suspendedState;
			suspendedState = null;
			registerStateEnter(s, null);
		}
	}

	private static Object keyOf(Object task) {
		return task instanceof ResourceUnitCustomTask ? ((ResourceUnitCustomTask) task).taskDescriptor() : task;
	}

	private void closeInterval(double t) {
		if (currentState == null) {
			return;
		}
		double dt = t - stateEnterTime;
		stateTime.merge(currentState, dt, Double::sum);
		UsageState u = currentState.toUtilizationType();
		if (u == UsageState.BUSY) {
			busyTime += dt;
			resetableBusyTime += dt;
		} else if (u == UsageState.FREE) {
			freeTime += dt;
			resetableFreeTime += dt;
		}
		stateEnterTime = t;
	}

	private double open(UsageState u) {
		return currentState != null && currentState.toUtilizationType() == u ? now() - stateEnterTime : 0;
	}

	public S currentState() {
		return currentState;
	}

	public S currentState(int index) {
		return currentState;
	}

	public boolean isActive(S state) {
		return currentState == state;
	}

	public UsageState currentUsageState() {
		return currentState != null ? currentState.toUtilizationType() : null;
	}

	public double getTotalStateTimeInModelUnits(S state) {
		double t = stateTime.getOrDefault(state, 0.0);
		return state == currentState ? t + now() - stateEnterTime : t;
	}

	/** The mean time of a stay in the state: its total time over the times it was entered; 0 if never. */
	public double getAverageStateTimeInModelUnits(S state) {
		int entries = stateEntries.getOrDefault(state, 0);
		return entries == 0 ? 0 : getTotalStateTimeInModelUnits(state) / entries;
	}

	/** Time in the usage since the last {@link #reset()}. */
	public double getResetableUsageTimeInModelUnits(UsageState usage) {
		if (usage == UsageState.BUSY) {
			return resetableBusyTime + open(UsageState.BUSY);
		}
		if (usage == UsageState.FREE) {
			return resetableFreeTime + open(UsageState.FREE);
		}
		return 0;
	}

	/** Busy time since the start, not cleared by {@link #reset()}: working time for downtime triggers. */
	public double getTotalBusyTimeForTriggerInModelUnits() {
		return busyTime + open(UsageState.BUSY);
	}

	/** Share of the busy time in the counted time since the last {@link #reset()}. */
	public double utilization() {
		double busy = getResetableUsageTimeInModelUnits(UsageState.BUSY);
		double total = busy + getResetableUsageTimeInModelUnits(UsageState.FREE);
		return total > 0 ? busy / total : 0;
	}

	/** Clears the utilization. */
	public void reset() {
		closeInterval(now());
		resetableBusyTime = 0;
		resetableFreeTime = 0;
	}

	public double getMTTRInModelUnits() {
		return failures > 0 ? repairTime / failures : 0;
	}

	public double getMTBFInModelUnits() {
		return failures > 0 ? upTime / failures : 0;
	}

	public double getMTTRInModelUnits(Downtime downtime) {
		double[] d = failuresByDowntime.get(downtime);
		return d != null && d[0] > 0 ? d[1] / d[0] : 0;
	}

	public double getMTBFInModelUnits(Downtime downtime) {
		double[] d = failuresByDowntime.get(downtime);
		return d != null && d[0] > 0 ? d[2] / d[0] : 0;
	}
}
