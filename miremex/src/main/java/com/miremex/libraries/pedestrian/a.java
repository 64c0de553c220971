package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.Level;
import com.miremex.engine.Point;
import com.miremex.engine.TimeUnits;

import java.io.Serializable;

/**
 * An elevator task: one pedestrian (with its group) to be picked up at one floor and, when a
 * target floor is given, dropped off at another. While it waits it is in the pickup list of its
 * floor; once inside the cab it moves to the drop-off list of its target floor.
 */
final class a<T extends Agent> implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The states of a task, in the order it passes them. */
	enum a_2 {
		WAITING_FOR_PICKUP, IN_QUEUE_FOR_PICKUP, PICKING_UP, MOVING_INSIDE_ELEVATOR, WAITING_FOR_DROPOFF,
		IN_QUEUE_FOR_DROPOFF, DROPPING_OFF, FINISHED
	}

	/** The pedestrian. */
	final T a_3;
	/** Its group, or null. */
	final PedGroup b;
	/** The direction from the pickup floor to the target floor; NONE without a target. */
	final ElevatorController_xjal.Direction c;
	/** Where the pedestrian stands in the cab, in space coordinates. */
	Point e;

	private final ElevatorFloor<T> from;
	private final ElevatorFloor<T> to;
	private a_2 state = a_2.WAITING_FOR_PICKUP;
	private boolean cancelled;
	/** Model time in seconds at which the pedestrian began to wait. */
	private double callTime;

	a(T agent, PedGroup group, ElevatorFloor<T> from) {
		this(agent, group, from, null);
	}

	a(T agent, PedGroup group, ElevatorFloor<T> from, ElevatorFloor<T> to) {
		this.a_3 = agent;
		this.b = group;
		this.from = from;
		this.to = to;
		this.c = to == null ? ElevatorController_xjal.Direction.NONE : ElevatorController_xjal.Direction.between(from, to);
	}

	/** The pedestrian waits at its floor from now on. */
	void startWaiting() {
		callTime = a_3.time(TimeUnits.SECOND);
		from.pickups().add(this);
	}

	a_2 getState() {
		return state;
	}

	/**
	 * Moves the task on: boarding takes it from the pickup floor's list to the target floor's
	 * drop-off list and counts the wait; finishing counts the drop-off.
	 */
	void setState(a_2 next) {
		if (next == a_2.MOVING_INSIDE_ELEVATOR && state != a_2.MOVING_INSIDE_ELEVATOR) {
			from.pickups().remove(this);
			from.pickedUp(a_3.time(TimeUnits.SECOND) - callTime);
			if (to != null)
				to.dropoffs().add(this);
		} else if (next == a_2.FINISHED && to != null) {
			to.dropoffs().remove(this);
			to.droppedOff();
		}
		state = next;
	}

	/** The task is cancelled. */
	void cancel() {
		cancelled = true;
	}

	boolean isCancelled() {
		return cancelled;
	}

	/** The task leaves the lists of its floors. */
	void leaveFloors() {
		from.pickups().remove(this);
		if (to != null)
			to.dropoffs().remove(this);
	}

	/** The level the pedestrian goes to, or null without a target. */
	Level getTargetLevel() {
		return to == null ? null : to.c;
	}
}
