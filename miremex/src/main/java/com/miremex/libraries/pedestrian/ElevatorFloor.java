package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.Level;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.ElevatorDoor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A level an elevator serves: the tasks waiting there to be picked up and those to be dropped off
 * there, which of its doors are disabled or blocked at this level, and its pickup and drop-off
 * statistics.
 */
final class ElevatorFloor<T extends Agent> implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The level. */
	final Level c;
	/** Its height. */
	final double b;
	/** Its place among the floors ordered by height. */
	int a_3;

	private final List<a<T>> pickups = new ArrayList<>();
	private final List<a<T>> dropoffs = new ArrayList<>();
	private final Set<ElevatorDoor> disabled = EnumSet.noneOf(ElevatorDoor.class);
	private final Set<ElevatorDoor> blocked = EnumSet.noneOf(ElevatorDoor.class);
	private int pickedUp;
	private int droppedOff;
	/** Seconds the picked-up pedestrians waited, in total. */
	private double waitingTime;

	ElevatorFloor(Level level) {
		this.c = level;
		this.b = level.getZ();
	}

	/** The tasks waiting here to be picked up; the list is live. */
	List<a<T>> pickups() {
		return pickups;
	}

	/** The tasks to be dropped off here; the list is live. */
	List<a<T>> dropoffs() {
		return dropoffs;
	}

	/** The waiting tasks that go in the direction. */
	List<a<T>> pickupsGoing(ElevatorController_xjal.Direction direction) {
		return pickups.stream().filter(t -> !t.isCancelled() && t.c == direction).collect(Collectors.toList());
	}

	/** Whether someone waits here to go in the direction. */
	boolean hasPickupGoing(ElevatorController_xjal.Direction direction) {
		return pickups.stream().anyMatch(t -> !t.isCancelled() && t.c == direction);
	}

	/** Whether an elevator going in the direction stops here: to pick up or to drop off. */
	boolean isStopFor(ElevatorController_xjal.Direction direction) {
		return hasPickupGoing(direction) || hasDropoff();
	}

	/** Whether someone waits here. */
	boolean hasPickup() {
		return pickups.stream().anyMatch(t -> !t.isCancelled());
	}

	/** Whether someone is to be dropped off here. */
	boolean hasDropoff() {
		return dropoffs.stream().anyMatch(t -> !t.isCancelled());
	}

	/** Whether the elevator has something to do here. */
	boolean hasPickupOrDropoff() {
		return hasPickup() || hasDropoff();
	}

	/** Whether the door is usable here: neither disabled nor blocked. */
	boolean isDoorUsable(ElevatorDoor door) {
		return !disabled.contains(door) && !blocked.contains(door);
	}

	/** Whether the door is blocked here by an obstacle. */
	boolean isDoorBlocked(ElevatorDoor door) {
		return blocked.contains(door);
	}

	void setDoorBlocked(ElevatorDoor door, boolean isBlocked) {
		if (isBlocked)
			blocked.add(door);
		else
			blocked.remove(door);
	}

	/** Whether the door is disabled here. */
	boolean isDoorDisabled(ElevatorDoor door) {
		return disabled.contains(door);
	}

	void setDoorDisabled(ElevatorDoor door, boolean isDisabled) {
		if (isDisabled)
			disabled.add(door);
		else
			disabled.remove(door);
	}

	void pickedUp(double waitedSeconds) {
		pickedUp++;
		waitingTime += waitedSeconds;
	}

	void droppedOff() {
		droppedOff++;
	}

	/** The total time the picked-up pedestrians waited here. */
	double getWaitingTime(TimeUnits units) {
		return TimeUnits.SECOND.convertTo(waitingTime, units);
	}

	/** The number of pedestrians picked up here. */
	int getPickedUpCount() {
		return pickedUp;
	}

	/** The number of pedestrians dropped off here. */
	int getDroppedOffCount() {
		return droppedOff;
	}

	/** Starts the statistics again. */
	void resetStatistics() {
		pickedUp = 0;
		droppedOff = 0;
		waitingTime = 0;
	}
}
