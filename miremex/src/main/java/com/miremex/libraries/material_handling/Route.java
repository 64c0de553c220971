package com.miremex.libraries.material_handling;

import com.miremex.engine.routing.RouteData;

import java.io.Serializable;
import java.util.Objects;

/**
 * A route found for a transporter or an item: where it starts, where it ends, and the movements
 * between them.
 */
public class Route implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ILocation source;
	private final ILocation target;
	private final RouteData data;
	/** The route without the transporter's own rules, or null. */
	private final RouteData shortestPath;

	public Route(ILocation source, ILocation target, RouteData data) {
		this(source, target, data, null);
	}

	/**
	 * A route found with a transporter's own rules (the nodes and paths it avoids), with the route it
	 * would take without them.
	 */
	public Route(ILocation source, ILocation target, RouteData data, RouteData shortestPath) {
		Objects.requireNonNull(data);
		this.source = source;
		this.target = target;
		this.data = data;
		this.shortestPath = shortestPath;
	}

	/**
	 * The shortest route between the same locations, or null when the route was not given one.
	 */
	public RouteData getShortestPathData() {
		return shortestPath;
	}

	public ILocation getSource() {
		return source;
	}

	public ILocation getTarget() {
		return target;
	}

	public RouteData getData() {
		return data;
	}

	/**
	 * Brings the route's distance up to date with its movements before they are read.
	 */
	void prepare() {
		data.recalculateDistance();
	}

	@Override
	public String toString() {
		return "Route{source=" + (source == null ? null : source.toUserFriendlyString())
				+ ", target=" + (target == null ? null : target.toUserFriendlyString())
				+ ", movements=" + data.size() + "}";
	}

	/**
	 * Where the route leads: its target.
	 */
	public ILocation getDestination() {
		return target;
	}

	public RouteData getRouteData() {
		return data;
	}

	/**
	 * The number of movements of the route.
	 */
	public int size() {
		return data.size();
	}

	/**
	 * The movements of the route this one replaced. A route is found afresh from where the agent
	 * is, so it replaced none: the list is empty.
	 */
	public RouteData getPreviousRouteData() {
		return new RouteData();
	}
}
