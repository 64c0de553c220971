package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.Path;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeArc;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;
import com.miremex.engine.routing.RouteData;
import com.miremex.engine.routing.finders.NetworkPathFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Transporter controls.
 *
 * Lets the transporters of a fleet be customized: finding paths between locations, handling
 * collisions, and regulating which navigation nodes and paths the transporters may enter.
 */
public class TransporterControl<T extends Agent> extends MHLBlock_xjal {
/**
 * Default value of the automaticNavigation parameter, which specifies whether the movement of
 * transporters between nodes is controlled automatically.
 */
@MireMexInternalCodegenAPI
public boolean _automaticNavigation_DefaultValue_xjal() {
	return true;
}

public boolean automaticNavigation;
/**
 * An equal value returns early with no callback. Any real change stores the new value first and
 * then reaches the change handler, which raises a cannot-change-dynamically error.
 */
public void set_automaticNavigation(boolean value) {
   	if (value == this.automaticNavigation)
   		return;
   	boolean oldValue = this.automaticNavigation;
   	this.automaticNavigation = value;
   	onChange_automaticNavigation_xjal(oldValue);
   	onChange();
}

/**
 * This passes the current value where the handler expects the old one. The handler ignores it and
 * always raises the error.
 */
protected void onChange_automaticNavigation() {
	onChange_automaticNavigation_xjal(this.automaticNavigation);
}

@MireMexInternalCodegenAPI
protected void onChange_automaticNavigation_xjal(boolean oldValue) {
    error(Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("automaticNavigation"));
}

/**
 * Default value of the avoidCollisions parameter, which specifies whether collision avoidance
 * between transporters is performed.
 */
@MireMexInternalCodegenAPI
public boolean _avoidCollisions_DefaultValue_xjal() {
	return true;
}

public boolean avoidCollisions;
/**
 * Same contract as set_automaticNavigation: any real change ends in the dynamic-change error.
 */
public void set_avoidCollisions(boolean value) {
   	if (value == this.avoidCollisions)
   		return;
   	boolean oldValue = this.avoidCollisions;
   	this.avoidCollisions = value;
   	onChange_avoidCollisions_xjal(oldValue);
   	onChange();
}

protected void onChange_avoidCollisions() {
	onChange_avoidCollisions_xjal(this.avoidCollisions);
}

@MireMexInternalCodegenAPI
protected void onChange_avoidCollisions_xjal(boolean oldValue) {
    error(Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("avoidCollisions"));
}

/**
 * Returns whether the given guiding agent is currently allowed to enter the specified navigation node.
 *
 * By default, the method returns true and allows all agents to enter all nodes.
 * Override it to regulate entrances to nodes.
 *
 * @param guidingAgent the agent that guides the movement through the network
 * @param servicedEntity the agent that moves through the network
 * @param node the node that the serviced agent wants to move to
 */
public boolean canEnterNode(T guidingAgent, Agent servicedEntity, Node node) {
	return true;
}

/**
 * Returns whether the given guiding agent is currently allowed to enter the specified {@link Path}.
 *
 * By default, the method returns true and allows all agents to enter all paths.
 * Override it to regulate entrances to paths.
 *
 * @param guidingAgent the agent that guides the movement through the network
 * @param servicedEntity the agent that moves through the network
 * @param path the path that the serviced agent wants to move to
 */
public boolean canEnterPath(T guidingAgent, Agent servicedEntity, Path path) {
	return true;
}

/**
 * Default value of the resolveCollisions parameter, which specifies whether collisions
 * between transporters are resolved automatically.
 */
@MireMexInternalCodegenAPI
public boolean _resolveCollisions_DefaultValue_xjal() {
	return true;
}

public boolean resolveCollisions;
/**
 * Same contract as set_automaticNavigation: any real change ends in the dynamic-change error.
 */
public void set_resolveCollisions(boolean value) {
   	if (value == this.resolveCollisions)
   		return;
   	boolean oldValue = this.resolveCollisions;
   	this.resolveCollisions = value;
   	onChange_resolveCollisions_xjal(oldValue);
   	onChange();
}

protected void onChange_resolveCollisions() {
	onChange_resolveCollisions_xjal(this.resolveCollisions);
}

@MireMexInternalCodegenAPI
protected void onChange_resolveCollisions_xjal(boolean oldValue) {
    error(Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format("resolveCollisions"));
}

/**
 * Returns the collision detection timeout for the given agent, in seconds.
 *
 * The default value is 10 seconds.
 *
 * @param guidingAgent the agent that guides the movement through the network
 */
@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
public double collisionDetectionTimeout(Agent guidingAgent) {
	return 10.0;
}

/**
 * This converts the overridable seconds value into the requested units. With the default 10 s,
 * MINUTE gives about 0.1667 and MILLISECOND gives 10000.
 */
public final double collisionDetectionTimeout(Agent guidingAgent, TimeUnits units) {
	return SECOND.convertTo(collisionDetectionTimeout(guidingAgent), units);
}

@MireMexInternalCodegenAPI
public TimeUnits getUnitsForCodeOf_collisionDetectionTimeout() {
	return SECOND;
}

@MireMexInternalCodegenAPI
public TimeUnits getUnitsOf_collisionDetectionTimeout() {
	return SECOND;
}

	
/**
 * Computes a route between two locations.
 *
 * By default, the method calls
 * {@link #findShortestPath(Agent, Agent, ILocation, ILocation, Node[], Path[], Path[])}.
 * Override it to compute a custom route. Returns null if no route is found.
 *
 *  @param guidingAgent the agent that guides the movement through the network
 *  @param servicedEntity the agent that moves through the network
 *  @param source specifies the ILocation to start path from
 *  @param target specifies the ILocation to end path with
 *  @param nodesToAvoid specifies the Nodes that must be excluded from the computed route
 *  @param pathsToAvoid specifies the Paths that must be excluded from the computed route
 *  @param pathsToInclude specifies the set of Paths that the computed route must include
 */
public RouteData findPath(T guidingAgent, Agent servicedEntity, ILocation source, ILocation target, Node[] nodesToAvoid, Path[] pathsToAvoid, Path[] pathsToInclude) {
	return findShortestPath(guidingAgent, servicedEntity, source, target, nodesToAvoid, pathsToAvoid, pathsToInclude);
}

/**
 * Returns the paths to be excluded when searching a route for the transporter.
 *
 * By default, the method returns an empty array.
 *
 * @param guidingAgent the agent that guides the movement through the network
 * @param servicedEntity the agent that moves through the network
 */
public Path[] pathsToAvoid(T guidingAgent, Agent servicedEntity) {
	return new Path[]{};
}

/**
 * Returns the nodes to be excluded when searching a route for the transporter.
 *
 * By default, the method returns an empty array.
 *
 * @param guidingAgent the agent that guides the movement through the network
 * @param servicedEntity the agent that moves through the network
 */
public Node[] nodesToAvoid(T guidingAgent, Agent servicedEntity) {
	return new Node[]{};
}

/**
 * Returns the paths that the route of the transporter must include.
 *
 * By default, the method returns an empty array.
 *
 * @param guidingAgent the agent that guides the movement through the network
 * @param servicedEntity the agent that moves through the network
 */
public Path[] pathsToInclude(T guidingAgent, Agent servicedEntity) {
	return new Path[]{};
}

/**
 * Called when the transporter enters a path.
 *
 * @param guidingAgent the transporter
 * @param path the entered path
 */
public void onEnterPath(T guidingAgent, Path path) {
}

/**
 * Called when the transporter exits a path.
 */
public void onExitPath(T guidingAgent, Path path) {
	
}

/**
 * Called when the transporter enters a node.
 *
 * @param guidingAgent the transporter
 * @param node the entered node
 */
public void onEnterNode(T guidingAgent, Node node) {
}

/**
 * Called when the transporter exits a node.
 */
public void onExitNode(T guidingAgent, Node node) {
	
}

	
/**
 * Sets all parameters of the agent to their default values.
 */
public void setParametersToDefaultValues() {
	// The fields are assigned directly, bypassing the setters, so resetting to defaults never
	// raises the dynamic-change error.
	super.setParametersToDefaultValues();
	this.automaticNavigation = _automaticNavigation_DefaultValue_xjal();
	this.avoidCollisions = _avoidCollisions_DefaultValue_xjal();
	this.resolveCollisions = _resolveCollisions_DefaultValue_xjal();
}

@Override
public boolean setParameter(String name, Object value, boolean restore) {
	switch (name) {
	case "automaticNavigation": {
		if (restore)
			this.set_automaticNavigation((boolean)value);
		else
			this.automaticNavigation = (boolean)value;
		return true;
	}
	case "avoidCollisions": {
		if (restore)
			this.set_avoidCollisions((boolean)value);
		else
			this.avoidCollisions = (boolean)value;
		return true;
	}
	case "resolveCollisions": {
		if (restore)
			this.set_resolveCollisions((boolean)value);
		else
			this.resolveCollisions = (boolean)value;
		return true;
	}
	}
	return super.setParameter(name, value, restore);
}

@SuppressWarnings("unchecked")
@Override
public <T> T getParameter(String name) {
	switch (name) {
	case "automaticNavigation": {
		return (T)(Boolean)(this.automaticNavigation);
	}
	case "avoidCollisions": {
		return (T)(Boolean)(this.avoidCollisions);
	}
	case "resolveCollisions": {
		return (T)(Boolean)(this.resolveCollisions);
	}
	}
	return super.getParameter(name);
}

@MireMexInternalCodegenAPI
private static String[] parameterNames = null;

@Override
public String[] getParameterNames() {
	// The list is built once and stored in a static field shared by all instances. It holds the
	// superclass names first, then the three parameters here.
	String[] pn = parameterNames;
	if (pn == null) {
		List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
		list.add("automaticNavigation");
		list.add("avoidCollisions");
		list.add("resolveCollisions");
		pn = list.toArray(new String[list.size()]);
		parameterNames = pn;
	}
	return pn;
}


private int collisions;

private LinkedHashSet<Node> collisionAvoidanceDisabledNodes = new LinkedHashSet<>();

@MireMexInternalCodegenAPI
private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(TransporterControl.class);

@MireMexInternalCodegenAPI
@Override
public Map<String, IElementDescriptor> getElementDesciptors() {
	return elementDescriptors;
}

@MireMexInternalCodegenAPI
protected static final int _STATECHART_COUNT_xjal = 0;

public RouteData findShortestPath(ILocation source, ILocation target,
		Node[] nodesToAvoid, Path[] pathsToAvoid) {
	return findShortestPath(source, target, nodesToAvoid, pathsToAvoid, null);
}


/**
 * With custom fleet routing, the fleet computes the whole route and none of this block's route
 * hooks are called. Otherwise the route uses findPath, which may be overridden. A null result from
 * it means no route, and the shortest path is then not computed at all.
 */
Route findRoute(T transporter, ILocation source, ILocation target) {
	TransporterExtension tr = TransporterExtension.ext(transporter);
	TransporterFleet fleet = tr.getFleet();
	if (fleet.customRouting) {
		return tr.getFleet().findRoute(transporter, source, target);
	} else {
		Agent servicedEntity = tr.getServicedEntity();
		Node[] nodesToAvoid = nodesToAvoid(transporter, servicedEntity);
		Path[] pathsToAvoid = pathsToAvoid(transporter, servicedEntity);
		Path[] pathsToInclude = pathsToInclude(transporter, servicedEntity);
		// The avoid and include arrays are fetched once and passed to both searches, so the custom
		// route and the shortest path share the same constraints.
		RouteData routeData = findPath(transporter, servicedEntity, source, target, nodesToAvoid, pathsToAvoid, pathsToInclude);
		if (routeData == null) {
			return null;
		}
		// Runs through the overload that passes a null guiding agent. A path-offset source here
		// therefore keeps its direction and must have one, even when the findPath call above
		// dropped it for a bidirectional path.
		RouteData shortestPathData = findShortestPath(source, target, nodesToAvoid, pathsToAvoid, pathsToInclude);
		return new Route(source, target, new RouteData(routeData), shortestPathData);
	}
}

@Override
void build() {
	super.build();
	getSettings().registerTransporterControl(this);
}

public int getCollisions() {
	return collisions;
}

/**
 * Counts collisions since the last reset. resetPlainVariables sets it back to 0 in doCreate and in
 * setupPlainVariables_xjal.
 */
void addCollision() {
	collisions++;
}

public RouteData findShortestPath(ILocation source, ILocation target,
		Node[] nodesToAvoid, Path[] pathsToAvoid, Path[] pathsToInclude) {
	return findShortestPath(null, null, source, target, nodesToAvoid, pathsToAvoid, pathsToInclude);
}

/**
 * The order is the path descriptor's occupancy first, then the fleet callback, then this block's
 * overridable hook. Hooks therefore already see the transporter counted on the path. The cast to T
 * is unchecked, so a pathUser that is not a T fails only where the hook uses it.
 */
void enterPath(Agent pathUser, Path path) {
	PathDescriptor pd = (PathDescriptor) path.getMaterialLibraryDescriptor();
	pd.addTransporter(pathUser);
	TransporterExtension.ext(pathUser).getFleet().onEnterPath(pathUser, path);
	onEnterPath((T)pathUser, path);
}

/**
 * This mirrors enterPath. The transporter is removed from the descriptor before either callback
 * runs.
 */
void exitPath(Agent pathUser, Path path) {
	PathDescriptor pd = (PathDescriptor) path.getMaterialLibraryDescriptor();
	pd.removeTransporter(pathUser);
	TransporterExtension.ext(pathUser).getFleet().onExitPath(pathUser, path);
	onExitPath((T)pathUser, path);
}

/**
 * The node version has the same order as enterPath: descriptor, then fleet, then hook.
 */
void enterNode(Agent pathUser, Node node) {
	NodeDescriptor nd = (NodeDescriptor) node.getMaterialLibraryDescriptor();
	nd.addTransporter(pathUser);
	TransporterExtension.ext(pathUser).getFleet().onEnterNode(pathUser, node);
	onEnterNode((T)pathUser, node);
}

/**
 * The transporter is removed from the node descriptor before the callbacks run.
 */
void exitNode(Agent pathUser, Node node) {
	NodeDescriptor nd = (NodeDescriptor) node.getMaterialLibraryDescriptor();
	nd.removeTransporter(pathUser);
	TransporterExtension.ext(pathUser).getFleet().onExitNode(pathUser, node);
	onExitNode((T)pathUser, node);
}

/**
 * This replaces the whole set instead of adding to it. An empty collection re-enables collision
 * avoidance in every node, and duplicate nodes are stored once.
 */
public void disableCollisionAvoidanceInNodes(Collection<? extends Node> nodes) {
	collisionAvoidanceDisabledNodes.clear();
	collisionAvoidanceDisabledNodes.addAll(nodes);
}

/**
 * Only nodes from the latest disableCollisionAvoidanceInNodes call match.
 */
boolean isCollisionAvoidanceDisabled(INode<?, ?> node) {
	return collisionAvoidanceDisabledNodes.contains(node);
}

/**
 * Validates and normalizes both ends before routing. When a guiding agent is given and it is not
 * in release-all mode, a path-offset source on a bidirectional path loses its movement direction,
 * so the router may leave in either direction. With no guiding agent, or in release-all mode, the
 * source direction is kept and must not be null.
 */
public RouteData findShortestPath(T guidingAgent, Agent servicedEntity, ILocation source, ILocation target,
		Node[] nodesToAvoid, Path[] pathsToAvoid, Path[] pathsToInclude) {
	if (source == null) {
		error(Messages.ErrorMessage.ARGUMENT_IS_NULL.format("source"));
	}
	if (guidingAgent == null || TransporterExtension.ext(guidingAgent).isReleaseAllEnabled()) {
		if (source.getType() == LocationType.LOCATION_PATH_OFFSET && ((LocationPathOffset) source).getMovementDirection() == null) {
			error("Source movement direction is null");
		}
	} else {
		if (source.getType() == LocationType.LOCATION_PATH_OFFSET) {
			LocationPathOffset lpo = (LocationPathOffset)source;
			Path p = lpo.getPath();
			if (p.isBidirectional()) {
				source = new LocationPathOffset(p, lpo.getOffset(), null);
			}
		}
	}
	if (target == null) {
		error(Messages.ErrorMessage.ARGUMENT_IS_NULL.format("target"));
	}
	switch (source.getType()) {
	case LOCATION_PATH_OFFSET:
	case LOCATION_NODE:
	case LOCATION_ATTRACTOR:
		// no-op
		break;
	// Free XYZ points are snapped onto the source's own network before routing. The network must
	// be non-null and a Network instance, because the cast below depends on it.
	case LOCATION_XYZ: {
		INetwork network = source.getNetwork();
		if (network == null) {
			error("Source network is null");
		}
		if (!(network instanceof Network)) {
			error("Incorrect source network type");
		}
		source = MarkupUtils.snapToNetwork((Network)network, source);
		break; }
	default:
		error("Unsupported source location type '%s'", source.getType());
		break;
	}
	switch (target.getType()) {
	case LOCATION_PATH_OFFSET:
	case LOCATION_NODE:
	case LOCATION_ATTRACTOR:
		// no-op
		break;
	case LOCATION_XYZ: {
		INetwork network = target.getNetwork();
		if (network == null) {
			error("Target network is null");
		}
		if (!(network instanceof Network)) {
			error("Incorrect target network type");
		}
		target = MarkupUtils.snapToNetwork((Network)network, target);
		break; }
	default:
		error("Unsupported target location type '%s'", target.getType());
		break;
	}
	// A null or empty avoid array leaves its filter null, which means no filtering. pathsToInclude
	// is passed on as given, including null.
	Predicate<Node> nodesFilter = null;
	if (nodesToAvoid != null && nodesToAvoid.length > 0) {
		nodesFilter = NetworkPathFinder.notContains(nodesToAvoid);
	}
	Predicate<Path> pathsFilter = null;
	if (pathsToAvoid != null && pathsToAvoid.length > 0) {
		pathsFilter = NetworkPathFinder.notContains(pathsToAvoid);
	}
	Route route = getSettings().getRouter().findRoute(guidingAgent, source, target,
			nodesFilter,
			pathsFilter,
			pathsToInclude);
	// A missing route gives null rather than an error.
	return route == null ? null : route.getData();
}

private double getCurrentTime() {
	return time();
}


@Override
@MireMexInternalCodegenAPI
public int getViewAreas(Map<String, ViewArea> areas) {
	// A null map only counts the view areas. The result adds this block's one area to the
	// superclass count.
	if (areas != null) {
		areas.put("_origin_VA", _origin_VA);
	}
	return 1 + super.getViewAreas(areas);
}

@Override
@MireMexInternalCodegenAPI
public boolean isPublicPresentationDefined() {
	return super.isPublicPresentationDefined();
}

@Override
@MireMexInternalCodegenAPI
public boolean isEmbeddedAgentPresentationVisible(Agent embedded) {
	return super.isEmbeddedAgentPresentationVisible(embedded);
}


// Drawing

@MireMexInternalCodegenAPI
protected static final double[] _iconBackground_pointsDX_xjal() {
	return new double[] {0.0, -30.0, -30.0, -21.0, 0.0};
}

@MireMexInternalCodegenAPI
protected static final double[] _iconBackground_pointsDY_xjal() {
	return new double[] {0.0, 0.0, -21.0, -30.0, -30.0};
}

@MireMexInternalCodegenAPI
protected static final double[] _iconBackground_pointsDZ_xjal() {
	return new double[] {0.0, 0.0, 0.0, 0.0, 0.0};
}

@MireMexInternalCodegenAPI
protected static final double[] _iconPolyline_pointsDX_xjal() {
	return new double[] {0.0, 0.4780242870391831, -1.4340728611175524, -0.5736291444470205, 1.7208874333410606,
                          2.9637505796429386, 2.1033068629724085, 3.6329845814977957, 5.353872014838856, 6.97915459077208,
                          7.39344230620604, 9.146198025349712, 9.656090598191511, 11.185768316716896, 12.874787464255345,
                          14.468201754385959, 13.575889751912818, 14.723148040806858, 17.16107190470669, 18.037449764278534,
                          15.966011187108734, 16.444035474147917, 18.993498338356897, 18.993498338356897, 16.539640331555752,
                          16.029747758713956, 17.973713192673305, 17.145137761805387, 14.723148040806858, 13.48028489450498,
                          14.404465182780736, 12.874787464255345, 11.281373174124735, 9.560485740783673, 8.164};
}

@MireMexInternalCodegenAPI
protected static final double[] _iconPolyline_pointsDY_xjal() {
	return new double[] {0.0, 1.5296777185253894, 3.2505651518664513, 4.684638012984003, 3.824194296313472,
                          5.067057442615349, 7.552783735219103, 8.413227451889627, 6.405525446325063, 6.883549733364246,
                          9.369276025967997, 9.369276025967997, 6.883549733364246, 6.405525446325063, 8.349490880284405,
                          7.425310592008655, 5.067057442615349, 3.824194296313472, 4.732440441687917, 3.2186968660638366,
                          1.5296777185253894, -0.09560485740783697, -0.47802428703918487, -2.2945165777880834,
                          -2.7725408648272674, -4.36595515495788, -5.895632873483267, -7.520915449416492, -6.596735161140737,
                          -7.839598307442614, -10.197851456835922, -11.122031745111675, -9.225868739856248, -9.592354026586287,
                          -1.46};
}

@MireMexInternalCodegenAPI
protected static final double[] _iconPolyline_pointsDZ_xjal() {
	return new double[] {0.0, 0.0, 0.0, 0.0, 0.0,
                          0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                          0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                          0.0, 0.0, 0.0, 0.0, 0.0,
                          0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                          0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                          0.0};
}

@MireMexInternalCodegenAPI
protected static final int _iconBackground = 2;

@MireMexInternalCodegenAPI
protected static final int _iconPolyline = 3;

@MireMexInternalCodegenAPI
protected static final int _iconOval = 4;

@MireMexInternalCodegenAPI
protected static final int _oval1 = 5;

@MireMexInternalCodegenAPI
protected static final int _arc2 = 6;

@MireMexInternalCodegenAPI
protected static final int _arc3 = 7;

@MireMexInternalCodegenAPI
protected static final int _iconMnemonic = 8;

@MireMexInternalCodegenAPI
protected static final int _SHAPE_NEXT_ID_xjal = 9;

protected Level level1;

@MireMexInternalCodegenAPI
private void addLevelElements() {
	level1.addAll(
		);
}

private Level[] levels;
@Override
public Level[] getLevels() {
	return levels;
}

protected ShapePolyLine iconBackground;
protected ShapePolyLine iconPolyline;
protected ShapeOval iconOval;
protected ShapeOval oval1;
protected ShapeArc arc2;
protected ShapeArc arc3;

@MireMexInternalCodegenAPI
private void createShapes() {
	// The point count of 5 must equal the length of each background points array.
	iconBackground = new ShapePolyLine(SHAPE_DRAW_2D, 
		true, 
		14.0, 14.0, 0.0, 
		null, 
		ColorConstants.purple, 
		5, 
		_iconBackground_pointsDX_xjal(), 
		_iconBackground_pointsDY_xjal(),
		_iconBackground_pointsDZ_xjal(),
		false, 
		10.0, 
		1.0, 
		LINE_STYLE_SOLID);
	// The point count of 35 must equal the length of each polyline points array.
	iconPolyline = new ShapePolyLine(SHAPE_DRAW_2D, 
		true, 
		-9.164179722433815, 0.45972102613361443, 0.0, 
		null, 
		ColorConstants.white, 
		35, 
		_iconPolyline_pointsDX_xjal(), 
		_iconPolyline_pointsDY_xjal(),
		_iconPolyline_pointsDZ_xjal(),
		true, 
		10.0, 
		2.0, 
		LINE_STYLE_SOLID);
	iconOval = new ShapeOval(SHAPE_DRAW_2D, 
		true, 
		-1.0, -1.0, 0.0, 
		0.0,  
		null, 
		ColorConstants.purple, 
		6.3, 
		6.3, 
		10.0, 
		1.0, 
		LINE_STYLE_SOLID);
	oval1 = new ShapeOval(SHAPE_DRAW_2D, 
		true, 
		-1.0, -1.0, 0.0, 
		0.0,  
		null, 
		ColorConstants.white, 
		2.0, 
		2.0, 
		10.0, 
		1.0, 
		LINE_STYLE_SOLID);
	arc2 = new ShapeArc(SHAPE_DRAW_2D, 
		true, 
		-1.5, -1.5, 0.0, 
		0.0, 
		ColorConstants.white, 
		null, 
		5.0, 
		5.0, 
		10.0,
		0.000000, 
		3.141592653589793, 
		1.5707963267948966, 
		2.0, 
		LINE_STYLE_SOLID);
	arc3 = new ShapeArc(SHAPE_DRAW_2D, 
		true, 
		-2.0, -2.0, 0.0, 
		0.0, 
		ColorConstants.white, 
		null, 
		8.0, 
		8.0, 
		10.0,
		0.000000, 
		3.141592653589793, 
		1.5707963267948966, 
		2.0, 
		LINE_STYLE_SOLID);
}

protected ShapeGroup iconMnemonic;

@MireMexInternalCodegenAPI
private void createIconGroup() {
	// This groups shapes made in createShapes, so it must run after createLevels.
	iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, 
		true,
		0, 0, 0, 0, 
		new Object[] {
			iconPolyline,
			iconOval,
			oval1,
			arc2,
			arc3});
}

