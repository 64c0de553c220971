/*
 * Presents a floor and a direction, both fixed at construction, as the engine's Elevator.Call, and
 * reads the level and the waiting pedestrians from that floor.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.Elevator;
import com.miremex.engine.markup.ElevatorDirection;

import java.util.List;
import java.util.stream.Collectors;

/** A call for the elevator at a floor, in a direction, with the pedestrians waiting for it. */
final class ElevatorCall<T extends Agent> implements Elevator.Call<T> {

	private final ElevatorFloor<T> floor;
	private final ElevatorController_xjal.Direction direction;

	ElevatorCall(ElevatorFloor<T> floor, ElevatorController_xjal.Direction direction) {
		this.floor = floor;
		this.direction = direction;
	}

	@Override
	public Level getLevel() {
		return floor.c;
	}

	@Override
	public ElevatorDirection getDirection() {
		return direction.elevatorDirection;
	}

	@Override
	public List<T> getWaitingPeds() {
		// pickupsGoing skips cancelled tasks and those going the other way, and builds a new list
		// on each call, so the result follows the floor's current pickups and may be empty.
		return floor.pickupsGoing(direction).stream().map(task -> task.a_3).collect(Collectors.toList());
	}
}
