package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.RouteData;

/**
 * A line-guided transporter's trip along a route, one movement after the other: the line-guided
 * controller advances it as the transporter reaches the end of each movement. The block that sent
 * the transporter is told when a port movement is reached, when the route is done and when the
 * destination changes.
 */
abstract class LineGuidedCommand implements ICommand {

	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private final transient Agent agent;
	private final Route route;
	private int index;
	private boolean complete;

	LineGuidedCommand(Agent agent, Route route) {
		this.agent = agent;
		this.route = route;
	}

	@Override
	public CommandType getType() {
		return CommandType.LINE_GUIDED_SEND_TO;
	}

	Agent getAgent() {
		return agent;
	}

	Route getRoute() {
		return route;
	}

	RouteData getRouteData() {
		return route.getData();
	}

	/**
	 * The index of the movement the transporter is on now.
	 */
	int getIndex() {
		return index;
	}

	/**
	 * The movement the transporter is on now, null once all are done.
	 */
	IMovement getMovement() {
		return isFinished() ? null : route.getData().getMovement(index);
	}

	boolean isFinished() {
		return index >= route.size();
	}

	/**
	 * The end of the current movement is reached: the next one starts.
	 */
	void advance() {
		index++;
	}

	/**
	 * True once the transporter has arrived at the end of the route.
	 */
	boolean isComplete() {
		return complete;
	}

	/**
	 * The last movement is done: the block learns that the transporter has arrived.
	 */
	void complete() {
		complete = true;
		onArrive();
	}

	/**
	 * The transporter stands at a port movement: it stops, and the block takes it across.
	 */
	void processPort() {
		onStop();
	}

	/**
	 * Sends the transporter on to a new destination.
	 */
	void sendTo(ILocation location) {
		replan(location);
	}

	/**
	 * Finds the route to the route's target again from where the transporter is now.
	 */
	void recalculateRoute() {
		replan(route.getTarget());
	}

	abstract void onArrive();

	abstract void onStop();

	abstract void onResume();

	abstract void replan(ILocation location);

	/**
	 * The transporter waits to enter a restricted area.
	 */
	abstract void onRestrictedArea(AreaNode<?> node);

	@Override
	public String toString() {
		return getClass().getSimpleName() + " {route=" + route + ", index=" + index + "}";
	}
}
