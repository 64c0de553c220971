package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.Lift;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.PortMovement;
import com.miremex.engine.routing.RouteData;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * A transporter's trip through free space along a route: the free-space controller steers it to
 * the end of the current movement, then starts the next one, until the last is reached. The block
 * that sent the transporter is told when a port movement (a level gate or a lift) is to be passed,
 * when the target is reached and when the destination changes.
 */
abstract class MovementCommand implements FreeSpaceCommand {

	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private final transient Agent agent;
	private final Route route;
	private final Target target;
	private Target destination;
	private int index;

	MovementCommand(Agent agent, Route route) {
		this.agent = agent;
		this.route = route;
		this.target = new Target(route.getTarget());
	}

	Agent getAgent() {
		return agent;
	}

	@Override
	public Route getRoute() {
		return route;
	}

	@Override
	public RouteData getRouteData() {
		return route.getData();
	}

	@Override
	public List<IMovement> getMovements() {
		return route.getData().getMovements();
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public int getCurrentMovementIndex() {
		return index;
	}

	int getCurrentIndex() {
		return index;
	}

	@Override
	public IMovement getCurrentMovement() {
		return index < route.size() ? route.getData().getMovement(index) : null;
	}

	IMovement getMovement() {
		return getCurrentMovement();
	}

	/**
	 * The current movement and those after it.
	 */
	Iterator<IMovement> remainingMovements() {
		List<IMovement> movements = getMovements();
		return movements.subList(Math.min(index, movements.size()), movements.size()).iterator();
	}

	/**
	 * The target of the route.
	 */
	Target getTarget() {
		return target;
	}

	/**
	 * The destination the transporter was last sent on to, null if it was not.
	 */
	Target getDestination() {
		return destination;
	}

	/**
	 * The lift the transporter rides on its current movement, null if none.
	 */
	Lift getLift() {
		IMovement movement = getCurrentMovement();
		return movement instanceof PortMovement ? RouteDataHelper.getLift((PortMovement) movement) : null;
	}

	/**
	 * How near the end of a movement the transporter counts as having reached it.
	 */
	double getRemainingDistance(LengthUnits units) {
		return AgentConstants.METER.convertTo(MHLSettings.FREE_SPACE_TOUCH_TOLERANCE, units);
	}

	boolean isFinished() {
		return index >= route.size();
	}

	/**
	 * The end of the current movement is reached: the next one starts.
	 */
	void startMovement() {
		index++;
	}

	/**
	 * The current movement is given up for the next one; the last one is kept.
	 */
	void skip() {
		if (index < route.size() - 1) {
			index++;
		}
	}

	/**
	 * The transporter stands at a port: the block that sent it takes it across.
	 */
	void passPort() {
		onMovementCompleted();
	}

	/**
	 * The block took the transporter across the port movement: the route goes on after it.
	 */
	void completeMovement() {
		index++;
	}

	void reachTarget() {
		onTargetReached();
	}

	void recalculate() {
		restart();
	}

	@Override
	public void recalculateRoute() {
		recalculate();
	}

	@Override
	public void sendTo(ILocation location) {
		destination = location == null ? null : new Target(location);
		onDestinationChanged();
	}

	public abstract void onTargetReached();

	/**
	 * Starts the route again from where the transporter is.
	 */
	abstract void restart();

	/**
	 * The movement that the block carries out itself is reached.
	 */
	abstract void onMovementCompleted();

	abstract void onDestinationChanged();

	abstract void updateRoute(ILocation location);

	/**
	 * The transporter waits to enter a restricted area.
	 */
	abstract void requestAreaEntry(AreaNode<?> node);

	@Override
	public String toString() {
		return getClass().getSimpleName() + " {route=" + route + ", index=" + index + "}";
	}

	/**
	 * Where a command leads.
	 */
	static class Target implements Serializable {

		private static final long serialVersionUID = 1L;

		private final ILocation location;

		Target(ILocation location) {
			this.location = location;
		}

		ILocation getLocation() {
			return location;
		}
	}
}
