package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.routing.PathMovementDirection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What traffic control knows of the transporters' routes: the path each transporter moves along
 * now (and in which direction), the nodes it will still cross (from which path to which), and the
 * timers that let a transporter waiting at a node in at last.
 */
class CollisionRegistry implements Serializable {

	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private final transient MHLSettings settings;
	@MireMexCustomSerialization
	private transient Set<BaseRoute> routes = new LinkedHashSet<>();
	@MireMexCustomSerialization
	private transient Map<Agent, OffsetPathHolder> pathMoves = new LinkedHashMap<>();
	@MireMexCustomSerialization
	private transient Map<Listener, EventExecutor.ScheduledTask> resolutions = new LinkedHashMap<>();

	CollisionRegistry(MHLSettings settings) {
		this.settings = settings;
	}

	void addRoute(BaseRoute route) {
		routes.add(route);
	}

	void removeRoute(BaseRoute route) {
		routes.remove(route);
		pathMoves.remove(route.getAgent());
	}

	/**
	 * The agent moves along a path now.
	 */
	void addPathMove(Agent agent, OffsetPathHolder pathMove) {
		pathMoves.put(agent, pathMove);
	}

	/**
	 * The agent crosses a node now, so it has left the path it moved along.
	 */
	void addNodeTransfer(Agent agent, AgentMovement transfer) {
		pathMoves.remove(agent);
	}

	/**
	 * The transporters that move along the path now, each with its direction there.
	 */
	List<PathOccupant> getPathOccupants(Path path) {
		List<PathOccupant> occupants = new ArrayList<>();
		for (Map.Entry<Agent, OffsetPathHolder> move : pathMoves.entrySet()) {
			LocationPathOffset location = move.getValue().getLocation();
			if (location.getPath() == path) {
				occupants.add(new PathOccupant(move.getKey(), location.getMovementDirection()));
			}
		}
		return occupants;
	}

	/**
	 * The crossings of the node that the transporters' routes still hold.
	 */
	List<Reservation> getReservations(Node node) {
		List<Reservation> reservations = new ArrayList<>();
		for (BaseRoute route : routes) {
			List<?> commands = route.getCommands();
			for (int i = route.getCurrentIndex(); i < commands.size(); i++) {
				if (commands.get(i) instanceof AgentMovement) {
					AgentMovement transfer = (AgentMovement) commands.get(i);
					if (transfer.node == node) {
						reservations.add(new Reservation(route.getAgent(), transfer.source.getPath(), transfer.target.getPath()));
					}
				}
			}
		}
		return reservations;
	}

	/**
	 * The agent's next crossing of the node, or null.
	 */
	Reservation getReservation(Node node, Agent agent) {
		for (Reservation reservation : getReservations(node)) {
			if (reservation.agent == agent) {
				return reservation;
			}
		}
		return null;
	}

	boolean hasResolution(Listener listener) {
		EventExecutor.ScheduledTask task = resolutions.get(listener);
		return task != null && task.isScheduled();
	}

	void setResolution(Listener listener, EventExecutor.ScheduledTask resolution) {
		resolutions.put(listener, resolution);
	}

	EventExecutor.ScheduledTask getResolution(Listener listener) {
		return resolutions.get(listener);
	}

	static class PathOccupant {
		final Agent agent;
		final PathMovementDirection direction;

		PathOccupant(Agent agent, PathMovementDirection direction) {
			this.agent = agent;
			this.direction = direction;
		}
	}

	static class Reservation {
		final Agent agent;
		final Path from;
		final Path to;

		Reservation(Agent agent, Path from, Path to) {
			this.agent = agent;
			this.from = from;
			this.to = to;
		}
	}
}