@MireMexInternalCodegenAPI
private void onCreateFinished() {
}

/**
 * Levels become the superclass levels followed by level1. The shapes are created here, so they
 * exist before doCreate groups them.
 */
private void createLevels() {
	level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
	
	levels = UtilitiesArray.concatenateArrays(super.getLevels(),
		new Level[] {
			level1
		});
	createShapes();
}


@MireMexInternalCodegenAPI
@Override
public ShapeTopLevelPresentationGroup getPresentationShape() {
	return presentation;
}

@MireMexInternalCodegenAPI
@Override
public ShapeModelElementsGroup getModelElementsShape() {
	return icon;
}

public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0, 1000, 600);

public TransporterControl(Engine engine, Agent owner, AgentList<? extends TransporterControl> population) {
	super(engine, owner, population);
	initStructure();
}
@MireMexInternalCodegenAPI
@Override
public void onOwnerChanged_xjal() {
	super.onOwnerChanged_xjal();
	initOwner();
}
@MireMexInternalCodegenAPI
@Override
public void instantiateBaseStructure_xjal() {
	super.instantiateBaseStructure_xjal();
	initStructure();
}

@MireMexInternalCodegenAPI
private void initStructure() {
	this.createLevels();
	
	initOwner();

}

@MireMexInternalCodegenAPI
private void initOwner() {
}

