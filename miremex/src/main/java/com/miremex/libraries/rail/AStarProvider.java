package com.miremex.libraries.rail;

import com.miremex.engine.routing.astar.IAStarProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The rail network as the A* search sees it: switches are the vertices and tracks the edges. From a
 * switch a train may go on only along the tracks the switch joins to the track it came by; at the
 * first switch that is the track the route starts on. A track costs its length.
 */
class AStarProvider implements IAStarProvider, Serializable {

	private static final long serialVersionUID = 1L;

	private final RailTrackImpl startTrack;

	AStarProvider(RailTrackImpl startTrack) {
		this.startTrack = startTrack;
	}

	/** Whether a train may use the track; every track may be used here. */
	boolean isUsable(RailTrackImpl track) {
		return true;
	}

	@Override
	public List<Object> getOutgoingEdges(Object vertex, Object prevEdge) {
		RailSwitchImpl rs = (RailSwitchImpl) vertex;
		RailTrackImpl from = prevEdge == null ? startTrack : (RailTrackImpl) prevEdge;
		List<Object> result = new ArrayList<>();
		for (RailTrackImpl track : rs.getTracks()) {
			if (track != from && rs.stateExists(from, track) && isUsable(track))
				result.add(track);
		}
		return result;
	}

	/** The switch at the other end of the track; the search passes the switch and the track in either order. */
	@Override
	public List<Object> getOppositeVertices(Object edge, Object currentVertex) {
		RailTrackImpl track = (RailTrackImpl) (edge instanceof RailTrackImpl ? edge : currentVertex);
		Object at = edge instanceof RailTrackImpl ? currentVertex : edge;
		RailSwitchImpl end = track.getSwitchImpl(true);
		RailSwitchImpl other = end == at ? track.getSwitchImpl(false) : end;
		List<Object> result = new ArrayList<>();
		if (other != null)
			result.add(other);
		return result;
	}

	@Override
	public double getEdgeScore(Object edge, Object sourceVertex, Object targetVertex) {
		return ((RailTrackImpl) edge).getLength();
	}

	@Override
	public double getVertexScore(Object vertex, Object enteringEdge, Object leavingEdge) {
		return 0;
	}

	@Override
	public double getHeuristicScore(Object vertex, Object targetVertex) {
		return 0;
	}
}
