package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;

import java.io.Serializable;
import java.util.List;

/**
 * A pedestrian walking a planned way ({@link EntryCandidate}) to its target: while started it is
 * the pedestrian's route, which the movement model steers to, waypoint by waypoint. After each
 * movement step {@link #update()} advances to the next waypoint once the pedestrian passed the
 * current one, and stops the route when the target is reached.
 */
abstract class GoToBehavior implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Agent agent;
	private final boolean ignoreObstacles;
	private final PedConstants.PathChoice choice;
	private EntryCandidate candidate;
	/** Index of the waypoint walked to, in the candidate's channel. */
	private int waypoint;
	private NodeTarget waypointTarget;

	GoToBehavior(Agent agent, EntryCandidate initialRoute, boolean ignoreObstacles, PedConstants.PathChoice choice) {
		this.agent = agent;
		this.candidate = initialRoute;
		this.ignoreObstacles = ignoreObstacles;
		this.choice = choice;
	}

	Agent getAgent() {
		return agent;
	}

	EntryCandidate getCandidate() {
		return candidate;
	}

	void setCandidate(EntryCandidate candidate) {
		this.candidate = candidate;
	}

	NodeTarget getTarget() {
		return candidate.getTarget();
	}

	/** The point walked to now: the next waypoint of the channel, the target at last. */
	NodeTarget getWaypoint() {
		return waypointTarget;
	}

	/** The pedestrian starts walking the candidate's channel from its first waypoint ahead. */
	void start(Agent agent) {
		waypoint = 0;
		aimAtWaypoint();
	}

	/** The pedestrian no longer walks this route. */
	void stop(Agent agent) {
		PedRoute route = PedExtension.getPedExtension(this.agent).getRoute();
		if (route.getBehavior() == this)
			route.follow(null, null, null);
	}

	/** The route begins again at the time (seconds): the velocity is aimed at the waypoint once. */
	void restart(PedExtension ped, double time) {
		ped.setStartMark(time);
	}

	/** Called after each movement step of the pedestrian. */
	void update() {
		PedExtension ped = PedExtension.getPedExtension(agent);
		Point position = ped.getPosition();
		if (getTarget().isReached(position, ped.getPreviousPosition())) {
			onRouteStopped();
			return;
		}
		if (waypointTarget != getTarget() && waypointTarget.isReached(position, ped.getPreviousPosition())) {
			waypoint++;
			aimAtWaypoint();
			onRouteAdvanced();
		}
	}

	/** Skips the first waypoint (where the way began) and walks to the next, the target at last. */
	private void aimAtWaypoint() {
		List<Point> points = candidate.getChannel() == null ? null : candidate.getChannel().getWaypoints();
		int next = waypoint + 1;
		if (points == null || next >= points.size() - 1) {
			waypointTarget = getTarget();
		} else {
			AreaContext place = getTarget().getElement();
			// a corner is passed once the pedestrian's body reaches it
			double reach = PedExtension.getPedExtension(agent).getCollisionRadius();
			waypointTarget = new NodeTarget<>(new LevelNode(place.getLevel(), points.get(next)), points.get(next), reach);
		}
		PedExtension.getPedExtension(agent).getRoute().follow(PedConstants.BehaviorType.GO_TO, this, waypointTarget);
	}

	/** The pedestrian reached the target. */
	abstract void onRouteStopped();

	/** The way must be planned again. */
	abstract void onRouteRerouted();

	/** The pedestrian passed a waypoint and walks to the next. */
	abstract void onRouteAdvanced();
}
