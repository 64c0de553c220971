/*
 * Finds the shortest track route between two TrackLocations by running A* over the rail graph,
 * with switches as vertices and tracks as edges. The two entry points pick an IAStarProvider, and
 * a shared search either returns a same-track route directly or tries every switch adjacent to the
 * target track as the A* goal, keeping the shortest result. The AStar instance is transient and is
 * recreated lazily, so it is rebuilt after deserialization.
 */
package com.miremex.libraries.rail;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.routing.PathMovementDirection;
import com.miremex.engine.routing.astar.AStar;
import com.miremex.engine.routing.astar.GraphRoute;
import com.miremex.engine.routing.astar.IAStarProvider;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

class RailNetworkPathFinder implements Serializable {
	private final long serialVersionUID = 1L;

	RailSettings settings;
	transient AStar aStar;

	RailNetworkPathFinder(RailSettings s) {
		settings = s;
	}

	/**
	 * Creates the AStar instance on first use, including after deserialization has left the
	 * transient field null.
	 */
	AStar getAStar() {
		if (aStar==null)
			aStar = new AStar();
		return aStar;
	}
	RouteInfo findRoute(TrackLocation from, TrackLocation to, Set<RailTrackImpl> excludedTracks) {
		return findRouteWithProvider(new AStarProvider(from.getTrack()), from, to, excludedTracks);
	}
	
	/**
	 * Without an agent, uses the AStarProviderWithBlocks variant; with an agent, uses
	 * TrainAStarProvider built for that agent.
	 */
	RouteInfo findRouteForAgent(TrackLocation from, TrackLocation to, Set<RailTrackImpl> excludedTracks, Agent forAgent) {
		return findRouteWithProvider(forAgent==null ? new AStarProviderWithBlocks(from.getTrack()) : new TrainAStarProvider(forAgent, from.getTrack()), from, to, excludedTracks);
	}

	private RouteInfo findRouteWithProvider(IAStarProvider provider, TrackLocation from, TrackLocation to, Set<RailTrackImpl> excludedTracks) {
		RailTrackImpl startTrack = from.getTrack();
		RailTrackImpl targetTrack = to.getTrack();


		// A start or target track listed as excluded is reported through settings.error.
		if (containsTrack(excludedTracks, startTrack))
			settings.error("The current track cannot be in the list of tracks the route should not contain: " + startTrack.getName());

		if (containsTrack(excludedTracks, targetTrack))
			settings.error("The target track cannot be in the list of tracks the route should not contain: " + targetTrack.getName());


		// first check they're on the same track
		if (startTrack == targetTrack) {
			switch (from.getSide()) {
			case FORWARD:
				if (from.getOffset(AgentConstants.METER) < to.getOffset(AgentConstants.METER))
					return new RouteInfo(new RailTrackImpl[]{targetTrack}, new RailSwitchImpl[0], from, to);
				break;
			case BACKWARD:
				if (from.getOffset(AgentConstants.METER)>to.getOffset(AgentConstants.METER))
					return new RouteInfo(new RailTrackImpl[]{targetTrack}, new RailSwitchImpl[0], from, to);
				break;
			default:
			}
		}

		// switch the start track leads to in the movement direction
		RailSwitchImpl initIn = getSwitchFor(startTrack, from.getSide() == PathMovementDirection.FORWARD);
		if (initIn==null)
			return null;


		if (from.direction==null)
			settings.error("Internal Error: route initial direction is not specified");

		RouteInfo route = null;
		double best = Double.POSITIVE_INFINITY;


		// Copies the caller's set so it is left unchanged. Start and target are excluded from the
		// search because they are added to the route ends by hand below.
		Set<RailTrackImpl> exclude = new LinkedHashSet<>();
		if (excludedTracks != null)
			exclude.addAll(excludedTracks);
		exclude.add(startTrack);
		exclude.add(targetTrack);


		// Each entry pairs a switch adjacent to the target track with the distance between that
		// switch and the target offset.
		Map<RailSwitchImpl, Double> switchNeighbors = RailContext.getSwitchDistances(targetTrack, to.getOffset(AgentConstants.METER));
		for (Map.Entry<RailSwitchImpl, Double> e: switchNeighbors.entrySet()) {
			RailSwitchImpl switchOut = e.getKey();
			double posDiff = e.getValue();
			GraphRoute graphRoute = getAStar().compute(provider, initIn, switchOut, null, o -> !exclude.contains(o));
			LinkedList<RailTrackImpl> tracks = graphRoute==null ? null : getTrackList(graphRoute);
			LinkedList<RailSwitchImpl> switches = graphRoute==null ? null : getSwitchList(graphRoute);
			if (tracks==null)
				continue;
			// An empty edge list means the search reached its goal without traversing any track.
			// The start track is then treated as the last track and initIn is recorded as the
			// route's switch.
			RailTrackImpl lastTrack = null;
			if (!tracks.isEmpty())
				lastTrack = tracks.getLast();
			else {
				lastTrack = startTrack;
				switches.add(initIn);
			}

			// The goal switch must actually join the last track to the target track; otherwise
			// this candidate is dropped.
			if (!RailContext.getConnectedTracks(switchOut, lastTrack).contains(targetTrack))
				continue;

			tracks.addFirst(startTrack);
			tracks.addLast(targetTrack);
			RailTrackImpl[] routeTracks = tracks.toArray(new RailTrackImpl[tracks.size()]);
			RailSwitchImpl[] routeSwitches = switches.toArray(new RailSwitchImpl[switches.size()]);
			// The cost is the full length of every route track plus the offset gap. For example,
			// tracks of 100, 200 and 50 m with a posDiff of 20 give 370. Ties keep the earlier
			// candidate.
			double dist = RailContext.getTotalLength(routeTracks)+Math.abs(posDiff);

			if (dist<best) {
				best = dist;
				route = new RouteInfo(routeTracks, routeSwitches, 
						from, to);
			}

		}
		// Stays null when no candidate switch yields a connected route.
		return route;
	}
	/**
	 * Compares by identity, not equals, and treats a null set as empty.
	 */
	private boolean containsTrack(Set<RailTrackImpl> tracks, RailTrackImpl track2) {
		if (tracks==null)
			return false;
		for (RailTrackImpl t: tracks) {
			if (t==track2)
				return true;
		}
		return false;
	}	

	private LinkedList<RailTrackImpl> getTrackList(
			GraphRoute graphRoute) {
		return new LinkedList<RailTrackImpl>((java.util.List) graphRoute.getEdges());
	}
	private LinkedList<RailSwitchImpl> getSwitchList(
			GraphRoute graphRoute) {
		return new LinkedList<RailSwitchImpl>((java.util.List) graphRoute.getVertices());
	}
	private RailSwitchImpl getSwitchFor(RailTrackImpl track, boolean forward) {
		return track.getSwitchImpl(forward);
	}
}
