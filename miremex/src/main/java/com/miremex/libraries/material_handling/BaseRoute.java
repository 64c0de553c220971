package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.LiftPortImpl;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.PathMovement;
import com.miremex.engine.routing.PlainMovement;
import com.miremex.engine.routing.PortMovement;
import com.miremex.engine.routing.RouteData;

import java.util.ArrayList;
import java.util.List;

/**
 * A path-guided transporter's trip along a route, as the steps the send-to block carries out one
 * after the other: transfers between a node and a path, moves along paths, crossings of the nodes
 * between them, straight moves off the paths and lift rides.
 */
abstract class BaseRoute implements ICommand {
	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private final transient Agent agent;
	private final Route route;
	private final List<ICommand> commands = new ArrayList<>();
	private int currentIndex;

	BaseRoute(Agent agent, Route route) {
		this.agent = agent;
		this.route = route;
		PathMovement lastOnPath = null;
		Node crossed = null;
		for (IMovement m : route.getRouteData().getMovements()) {
			if (m instanceof PortMovement) {
				addLift((PortMovement) m);
				lastOnPath = null;
			} else if (m instanceof PathMovement && m.getNetworkElement() instanceof Path) {
				PathMovement pm = (PathMovement) m;
				LocationPathOffset entry = new LocationPathOffset((Path) pm.getPath(), pm.getSourceOffset(AgentConstants.METER), pm.getDirection());
				if (lastOnPath != null) {
					commands.add(new AgentMovement(agent, crossed != null ? crossed : endNode(lastOnPath), exitOf(lastOnPath), entry));
				} else if (!commands.isEmpty() || route.getSource().getType() != LocationType.LOCATION_PATH_OFFSET) {
					commands.add(new TransferRouteData(entry));
				}
				commands.add(new OffsetPathHolder(exitOf(pm)));
				lastOnPath = pm;
				crossed = null;
			} else if (m.getNetworkElement() instanceof Node) {
				crossed = (Node) m.getNetworkElement();
			} else if (m instanceof PlainMovement) {
				commands.add(new MoveRouteData(((PlainMovement) m).getTarget()));
				lastOnPath = null;
			}
		}
		LocationType targetType = route.getTarget().getType();
		if (targetType == LocationType.LOCATION_NODE || targetType == LocationType.LOCATION_ATTRACTOR) {
			commands.add(new TransferRouteData(route.getTarget()));
		}
	}

	private static LocationPathOffset exitOf(PathMovement pm) {
		return new LocationPathOffset((Path) pm.getPath(), pm.getTargetOffset(AgentConstants.METER), pm.getDirection());
	}

	/** The node at which the movement leaves its path. */
	private static Node endNode(PathMovement pm) {
		Path path = (Path) pm.getPath();
		return pm.isMovingForward() ? path.getTarget() : path.getSource();
	}

	/** A ride between two ports of lifts that share their main landing. */
	private void addLift(PortMovement pm) {
		if (pm.getSource().getPairedPort() instanceof LiftPortImpl && pm.getTarget().getPairedPort() instanceof LiftPortImpl) {
			LiftPortImpl from = (LiftPortImpl) pm.getSource().getPairedPort();
			LiftPortImpl to = (LiftPortImpl) pm.getTarget().getPairedPort();
			if (from.getLift().getMainLanding() == to.getLift().getMainLanding()) {
				commands.add(new LiftCommandData(from.getLift().getMainLanding(), from, to));
			}
		}
	}

	Agent getAgent() {
		return agent;
	}

	List<ICommand> getCommands() {
		return commands;
	}

	int getCurrentIndex() {
		return currentIndex;
	}

	/** The step the transporter carries out now; null when the route is done. */
	ICommand getCurrentCommand() {
		return currentIndex < commands.size() ? commands.get(currentIndex) : null;
	}

	void nextCommand() {
		currentIndex++;
	}

	/** Gives up the route: the transporter goes on to its target on a route found again. */
	abstract void cancelRoute();

	/** The transporter goes on to the new location (null: its target) on a route found again. */
	abstract void redirect(ILocation newLocation);

	@Override
	public CommandType getType() {
		return CommandType.TRANSPORTER_SEND_TO;
	}

	@Override
	public String toString() {
		return String.format("%s {route=%s, step=%d of %d}", getClass().getSimpleName(), route, currentIndex, commands.size());
	}

	/**
	 * The route data of the trip.
	 */
	RouteData getRouteData() {
		return route.getRouteData();
	}
}
