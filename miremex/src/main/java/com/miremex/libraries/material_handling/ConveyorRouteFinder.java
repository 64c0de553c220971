package com.miremex.libraries.material_handling;

import com.miremex.engine.AgentConstants;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.ConveyorNode;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.routing.PathMovementDirection;
import com.miremex.engine.routing.RouteData;
import com.miremex.engine.routing.finders.ConveyorNetworkPathFinder;
import com.miremex.engine.routing.finders.IPathFinderProviderFactory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * Finds the routes of items over a conveyor network between two locations: offsets on conveyors
 * (stations included) or custom stations. Returns null when there is no route.
 */
class ConveyorRouteFinder implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ConveyorNetworkPathFinder finder = new ConveyorNetworkPathFinder();

	/** The shortest route that takes no node the node filter rejects and no conveyor the path filter rejects. */
	Route findRoute(ILocation source, ILocation target, Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath> pathFilter) {
		RouteData data = find(source, target, nodeFilter, pathFilter);
		return data == null ? null : new Route(source, target, data);
	}

	/** The route that runs along each of the conveyors in their order on its way. */
	Route findRouteIncluding(ILocation source, ILocation target, Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath> pathFilter,
			ConveyorPath[] pathsToInclude) {
		RouteData data = new RouteData();
		ILocation from = source;
		if (pathsToInclude != null) {
			for (ConveyorPath<?> path : pathsToInclude) {
				// Reaching the end the conveyor runs to takes the route along it.
				boolean forward = path.getDirection() == ConveyorDirection.CONVEYOR_FORWARD;
				ILocation end = new LocationConveyorOffset(path, forward ? path.length(AgentConstants.METER) : 0.0);
				RouteData leg = find(from, end, nodeFilter, pathFilter);
				if (leg == null) {
					return null;
				}
				data.add(leg);
				from = end;
			}
		}
		RouteData leg = find(from, target, nodeFilter, pathFilter);
		if (leg == null) {
			return null;
		}
		data.add(leg);
		return new Route(source, target, data);
	}

	/** The route along the conveyors in their order, using no other conveyor. */
	Route findRouteThrough(ILocation source, ILocation target, ConveyorPath[] conveyors) {
		if (conveyors == null) {
			return findRoute(source, target, null, null);
		}
		List<ConveyorPath> allowed = Arrays.asList(conveyors);
		return findRouteIncluding(source, target, null, allowed::contains, conveyors);
	}

	private RouteData find(ILocation source, ILocation target, Predicate<ConveyorNode<?>> nodeFilter, Predicate<ConveyorPath> pathFilter) {
		Predicate<ConveyorPath<?>> edgeFilter = pathFilter == null ? null : path -> pathFilter.test(path);
		IPathFinderProviderFactory factory = IPathFinderProviderFactory.DEFAULT_CONVEYOR_NETWORK_FACTORY;
		ConveyorPath<?>[] none = new ConveyorPath[0];
		if (source instanceof LocationConveyorOffset from) {
			if (target instanceof LocationConveyorOffset to) {
				return finder.find(factory, from.getConveyor(), meters(from), direction(from), to.getConveyor(), meters(to),
						direction(to), AgentConstants.METER, nodeFilter, edgeFilter, none);
			}
			if (target instanceof LocationConveyorCustomStation to) {
				return finder.find(factory, from.getConveyor(), meters(from), direction(from), to.getCustomStation(), AgentConstants.METER,
						nodeFilter, edgeFilter, none);
			}
		} else if (source instanceof LocationConveyorCustomStation from) {
			if (target instanceof LocationConveyorOffset to) {
				return finder.find(factory, from.getCustomStation(), to.getConveyor(), meters(to), direction(to), AgentConstants.METER,
						nodeFilter, edgeFilter, none);
			}
			if (target instanceof LocationConveyorCustomStation to) {
				return finder.find(factory, from.getCustomStation(), to.getCustomStation(), AgentConstants.METER, nodeFilter, edgeFilter,
						none);
			}
		}
		throw new IllegalArgumentException("No conveyor route between " + source + " and " + target);
	}

	private static double meters(LocationConveyorOffset location) {
		return MHLUtils.fromNanometers(location.getOffsetNm());
	}

	/** The direction the location asks for, else the one its conveyor runs in. */
	private static PathMovementDirection direction(LocationConveyorOffset location) {
		PathMovementDirection direction = location.getMovementDirection();
		return direction != null ? direction : ConveyUtils.toPathDirection(location.getConveyor().getDirection());
	}
}
