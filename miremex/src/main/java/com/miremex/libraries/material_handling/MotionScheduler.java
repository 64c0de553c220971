package com.miremex.libraries.material_handling;

import static com.miremex.engine.TimeUnits.SECOND;
import static com.miremex.engine.markup.ConveyorDirection.CONVEYOR_FORWARD;
import static com.miremex.engine.markup.ConveyorType.CONVEYOR_TYPE_CELL;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.libraries.material_handling.ConveyorItem.Waypoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Plans the events of one conveyor path: for each item the next moment its leading edge reaches a
 * waypoint (an edge, position, station or target callback), it closes up on the item ahead or its
 * trailing edge clears a place where an item waits to enter, and for the belt the end of a speed
 * ramp. Items whose motion changed are planned again; changes made
 * between beginChange and endChange are planned together at commitChange, others by one event at
 * the current time.
 */
class MotionScheduler implements Serializable {

	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private final transient ConveyorPathController_xjal<?> controller;

	@MireMexCustomSerialization
	private transient Set<ConveyorItem> pending = new LinkedHashSet<>();

	private int changeDepth;

	/**
	 * Items that stand at a simple station: at its entry until the station takes them in, at its
	 * exit while it processes them (the station's callbacks there wait for the item's station step).
	 */
	@MireMexCustomSerialization
	private transient Set<ConveyorItem> standing = new LinkedHashSet<>();

	private EventExecutor.ScheduledEvent planEvent;

	private EventExecutor.ScheduledEvent speedEvent;

	private EventExecutor.ScheduledEvent checkEvent;

	/** The speed the running ramp ends at and its acceleration (nm/s, nm/s²), none when 0. */
	private long rampTarget;

	private long rampAcceleration;

	MotionScheduler(ConveyorPathController_xjal<?> controller) {
		this.controller = controller;
	}

	private double now() {
		return controller.time(SECOND);
	}

	private EventExecutor executor() {
		return controller.getSettings().getEventExecutor();
	}

	/**
	 * Drops the item's planned event; the item is planned again from its current motion.
	 */
	void cancelItem(ConveyorItem item) {
		item.cancelMotionEvent();
		pending.add(item);
		if (changeDepth == 0 && planEvent == null) {
			planEvent = new EventExecutor.ScheduledEvent() {
				private static final long serialVersionUID = 1L;

				@Override
				void execute() {
					planEvent = null;
					planPending();
				}
			};
			executor().scheduleIn(0, planEvent);
		}
	}

	void rescheduleItem(ConveyorItem item) {
		cancelItem(item);
	}

	void cancelAll() {
		for (ConveyorItem item : controller.itemList) {
			cancelItem(item);
		}
	}

	void beginChange() {
		changeDepth++;
	}

	void commitChange() {
		planPending();
	}

	void endChange() {
		changeDepth--;
	}

	/**
	 * Calls the callback after the delay (seconds); the event is kept when the item's callbacks are
	 * cleared at the instant it is due.
	 */
	ConveyorItem.ItemEvent scheduleCallback(double delay, ICallback callback) {
		return new ConveyorItem.ItemEvent(controller, delay, true) {
			private static final long serialVersionUID = 1L;

			@Override
			void execute() {
				callback.call();
			}
		};
	}

	/**
	 * The belt runs from speed toward targetSpeed at the acceleration; when it gets there it keeps
	 * that speed.
	 */
	void scheduleMotion(long speed, long targetSpeed, long acceleration) {
		rampTarget = targetSpeed;
		rampAcceleration = acceleration;
		planRampEnd(speed);
	}

	private void planRampEnd(long speed) {
		if (speedEvent != null) {
			speedEvent.cancel();
		}
		long target = rampTarget;
		speedEvent = new EventExecutor.ScheduledEvent() {
			private static final long serialVersionUID = 1L;

			@Override
			void execute() {
				speedEvent = null;
				rampAcceleration = 0;
				controller.applySpeed(target);
			}
		};
		executor().scheduleIn(Math.max(0, (double) (rampTarget - speed) / rampAcceleration), speedEvent);
	}

