package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.routing.PathMovementDirection;
import com.miremex.engine.routing.RouteData;
import com.miremex.engine.routing.finders.IPathFinderProviderFactory;
import com.miremex.engine.routing.finders.NetworkPathFinder;

import java.io.Serializable;
import java.util.function.Predicate;

/**
 * Finds the routes of path-guided transporters along the paths and nodes of their network, from
 * and to an offset on a path or a node.
 */
class NetworkRouter implements Serializable {

	private static final long serialVersionUID = 1L;

	private final NetworkPathFinder finder = new NetworkPathFinder();

	/**
	 * The route that avoids what the filters refuse and passes the given paths in order; null if
	 * there is none. A transporter that guides itself may leave a bidirectional start path either
	 * way, so its direction there is left open.
	 */
	Route findRoute(Agent guidingAgent, ILocation source, ILocation target, Predicate<Node> nodesFilter, Predicate<Path> pathsFilter, Path[] pathsToInclude) {
		IPathFinderProviderFactory factory = IPathFinderProviderFactory.DEFAULT_NETWORK_FACTORY;
		Path[] via = pathsToInclude == null ? new Path[0] : pathsToInclude;
		RouteData data;
		if (source instanceof LocationPathOffset) {
			LocationPathOffset from = (LocationPathOffset) source;
			PathMovementDirection direction = guidingAgent != null && from.getPath().isBidirectional() ? null : from.getMovementDirection();
			if (target instanceof LocationPathOffset) {
				LocationPathOffset to = (LocationPathOffset) target;
				data = finder.find(factory, from.getPath(), from.getOffset(), direction, to.getPath(), to.getOffset(), to.getMovementDirection(), AgentConstants.METER, nodesFilter, pathsFilter, via);
			} else {
				LocationNode to = nodeLocation(target);
				data = finder.find(factory, from.getPath(), from.getOffset(), direction, to.getNode(), to.getPoint(), AgentConstants.METER, nodesFilter, pathsFilter, via);
			}
		} else {
			LocationNode from = nodeLocation(source);
			if (target instanceof LocationPathOffset) {
				LocationPathOffset to = (LocationPathOffset) target;
				data = finder.find(factory, from.getNode(), from.getPoint(), to.getPath(), to.getOffset(), to.getMovementDirection(), AgentConstants.METER, nodesFilter, pathsFilter, via);
			} else {
				LocationNode to = nodeLocation(target);
				data = finder.find(factory, from.getNode(), from.getPoint(), to.getNode(), to.getPoint(), AgentConstants.METER, nodesFilter, pathsFilter, via);
			}
		}
		return data == null ? null : new Route(source, target, data);
	}

	private static LocationNode nodeLocation(ILocation location) {
		if (location instanceof LocationNode) {
			return (LocationNode) location;
		}
		throw new RuntimeException("Unsupported location type: " + location.getType());
	}
}
