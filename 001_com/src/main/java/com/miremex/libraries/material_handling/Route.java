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
	private RouteData shortestPathData;

	public Route(ILocation source, ILocation target, RouteData data) {
		Objects.requireNonNull(data);
		this.source = source;
		this.target = target;
		this.data = data;
	}

	/**
	 * A route that also keeps the shortest route between the same locations under the same
	 * constraints, to compare against.
	 */
	public Route(ILocation source, ILocation target, RouteData data, RouteData shortestPathData) {
		this(source, target, data);
		this.shortestPathData = shortestPathData;
	}

	/**
	 * The shortest route between the same locations, or null when the route was not given one.
	 */
	public RouteData getShortestPathData() {
		return shortestPathData;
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
