package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.IMaintenanceable;
import com.miremex.libraries.processmodeling.Downtime;
import com.miremex.libraries.processmodeling.DowntimeDescriptor;
import com.miremex.libraries.processmodeling.ResourceUnitTaskHandler;
import com.miremex.libraries.processmodeling.StatisticManager;

/**
 * Triggers of one downtime on one piece of equipment (a crane bridge, a lift, a conveyor ...). It
 * counts toward the downtime like a resource unit's handler, with the equipment's maintenance
 * controller telling the time and the busy state, and queues the downtime's task in that
 * controller when the downtime occurs.
 */
class DowntimeTaskHandler<T extends IMaintenanceable> extends ResourceUnitTaskHandler {

	private static final long serialVersionUID = 1L;

	private final MaintenanceController_xjal controller;
	private final Downtime<T> downtime;
	/** Counts again once the equipment becomes busy, so working time is counted only while busy. */
	private final BusyStateListener onBusy = this::schedule;
	private boolean taskQueued;

	DowntimeTaskHandler(MaintenanceController_xjal controller, T entity, Downtime<T> downtime, Agent queue, String label) {
		super(controller, entity, downtime, queue, label);
		this.controller = controller;
		this.downtime = downtime;
	}

	Downtime<T> getDowntime() {
		return downtime;
	}

	@Override
	protected double busyTime() {
		return controller.getBusyStateTime();
	}

	@Override
	protected boolean isBusy() {
		return controller.getUsageState() == StatisticManager.UsageState.BUSY;
	}

	@Override
	protected void schedule() {
		super.schedule();
		if (!isBusy()) {
			controller.addBusyListener(onBusy);
		}
	}

	/**
	 * Queues the downtime's task in the controller, one at a time. When it ends, a downtime whose
	 * time counts from the task's end (or a scheduled one) counts toward its next occurrence.
	 */
	@Override
	protected void giveTask() {
		if (taskQueued) {
			return;
		}
		taskQueued = true;
		controller.startTaskWithCallback(this, () -> {
			taskQueued = false;
			if (downtime.timeStartsAfterTaskEnd() || downtime.triggerType() == DowntimeDescriptor.TriggerType.TRIGGER_SCHEDULE) {
				start();
			}
		});
	}
}
