package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Schedule;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.TimeUnits;

import java.io.Serializable;

/**
 * Triggers of one {@link Downtime} on one resource unit: it counts the calendar time, the working
 * time and the usage cycles of the unit (or follows the downtime's schedule) and gives the unit a
 * {@link ResourceUnitCustomTask} when the downtime occurs.
 */
public class ResourceUnitTaskHandler implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The object that undergoes the downtimes: tells the time and when it becomes busy. */
	public interface IMaintenanceableProxy {
		double time();

		/** How the current state counts in the utilization. */
		StatisticManager.UsageState getUsageState();

		void addBusyListener(BusyStateListener listener);

		/** Called when the object becomes busy. */
		void becameBusyCallback();
	}

	/** Told once when the object becomes busy. */
	public interface BusyStateListener {
		void onBecameBusy();
	}

	private final IMaintenanceableProxy proxy;
	private final Object guest;
	private final DowntimeDescriptor<Object> descriptor;
	private final Agent queue;
	private final String label;

	/** Model time of the next occurrence by calendar time; infinity if none. */
	private double occurrenceTime = Double.POSITIVE_INFINITY;
	/** Busy time of the unit at which the downtime occurs by working time; infinity if none. */
	private double workingTimeTarget = Double.POSITIVE_INFINITY;
	/** Usage cycles left before the downtime occurs by cycles; {@link Integer#MAX_VALUE} if none. */
	private int cyclesLeft = Integer.MAX_VALUE;
	private boolean first = true;
	private DynamicEvent timer;
	private ResourceUnitCustomTask task;

	@SuppressWarnings("unchecked")
	public ResourceUnitTaskHandler(IMaintenanceableProxy proxy, Agent guest, DowntimeDescriptor<?> descriptor, Agent queue, String label) {
		this(proxy, (Object) guest, descriptor, queue, label);
	}

	/** The guest is what the downtime's code gets: a unit (an agent) or a markup element. */
	@SuppressWarnings("unchecked")
	protected ResourceUnitTaskHandler(IMaintenanceableProxy proxy, Object guest, DowntimeDescriptor<?> descriptor, Agent queue, String label) {
		this.proxy = proxy;
		this.guest = guest;
		this.descriptor = (DowntimeDescriptor<Object>) descriptor;
		this.queue = queue;
		this.label = label;
	}

	public DowntimeDescriptor<?> getDescriptor() {
		return descriptor;
	}

	/** Starts counting toward the next occurrence. */
	public void start() {
		if (descriptor.triggerType() == DowntimeDescriptor.TriggerType.TRIGGER_SCHEDULE) {
			Schedule<Boolean> s = descriptor.schedule(guest);
			if (s != null) {
				double now = proxy.time();
				occurrenceTime = Boolean.TRUE.equals(s.getValue(now)) ? now : nextOn(s, now);
			}
		} else {
			boolean custom = first && descriptor.customFirstOccurrence(guest);
			double total = custom ? descriptor.totalTimeToFirstOccurrence(guest, TimeUnits.SECOND)
					: descriptor.totalTimeToOccurrence(guest, TimeUnits.SECOND);
			double working = custom ? descriptor.workingTimeToFirstOccurrence(guest, TimeUnits.SECOND)
					: descriptor.workingTimeToOccurrence(guest, TimeUnits.SECOND);
			int cycles = custom ? descriptor.cyclesToFirstOccurrence(guest) : descriptor.cyclesToOccurrence(guest);
			occurrenceTime = total > 0 ? proxy.time() + queue.toModelTime(total, TimeUnits.SECOND) : Double.POSITIVE_INFINITY;
			workingTimeTarget = working > 0 ? busyTime() + queue.toModelTime(working, TimeUnits.SECOND) : Double.POSITIVE_INFINITY;
			cyclesLeft = cycles > 0 ? cycles : Integer.MAX_VALUE;
		}
		first = false;
		schedule();
	}

	private static double nextOn(Schedule<Boolean> s, double now) {
		double t = s.getTimeOfNextValue(now);
		while (t < Double.POSITIVE_INFINITY && !Boolean.TRUE.equals(s.getValue(t))) {
			t = s.getTimeOfNextValue(t);
		}
		return t;
	}

	/** Stops the counting; with cyclesAndSchedule the next start counts the first occurrence again. */
	public void resetTriggers(boolean cyclesAndSchedule) {
		cancelTimer();
		occurrenceTime = Double.POSITIVE_INFINITY;
		workingTimeTarget = Double.POSITIVE_INFINITY;
		if (cyclesAndSchedule) {
			cyclesLeft = Integer.MAX_VALUE;
			first = true;
		}
	}

	/**
	 * Makes the downtime occur now. When the handler already counted (hasTriggers), its triggers
	 * stop until the task ends.
	 */
	public void triggerTaskOccurrenceManually(boolean hasTriggers) {
		if (hasTriggers) {
			resetTriggers(false);
		}
		occur();
	}

	/** One usage cycle of the unit passed. */
	public void decrementCyclesCount() {
		if (cyclesLeft != Integer.MAX_VALUE && --cyclesLeft <= 0 && task == null) {
			occur();
		}
	}

	/** Time left to the occurrence by calendar time (or schedule). */
	double timeLeft() {
		return occurrenceTime - proxy.time();
	}

	/** Working time left to the occurrence. */
	double workingTimeLeft() {
		return workingTimeTarget - busyTime();
	}

	/** Usage cycles left to the occurrence. */
	int cyclesLeft() {
		return cyclesLeft;
	}

	/** Time left to the occurrence if the unit stays busy from now on. */
	double timeLeftIfBusy() {
		return Math.min(timeLeft(), workingTimeLeft());
	}

	/** Busy time of the unit so far, in model time. */
	protected double busyTime() {
		return ((Agent) guest).ext(BlockLookups.unitExtension).totalBusyTimeForTrigger();
	}

	protected boolean isBusy() {
		return ((Agent) guest).ext(BlockLookups.unitExtension).isBusy();
	}

	/** Counts again toward the occurrence from the present time and state. */
	protected void schedule() {
		cancelTimer();
		double dt = timeLeft();
		if (isBusy()) {
			dt = Math.min(dt, workingTimeLeft());
		}
		if (dt < Double.POSITIVE_INFINITY) {
			timer = new DynamicEvent(queue, Math.max(0, dt)) {
				private static final long serialVersionUID = 1L;

				@Override
				public void execute() {
					super.execute();
					timer = null;
					occur();
				}
			};
		}
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.reset();
			timer = null;
		}
	}

	/** The downtime occurs: the unit gets the downtime's task. */
	private void occur() {
		cancelTimer();
		occurrenceTime = Double.POSITIVE_INFINITY;
		workingTimeTarget = Double.POSITIVE_INFINITY;
		cyclesLeft = Integer.MAX_VALUE;
		giveTask();
		if (!descriptor.timeStartsAfterTaskEnd()
				&& descriptor.triggerType() == DowntimeDescriptor.TriggerType.TRIGGER_CYCLIC) {
			start();
		}
	}

	/** Gives the guest the downtime's task. */
	protected void giveTask() {
		task = new ResourceUnitCustomTask(descriptor, (Agent) guest);
		((Agent) guest).ext(BlockLookups.unitExtension).addTask(task);
	}

	/**
	 * The unit switched tasks. A service task started: one more usage cycle. The downtime's task
	 * ended: counting toward the next occurrence starts again.
	 */
	void taskChanged(Agent unit, ResourceUnitTask oldTask, ResourceUnitTask newTask, TaskPreemptionPolicy reason) {
		if (newTask instanceof ResourceUnitEntityServiceSubtask) {
			decrementCyclesCount();
		}
		if (oldTask == task && task != null && !((Agent) guest).ext(BlockLookups.unitExtension).containsTask(task)) {
			task = null;
			if (descriptor.timeStartsAfterTaskEnd()
					|| descriptor.triggerType() == DowntimeDescriptor.TriggerType.TRIGGER_SCHEDULE) {
				start();
				return;
			}
		}
		if (task == null) {
			schedule();
		}
	}

	@Override
	public String toString() {
		return label + guest;
	}
}
