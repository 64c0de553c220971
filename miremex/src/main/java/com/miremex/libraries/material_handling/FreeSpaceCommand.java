package com.miremex.libraries.material_handling;

import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.RouteData;

import java.util.List;

/**
 * The command of a transporter that moves through free space along a route of movements to a
 * destination, which may be changed while it moves.
 */
interface FreeSpaceCommand extends ICommand {

	Route getRoute();

	RouteData getRouteData();

	List<IMovement> getMovements();

	/**
	 * The index of the movement the transporter is on now.
	 */
	int getIndex();

	int getCurrentMovementIndex();

	/**
	 * The movement the transporter is on now, null once all are done.
	 */
	IMovement getCurrentMovement();

	/**
	 * Sends the transporter on to a new destination.
	 */
	void sendTo(ILocation location);

	/**
	 * Finds the route to the destination again from where the transporter is now.
	 */
	void recalculateRoute();

	@Override
	default CommandType getType() {
		return CommandType.FREE_SPACE_SEND_TO;
	}
}