/**
 * Default constructor which creates the instance of the block. 
 */
public TransporterControl() {
}

/**
 * Creates the block instance with specified parameters.
 */
public TransporterControl(boolean automaticNavigation, boolean avoidCollisions, boolean resolveCollisions) {
	// The fields are assigned directly, bypassing the setters, so no change handler runs.
	markParametersAreSet();
	this.automaticNavigation = automaticNavigation;
	this.avoidCollisions = avoidCollisions;
	this.resolveCollisions = resolveCollisions;
}

@MireMexInternalCodegenAPI
@Override
public void doCreate() {
	// Plain variables are reset before the presentation is set up, so the collision count starts
	// at 0. The icon group must exist before addLevelElements and icon initialization.
	super.doCreate();
	resetPlainVariables();
	ExtRootModelAgent ext = getRootAgent().ext(ExtRootModelAgent.class);
	Map<?, ?> usd = (Map<?, ?>)ext.getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
	createIconGroup();
	addLevelElements();
	level1.initialize();
	presentation.initialize_xjal(false, false, 
		new Object[] {
			level1});
		
	presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);


	icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.TransporterControl.icon", "modelElementDescriptors"), false, true, new Object[] {
		iconBackground
		, iconMnemonic
		});
icon.setIconOffsets(0, 0);
	setupInitialConditions_xjal(TransporterControl.class);

	onCreateFinished();
}

@MireMexInternalCodegenAPI
@Override
public void doStart() {
	super.doStart();
}

@MireMexInternalCodegenAPI
@Override
public void setupPlainVariables_xjal() {
	super.setupPlainVariables_xjal();
	resetPlainVariables();
}

@MireMexInternalCodegenAPI
private void resetPlainVariables() {

	this.collisions = 0;

}

public AgentList<? extends TransporterControl> getPopulation() {
	return (AgentList<? extends TransporterControl>)super.getPopulation();
}
public List<? extends TransporterControl> agentsInRange(double radius) {
	return (List<? extends TransporterControl>)super.agentsInRange(radius);
}

@MireMexInternalCodegenAPI
@Override
public boolean isLoggingToDB(LoggingType loggingType) {
	// This block is never logged to the database, for any logging type.
	return false;
}

@Override
public void onStartup() {
	super.onStartup();
	MHLSettings cfg = getStartupConf().getSettings();
	if (cfg != null && cfg.isBuildOnStartup()) {
		build();
	}
}

/**
 * True while no transporter is in the node.
 */
@SuppressWarnings("rawtypes")
boolean isNodeFree(INode node) {
	return ((Node) node).getTransporters().isEmpty();
}
}
