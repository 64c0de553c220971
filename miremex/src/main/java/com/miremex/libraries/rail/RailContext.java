package com.miremex.libraries.rail;

import com.miremex.engine.Agent;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.markup.RailwayTrack;
import com.miremex.engine.routing.PathMovementDirection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the rail blocks share through the model: the registry of blocks and settings, kept with the
 * root agent, and the track geometry helpers (switches between tracks, lengths, free space).
 */
final class RailContext {

	private RailContext() {
	}

	/** The registry of the model the agent (a block, or the space of a rail network) belongs to. */
	static SettingsRegistry getRegistry(Agent agent) {
		ExtRootModelAgent root = agent.getRootAgent().ext(ExtRootModelAgent.class);
		return root.getCustomObject(RailConstants.StartupConfiguration.STARTUP_CONFIGURATION, SettingsRegistry::new);
	}

	static SettingsRegistry of(Agent space) {
		return getRegistry(space);
	}

	static SettingsRegistry get(Agent space) {
		return getRegistry(space);
	}

	/** The agent the block is embedded in. */
	static Agent getLinkedAgent(RailBlock_xjal block) {
		return block.getOwner();
	}

	static Set<RailTrackImpl> toTrackImplSet(RailSettings settings, RailwayTrack[] tracks) {
		Set<RailTrackImpl> result = new LinkedHashSet<>();
		if (tracks != null)
			for (RailwayTrack track : tracks)
				result.add(settings.getTrackImpl(track));
		return result;
	}

	static Set<RailTrackImpl> toTrackImpls(RailSettings settings, RailwayTrack[] tracks) {
		return toTrackImplSet(settings, tracks);
	}

	static Set<RailTrackImpl> getTracksToAvoid(RailSettings settings, RailwayTrack[] tracks) {
		return toTrackImplSet(settings, tracks);
	}

	static double getTotalLength(RailTrackImpl[] tracks) {
		return Arrays.stream(tracks).mapToDouble(RailTrackImpl::getLength).sum();
	}

	/** The switch that joins the two tracks, or null when they are not joined directly. */
	static RailSwitchImpl getSwitchBetween(RailTrackImpl track1, RailTrackImpl track2) {
		for (boolean end : new boolean[] { true, false }) {
			RailSwitchImpl rs = track1.getSwitchImpl(end);
			if (rs != null && rs.getTracks().contains(track2) && rs.stateExists(track1, track2))
				return rs;
		}
		return null;
	}

	static RailSwitchImpl findSwitch(RailTrackImpl track1, RailTrackImpl track2) {
		return getSwitchBetween(track1, track2);
	}

	/** The switches between consecutive tracks, or null when two of them are not joined. */
	static List<RailSwitchImpl> getRouteSwitches(List<RailTrackImpl> tracks) {
		List<RailSwitchImpl> result = new ArrayList<>();
		for (int i = 0; i + 1 < tracks.size(); i++) {
			RailSwitchImpl rs = getSwitchBetween(tracks.get(i), tracks.get(i + 1));
			if (rs == null)
				return null;
			result.add(rs);
		}
		return result;
	}

	static List<RailSwitchImpl> getSwitches(List<RailTrackImpl> tracks) {
		return getRouteSwitches(tracks);
	}

	/** The tracks the switch joins to the given one. */
	static List<RailTrackImpl> getConnectedTracks(RailSwitchImpl rs, RailTrackImpl track) {
		List<RailTrackImpl> result = new ArrayList<>();
		for (RailTrackImpl other : rs.getTracks())
			if (other != track && rs.stateExists(track, other))
				result.add(other);
		return result;
	}

	/** The switches at the ends of the track, each with its distance in meters to the offset. */
	static Map<RailSwitchImpl, Double> getSwitchDistances(RailTrackImpl track, double offset) {
		Map<RailSwitchImpl, Double> result = new LinkedHashMap<>();
		if (track.getSwitchImpl(false) != null)
			result.put(track.getSwitchImpl(false), offset);
		if (track.getSwitchImpl(true) != null)
			result.put(track.getSwitchImpl(true), track.getLength() - offset);
		return result;
	}

	/**
	 * The tracks the cars of the train stand on, from its first car to its last, and with
	 * includeReserved also the tracks reserved for it.
	 */
	static List<RailTrackImpl> getOccupiedTracks(Agent train, boolean includeReserved) {
		TrainExtension ext = TrainExtensions.get(train);
		Set<RailTrackImpl> result = new LinkedHashSet<>();
		for (Agent car : ext.getCars())
			result.addAll(RailCarExtensions.get(car).getOccupiedTracks(true));
		if (includeReserved)
			result.addAll(ext.registeredTracks);
		return new ArrayList<>(result);
	}

	/**
	 * The offset on the target track where the head of the train stops when it must stop short of
	 * the cars of other trains standing there: at most the wanted offset, before the first such car
	 * on the side the route enters the track from.
	 */
	static double findFreeOffset(RailTrackImpl track, Agent train, Route route, double offset) {
		boolean forward = entersForward(track, route);
		double edge = track.distanceToFirstCar(forward, train);
		if (edge == Double.POSITIVE_INFINITY)
			return offset;
		return forward ? Math.min(offset, edge) : Math.max(offset, edge);
	}

	static double computeStopDistance(RailTrackImpl track, Agent train, Route route, double offset) {
		return findFreeOffset(track, train, route, offset);
	}

	/** Whether the route reaches its last track at its start (and so moves to greater offsets). */
	private static boolean entersForward(RailTrackImpl track, Route route) {
		RailSwitchImpl[] switches = route.getSwitchImpls();
		if (switches.length == 0)
			return route.info.getFrom().getSide() == PathMovementDirection.FORWARD;
		return track.getSwitchImpl(false) == switches[switches.length - 1];
	}

	/**
	 * The distance in meters along the tracks from the head or tail of one train, in the direction
	 * it moves, to the head or tail of another; -1 when no route leads there.
	 */
	static double distanceToTrainSide(Agent train, boolean fromHead, Agent other, boolean toHead, RailSettings settings) {
		TrainExtension ext = TrainExtensions.get(train);
		TrainExtension otherExt = TrainExtensions.get(other);
		RouteEndpoint from = ext.getLocation(fromHead);
		RouteEndpoint to = new RouteEndpoint(settings.getTrackImpl(otherExt.getTrack(toHead)), otherExt.getOffset(toHead),
				LengthUnits.METER, null);
		RouteInfo info = settings.router.findRoute(from, to, null);
		if (info == null)
			return -1;
		RailTrackImpl[] tracks = info.getTracks();
		double start = from.getOffset(LengthUnits.METER), end = to.getOffset(LengthUnits.METER);
		if (tracks.length == 1)
			return Math.abs(end - start);
		boolean forward = from.getSide() == PathMovementDirection.FORWARD;
		double distance = forward ? tracks[0].getLength() - start : start;
		for (int i = 1; i < tracks.length - 1; i++)
			distance += tracks[i].getLength();
		RailTrackImpl last = tracks[tracks.length - 1];
		return distance + (entersAtStart(last, info.getSwitches()[tracks.length - 2]) ? end : last.getLength() - end);
	}

	private static boolean entersAtStart(RailTrackImpl track, RailSwitchImpl rs) {
		return track.getSwitchImpl(false) == rs;
	}
}