	/** A stopped belt has no ramp to finish. */
	void onMotionStop() {
		if (speedEvent != null) {
			speedEvent.cancel();
			speedEvent = null;
		}
	}

	/** A belt restarted with the ramp it was stopped in finishes that ramp. */
	void onMotionStart() {
		ConveyorMotion motion = controller.motion();
		if (speedEvent == null && rampAcceleration != 0 && motion.acceleration == rampAcceleration) {
			planRampEnd(motion.speedAt(now()));
		}
	}

	/** The path checks again after the delay (seconds) whether its belt may run. */
	void scheduleCheck(double delay) {
		if (checkEvent != null) {
			checkEvent.cancel();
		}
		checkEvent = new EventExecutor.ScheduledEvent() {
			private static final long serialVersionUID = 1L;

			@Override
			void execute() {
				checkEvent = null;
				controller.rescheduleMotion();
			}
		};
		executor().scheduleIn(delay, checkEvent);
	}

	private void planPending() {
		if (planEvent != null) {
			planEvent.cancel();
			planEvent = null;
		}
		while (!pending.isEmpty()) {
			ArrayList<ConveyorItem> items = new ArrayList<>(pending);
			pending.clear();
			for (ConveyorItem item : items) {
				planItem(item);
			}
		}
	}

	private boolean isOnPath(ConveyorItem item) {
		for (ConveyorItem other : controller.itemList) {
			if (other == item) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Schedules the item's next event: its first waypoint, the moment it closes up on the item
	 * ahead or the moment it clears a waiting enter request, whichever comes first. A stopped item
	 * gets none.
	 */
	private void planItem(ConveyorItem item) {
		if (!isOnPath(item)) {
			return;
		}
		item.cancelMotionEvent();
		if (item.waypoints == null) {
			item.buildWaypoints();
		}
		addTarget(item);

		double time = now();
		ConveyorMotion motion = item.motion();
		boolean forward = controller.getDirection() == CONVEYOR_FORWARD;
		long leadingEdge = item.getLeadingEdge();

		double waypointDelay = Double.NaN;
		Waypoint waypoint = item.getFirstWaypoint();
		if (waypoint != null && standing.contains(item) && waypoint.callbacks.stream().anyMatch(c -> waitsAtStation(item, c))) {
			// planned again when its commands change
			return;
		}
		if (waypoint != null) {
			waypointDelay = motion.timeToTravel(time, waypoint.offset - leadingEdge);
		}

		double hitDelay = Double.NaN;
		ConveyorItem ahead = forward ? item.previousItem() : item.nextItem();
		if (ahead != null && !item.isPhantom()) {
			long room = forward ? ahead.getTrailingEdge() - controller.gap - leadingEdge
					: ahead.getTrailingEdge() + controller.gap - leadingEdge;
			ConveyorMotion closing = new ConveyorMotion(time,
					motion.speedAt(time) - ahead.motion().speedAt(time),
					motion.acceleration - ahead.motion().acceleration);
			// Only an item that comes nearer to the one ahead can close up on it.
			if (forward ? room > 0 : room < 0) {
				hitDelay = closing.timeToTravel(time, room);
			}
		}

		// A request to enter the path ahead of the item is checked again when the item's trailing
		// edge clears the request's offset by the gap.
		double enterDelay = Double.NaN;
		ConveyorItemBase enterRequest = null;
		if (controller.markup.getType() != CONVEYOR_TYPE_CELL) {
			for (ConveyorItemBase request : controller.enterCommands) {
				long limit = forward ? request.location.getOffsetNm() + controller.gap : request.location.getOffsetNm() - controller.gap;
				long distance = limit - item.getTrailingEdge();
				double delay = (forward ? distance > 0 : distance < 0) ? motion.timeToTravel(time, distance) : Double.NaN;
				if (!Double.isNaN(delay) && (Double.isNaN(enterDelay) || delay < enterDelay)) {
					enterDelay = delay;
					enterRequest = request;
				}
			}
		}
		if (!Double.isNaN(enterDelay) && (Double.isNaN(waypointDelay) || enterDelay < waypointDelay)
				&& (Double.isNaN(hitDelay) || enterDelay < hitDelay)) {
			ConveyorItemBase request = enterRequest;
			item.setMotionEvent(new ConveyorItem.ItemEvent(controller, enterDelay, false) {
				private static final long serialVersionUID = 1L;

				@Override
				void execute() {
					controller.completeEnter(request);
					cancelItem(item);
				}
			});
		} else if (!Double.isNaN(hitDelay) && (Double.isNaN(waypointDelay) || hitDelay < waypointDelay)) {
			item.setMotionEvent(new ConveyorItem.ItemEvent(controller, hitDelay, false) {
				private static final long serialVersionUID = 1L;

				@Override
				void execute() {
					new ICallback.OnConveyorHit(controller, item).call();
					cancelItem(item);
				}
			});
		} else if (!Double.isNaN(waypointDelay)) {
			item.setMotionEvent(new ConveyorItem.ItemEvent(controller, waypointDelay, false) {
				private static final long serialVersionUID = 1L;

				@Override
				void execute() {
					reachWaypoint(item);
				}
			});
		}
	}

	/**
	 * The item's target on this path, if its move has one here, becomes a waypoint.
	 */
	private void addTarget(ConveyorItem item) {
		if (item.isPhantom() || !(item.getCommand(ICommand.CommandType.CONVEYOR_MOVE_TO) instanceof ConveyorItemTarget)) {
			return;
		}
		ConveyorItemTarget target = item.getCommand(ICommand.CommandType.CONVEYOR_MOVE_TO);
		for (Waypoint waypoint : item.waypoints) {
			if (waypoint.callbacks.stream().anyMatch(c -> c instanceof ICallback.OnConveyorItemTargetReach reach && reach.target == target)) {
				return;
			}
		}
		if (target.getLocation() instanceof LocationConveyorOffset location && location.getConveyor() == controller.markup) {
			long distance = location.getOffsetNm() - item.getLeadingEdge();
			// A target already passed is not reached on this path.
			if (controller.getDirection() == CONVEYOR_FORWARD ? distance >= 0 : distance <= 0) {
				item.addCallback(location.getOffsetNm(),
						new ICallback.OnConveyorItemTargetReach(controller, item, target),
						Waypoint.EdgeType.LEADING);
			}
		}
	}

	/**
	 * Runs the callbacks of the first waypoint, takes a phantom whose trailing edge left the path
	 * off it, and plans the item's next event. A station's callback that waits for the item's
	 * station step stays, and the item stands there until that step begins or ends.
	 */
	private void reachWaypoint(ConveyorItem item) {
		Waypoint waypoint = item.getFirstWaypoint();
		item.removeFirstWaypoint();
		Waypoint waiting = new Waypoint(waypoint.offset, waypoint.getEdgeType());
		for (ICallback callback : new ArrayList<>(waypoint.callbacks)) {
			if (waitsAtStation(item, callback)) {
				waiting.addCallback(callback);
			} else {
				callback.call();
			}
		}
		if (item.isPhantom() && isOnPath(item)) {
			long trailingEdge = item.getTrailingEdge();
			if (controller.getDirection() == CONVEYOR_FORWARD ? trailingEdge >= controller.lengthNm : trailingEdge <= 0) {
				new ICallback.OnConveyorPhantomTargetReach(controller, item).call();
			}
		}
		if (!waiting.callbacks.isEmpty() && isOnPath(item)) {
			item.waypoints.addFirst(waiting);
			if (standing.add(item)) {
				controller.holdItem(item);
			}
		} else if (standing.remove(item)) {
			controller.unblockAgent(item.getAgent());
		} else {
			cancelItem(item);
		}
	}

	/** A station's callback waits while the item's next step (at the entry) or current one (at the exit) is that station's. */
	private static boolean waitsAtStation(ConveyorItem item, ICallback callback) {
		return item.getCommand(ICommand.CommandType.CONVEYOR_SEND_TO) != null && callback.isStationDelayedCallback();
	}
}
