package com.miremex.libraries.rail;

import com.miremex.engine.markup.RailwayTrack;

import java.io.Serializable;

/**
 * One movement of a train that a TrainMoveTo block or a route request starts: the direction, the
 * target track and offset (the stop offset when the train must stop short of what stands there),
 * the limit set by a distance limit, the tracks to avoid, how the route is planned, and the route
 * with the index of the route track the head is on.
 */
class Movement implements Serializable {

	private static final long serialVersionUID = 1L;

	final boolean forward;
	final boolean needsStopDistance;
	final boolean accelerate;
	final boolean finalStop;
	final RailwayTrack track;
	final double distance;
	final RailwayTrack limitTrack;
	final double limitDistance;
	final RailwayTrack[] tracks;
	final RailConstants.RouteType routeType;
	final Route route;
	int routeIndex;

	Movement(boolean forward, boolean needsStopDistance, boolean accelerate, boolean finalStop, RailwayTrack track,
			double distance, RailwayTrack limitTrack, double limitDistance, RailwayTrack[] tracks,
			RailConstants.RouteType routeType, Route route, int routeIndex) {
		this.forward = forward;
		this.needsStopDistance = needsStopDistance;
		this.accelerate = accelerate;
		this.finalStop = finalStop;
		this.track = track;
		this.distance = distance;
		this.limitTrack = limitTrack;
		this.limitDistance = limitDistance;
		this.tracks = tracks;
		this.routeType = routeType;
		this.route = route;
		this.routeIndex = routeIndex;
	}
}
