/*
 * Moves an agent through continuous space and answers its distance, speed, rotation and network
 * queries. Every moveTo, moveToStraight and moveToInTime variant ends in startMovement. That
 * method stops any trip in progress and builds a route from a route provider, the agent's network,
 * or a Route of path points. It then fixes the trip speed, registers the agent with its space as
 * moving and schedules an ArrivalEvent. Position is not stored step by step while moving:
 * updatePosition derives it from tripSpeed and the time since startTime. A trip ends in arrive
 * when the event fires, or in endMovement through stop, jumpTo, a new movement or destruction.
 */
package com.miremex.engine;

import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;

import java.util.ArrayList;
import java.util.List;

/**
 * An agent in a continuous space ({@link ExtAgentContinuous}): its movement, distances and place
 * in networks. A movement follows a route from the current position to the target: through the
 * route provider or network when the agent has one, along a given path, or straight. The position
 * is computed from the speed and the time since the start, and an event at the arrival time ends
 * the movement. Loading the class registers its factories.
 */
class SpatialExtension extends InteractiveExtension implements ExtAgentContinuous, MovingAgent {

	private static final long serialVersionUID = 5236174205536021497L;

	static {
		// A single factory is registered under three extension interfaces, so asking for any of
		// them gives a SpatialExtension; each create call builds a new one for the given agent.
		AgentExtensionFactory<SpatialExtension> factory = new AgentExtensionFactory<SpatialExtension>() {
			@Override
			public SpatialExtension create(Agent agent) {
				return new SpatialExtension(agent);
			}
		};
		AgentExtensionFactory.register(ExtAgentContinuous.class, factory);
		AgentExtensionFactory.register(ExtAgentWithSpatialMetrics.class, factory);
		AgentExtensionFactory.register(ExtAgentInteractive.class, factory);
	}

	/** Speed, in space units per model time unit. */
	private double speed = 10;
	/**
	 * When true, updatePosition lets the route's heading set the agent's rotation; when false the
	 * agent keeps its current rotation while moving. Vertical rotation starts off.
	 */
	private boolean automaticHorizontalRotation = true;
	private boolean automaticVerticalRotation;
	/**
	 * Set on the agent itself, it takes precedence over the network when a movement picks its
	 * route.
	 */
	private IRouteProvider<IPathData> routeProvider;
	private INetwork network;
	private INode networkNode;
	private Level level;
	/**
	 * Told of an arrival, of a trip cancelled by stop or jumpTo, or of destruction mid-trip; null
	 * means no one is told.
	 */
	private ArrivalCallback arrivalCallback;

	// the movement in progress
	private IPathData route;
	/**
	 * These fields are set together by startMovement and continueRoute, and route is non-null
	 * exactly while a trip is under way. routeOfProvider is the provider that built route, or null
	 * when route is a Route; updatePosition and setSpeed branch on it.
	 */
	private IRouteProvider<IPathData> routeOfProvider;
	private double routeLength;
	private double startTime;
	/**
	 * Differs from speed when the movement was given a time, which is how setSpeed tells timed
	 * trips apart.
	 */
	private double tripSpeed;
	private Point target;
	/**
	 * Node the trip heads for; on arrival it becomes networkNode. It is null for plain point
	 * targets.
	 */
	private INode targetNode;
	private ArrivalEvent arrival;

	SpatialExtension(Agent agent) {
		super(agent);
	}

	@Override
	public SpaceType getSpaceType() {
		return SpaceType.SPACE_CONTINUOUS;
	}

	// ---- movement

	@Override
	public void moveTo(double x, double y) {
		// A 2D move keeps the agent's current z.
		moveTo(x, y, agent.getZ());
	}

	@Override
	public void moveTo(double x, double y, double z) {
		startMovement(new Point(x, y, z), null, true, null, Double.NaN);
	}

	@Override
	public void moveTo(Point target) {
		moveTo(target.x, target.y, target.z);
	}

	@Override
	public void moveTo(double x, double y, Path2D path) {
		startMovement(new Point(x, y, agent.getZ()), path, true, null, Double.NaN);
	}

	@Override
	public void moveTo(Point p, Path3D path) {
		startMovement(new Point(p), path, true, null, Double.NaN);
	}

	@Override
	public void moveTo(double x, double y, double z, Path3D path) {
		startMovement(new Point(x, y, z), path, true, null, Double.NaN);
	}

	@Override
	public void moveTo(Attractor attractor) {
		moveTo(attractor.getX(), attractor.getY(), attractor.getZ());
	}

	@Override
	public void moveTo(INode destinationNode, Point localPosition) {
		// Without a local position the target is a random point inside the node.
		startMovement(targetIn(destinationNode, localPosition), null, true, destinationNode, Double.NaN);
	}

	@Override
	public void moveToStraight(Point target) {
		moveToStraight(target.x, target.y, target.z);
	}

	@Override
	public void moveToStraight(double x, double y, double z) {
		startMovement(new Point(x, y, z), null, false, null, Double.NaN);
	}

	@Override
	public void moveToInTime(double x, double y, double time) {
		moveToInTime(x, y, agent.getZ(), time);
	}

	@Override
	public void moveToInTime(double x, double y, double time, TimeUnits units) {
		moveToInTime(x, y, time * modelTimeOf(units));
	}

	@Override
	public void moveToInTime(double x, double y, double z, double time) {
		startMovement(new Point(x, y, z), null, true, null, time);
	}

	@Override
	public void moveToInTime(double x, double y, double z, double time, TimeUnits units) {
		moveToInTime(x, y, z, time * modelTimeOf(units));
	}

	@Override
	public void moveToInTime(Point target, double time) {
		moveToInTime(target.x, target.y, target.z, time);
	}

	@Override
	public void moveToInTime(Point target, double time, TimeUnits units) {
		moveToInTime(target.x, target.y, target.z, time, units);
	}

	@Override
	public void moveToInTime(Attractor attractor, double time) {
		moveToInTime(attractor.getX(), attractor.getY(), attractor.getZ(), time);
	}

	@Override
	public void moveToInTime(Attractor attractor, double time, TimeUnits units) {
		moveToInTime(attractor, time * modelTimeOf(units));
	}

	@Override
	public void moveToInTime(double x, double y, Path2D path, double time) {
		startMovement(new Point(x, y, agent.getZ()), path, true, null, time);
	}

	@Override
	public void moveToInTime(double x, double y, Path2D path, double time, TimeUnits units) {
		moveToInTime(x, y, path, time * modelTimeOf(units));
	}

	@Override
	public void moveToInTime(Point p, Path3D path, double time) {
		startMovement(new Point(p), path, true, null, time);
	}

	@Override
	public void moveToInTime(Point p, Path3D path, double time, TimeUnits units) {
		moveToInTime(p, path, time * modelTimeOf(units));
	}

	@Override
	public void moveToInTime(double x, double y, double z, Path3D path, double time) {
		startMovement(new Point(x, y, z), path, true, null, time);
	}

	@Override
	public void moveToInTime(double x, double y, double z, Path3D path, double time, TimeUnits units) {
		moveToInTime(x, y, z, path, time * modelTimeOf(units));
	}

	@Override
	public void moveToInTime(INode destinationNode, Point targetPos, double time) {
		startMovement(targetIn(destinationNode, targetPos), null, true, destinationNode, time);
	}

	@Override
	public void moveToInTime(INode destinationNode, Point targetPos, double time, TimeUnits units) {
		moveToInTime(destinationNode, targetPos, time * modelTimeOf(units));
	}

	@Override
	public void moveToStraightInTime(Point target, double time) {
		moveToStraightInTime(target.x, target.y, target.z, time);
	}

	@Override
	public void moveToStraightInTime(Point target, double time, TimeUnits units) {
		moveToStraightInTime(target.x, target.y, target.z, time, units);
	}

	@Override
	public void moveToStraightInTime(double x, double y, double z, double time) {
		startMovement(new Point(x, y, z), null, false, null, time);
	}

	@Override
	public void moveToStraightInTime(double x, double y, double z, double time, TimeUnits units) {
		moveToStraightInTime(x, y, z, time * modelTimeOf(units));
	}

	@Override
	public void moveToNearestAgent(Iterable<? extends Agent> others) {
		moveToNearestAgent(others, Double.POSITIVE_INFINITY);
	}

	@Override
	public void moveToNearestAgent(Iterable<? extends Agent> others, double maxDistance) {
		// Nothing happens when others is empty, holds only this agent, or the nearest agent lies
		// beyond maxDistance; a distance exactly equal still moves.
		Agent nearest = getNearestAgent(others);
		if (nearest != null && distanceTo(nearest) <= maxDistance) {
			moveTo(nearest.getX(), nearest.getY(), nearest.getZ());
		}
	}

	/**
	 * Starts a movement to the target; a time that is given sets the speed of this trip.
	 */
	private void startMovement(Point target, Path2D path, boolean byRoute, INode destination, double time) {
		// The old trip is ended first so the agent stands where it had got to and its pending
		// arrival is cancelled; the new route then starts from that spot.
		endMovement();
		Point from = agent.getXYZ(null);
		// An explicit path or a straight move bypasses route providers. activeRouteProvider may
		// also return null, which falls back to a Route as well.
		IRouteProvider<IPathData> provider = byRoute && path == null ? activeRouteProvider() : null;
		if (provider != null) {
			routeOfProvider = provider;
			route = provider.getPathData(from, target, null);
			routeLength = provider.getLength(route);
		} else {
			routeOfProvider = null;
			Route r = new Route(from, path, target);
			route = r;
			routeLength = r.length(this);
		}
		// Kept so that arrive can put the agent exactly on the target instead of on the last
		// computed position.
		this.target = target;
		this.targetNode = destination;
		startTime = agent.time();
		// With no time the set speed is used. A given time fixes the speed instead: a route of 100
		// in time 4 gives 25. A time of 0 or less gives infinite speed.
		tripSpeed = Double.isNaN(time) ? speed : (time > 0 ? routeLength / time : Double.POSITIVE_INFINITY);
		// The zero-length guard avoids 0/0 when the speed is also 0. With infinite speed, 100 /
		// infinity gives duration 0, so the arrival is due at once.
		double duration = routeLength == 0 ? 0 : routeLength / tripSpeed;
		addToSpace();
		// The reference is kept so endMovement can reset the event if the trip ends early.
		arrival = new ArrivalEvent(agent, duration);
	}

	/**
	 * The route provider that moves the agent: its own, else its network's.
	 */
	@SuppressWarnings("unchecked")
	private IRouteProvider<IPathData> activeRouteProvider() {
		if (routeProvider != null) {
			return routeProvider;
		}
		// With no network this returns null, and startMovement moves along a Route.
		return (IRouteProvider<IPathData>) (IRouteProvider<?>) network;
	}

	private Point targetIn(INode node, Point localPosition) {
		if (localPosition != null) {
			return new Point(localPosition);
		}
		// The point comes from the agent's default random generator, so repeated calls give
		// different targets.
		return node.randomPointInside(agent.getDefaultRandomGenerator(), null);
	}

	private double modelTimeOf(TimeUnits units) {
		// The model time of one unit; multiplying a time by it converts that time, e.g. 3 units of
		// 60 model time each give 180.
		return agent.toModelTime(1, units);
	}

	private void addToSpace() {
		Agent space = getSpace();
		// An agent with no space, or a space without that extension, is simply not registered.
		ExtSpace ext = space != null ? space.tryExt(AgentConstants.EXT_SPACE) : null;
		if (ext != null) {
			ext.addMovingAgent(this);
		}
	}

	/**
	 * Ends the movement in progress, if any, where the agent stands now.
	 */
	private boolean endMovement() {
		// Returning false when idle lets stop and onDestroy skip their callbacks.
		if (route == null) {
			return false;
		}
		// This must run before route is cleared, because updatePosition does nothing once route is
		// null.
		updatePosition();
		route = null;
		if (arrival != null) {
			// Resetting keeps the pending event from calling arrive after the trip was ended.
			arrival.reset();
			arrival = null;
		}
		Agent space = getSpace();
		ExtSpace ext = space != null ? space.tryExt(AgentConstants.EXT_SPACE) : null;
		if (ext != null) {
			ext.removeMovingAgent(this);
		}
		return true;
	}

	@Override
	public void stop() {
		if (endMovement() && arrivalCallback != null) {
			arrivalCallback.onCancel(agent);
		}
	}

	private void arrive() {
		arrival = null;
		route = null;
		// The agent is placed exactly on the target, regardless of rounding along the route.
		agent.setXYZ(target.x, target.y, target.z);
		if (targetNode != null) {
			// networkNode changes only when the trip aimed at a node; otherwise the previous node
			// stays.
			networkNode = targetNode;
		}
		Agent space = getSpace();
		ExtSpace ext = space != null ? space.tryExt(AgentConstants.EXT_SPACE) : null;
		if (ext != null) {
			ext.removeMovingAgent(this);
		}
		// The callback runs before the agent's own onArrival.
		if (arrivalCallback != null) {
			arrivalCallback.onArrival(agent);
		}
		agent.onArrival();
	}

	/**
	 * Puts the moving agent where the route has brought it by now, turned along its way. Route
	 * providers count their offset back from the target.
	 */
	@Override
	public void updatePosition() {
		if (route == null) {
			return;
		}
		// Distance covered so far, capped at the route length: with speed 10, 3 time units since
		// start and length 50, the offset is 30. A provider is then asked for 50 - 30 = 20.
		double offset = Math.min(routeLength, tripSpeed * (agent.time() - startTime));
		// Infinite speed times zero elapsed time gives NaN; the agent is then treated as already
		// at the end.
		if (Double.isNaN(offset)) {
			offset = routeLength;
		}
		// a route provider counts the offset back from the end of the route
		Position p = routeOfProvider != null
				? routeOfProvider.getPositionAtOffset(route, routeLength - offset, new Position())
				: ((Route) route).positionAt(this, offset, new Position());
		Position now = agent.getPosition(null);
		// With automatic rotation off, the route's heading is discarded and the agent keeps its
		// present rotation.
		if (!automaticHorizontalRotation) {
			p.rotation = now.rotation;
		}
		if (!automaticVerticalRotation) {
			p.verticalRotation = now.verticalRotation;
		}
		agent.setPosition(p);
	}

	@Override
	public Agent getAgent() {
		return agent;
	}

	@Override
	public boolean isMoving() {
		return route != null;
	}

	@Override
	public double timeToArrival() {
		if (route == null) {
			return 0;
		}
		// The duration is worked out as in startMovement, minus the time already spent, and never
		// drops below 0.
		return Math.max(0, startTime + (routeLength == 0 ? 0 : routeLength / tripSpeed) - agent.time());
	}

	@Override
	public double timeToArrival(TimeUnits units) {
		return agent.toTimeUnits(timeToArrival(), units);
	}

	@Override
	public double getTargetX() {
		// When idle the target is the current position.
		return route != null ? target.x : agent.getX();
	}

	@Override
	public double getTargetY() {
		return route != null ? target.y : agent.getY();
	}

	@Override
	public double getTargetZ() {
		return route != null ? target.z : agent.getZ();
	}

	@Override
	public void jumpTo(double x, double y) {
		jumpTo(x, y, agent.getZ());
	}

	@Override
	public void jumpTo(double x, double y, double z) {
		// stop ends any trip and calls onCancel, so no later updatePosition moves the agent off
		// the new spot.
		stop();
		agent.setXYZ(x, y, z);
	}

	@Override
	public void jumpTo(Point target) {
		jumpTo(target.x, target.y, target.z);
	}

	@Override
	public void jumpTo(INode node, Point target) {
		Point p = targetIn(node, target);
		jumpTo(p.x, p.y, p.z);
		// Only the node is set; network stays as it was.
		networkNode = node;
	}

	@Override
	public void setArrivalCallback(ArrivalCallback callback) {
		arrivalCallback = callback;
	}

	// ---- speed

	@Override
	@Deprecated
	public void setVelocity(double value) {
		setSpeed(value);
	}

	@Override
	@Deprecated
	public double getVelocity() {
		return getSpeed();
	}

	/**
	 * A new speed also applies to the movement in progress from now on.
	 */
	@Override
	public void setSpeed(double value) {
		// Only an untimed trip in progress takes up the new speed. A timed trip keeps its arrival
		// time, and an idle agent only stores the value.
		if (route != null && Double.compare(tripSpeed, speed) == 0) {
			// Saved because startMovement overwrites target and targetNode.
			Point target = this.target;
			INode node = targetNode;
			// speed is changed first, but tripSpeed keeps the old value, so the distance already
			// covered is still measured at the old speed.
			speed = value;
			if (routeOfProvider == null) {
				continueRoute();
				return;
			}
			// routeOfProvider is non-null here, so the route is planned again from the current
			// position, and activeRouteProvider picks the provider anew.
			startMovement(target, null, routeOfProvider != null, node, Double.NaN);
		} else {
			speed = value;
		}
	}

	/**
	 * Goes on along the rest of the current route at the current speed.
	 */
	private void continueRoute() {
		// Computed before updatePosition and endMovement, while startTime and tripSpeed still
		// describe the old trip.
		double offset = Math.min(routeLength, tripSpeed * (agent.time() - startTime));
		updatePosition();
		Route rest = ((Route) route).rest(this, agent.getXYZ(null), Double.isNaN(offset) ? routeLength : offset);
		// endMovement cancels the old arrival and unregisters the agent; it also clears route, so
		// rest is assigned only afterwards.
		endMovement();
		route = rest;
		routeLength = rest.length(this);
		startTime = agent.time();
		tripSpeed = speed;
		addToSpace();
		arrival = new ArrivalEvent(agent, routeLength == 0 ? 0 : routeLength / tripSpeed);
	}

	@Override
	public void setSpeed(double value, SpeedUnits units) {
		// A value in length units per time unit becomes space units per model time unit: length is
		// converted to pixels, then divided by the model time of one time unit.
		setSpeed(agent.toPixels(value, units.getLengthUnits()) / modelTimeOf(units.getTimeUnits()));
	}

	@Override
	public double getSpeed() {
		return speed;
	}

	@Override
	public double getSpeed(SpeedUnits units) {
		// The inverse of the conversion in setSpeed.
		return agent.toLengthUnits(speed, units.getLengthUnits()) * modelTimeOf(units.getTimeUnits());
	}

	// ---- distances

	/**
	 * The length of the way between two points of this space.
	 */
	double distance(double x1, double y1, double z1, double x2, double y2, double z2) {
		// Straight-line Euclidean distance in three dimensions.
		double dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/**
	 * A length of this space in the given units.
	 */
	double toUnits(double length, LengthUnits units) {
		return agent.toLengthUnits(length, units);
	}

	@Override
	public double distanceTo(Agent other) {
		return distanceTo(other.getX(), other.getY(), other.getZ());
	}

	@Override
	public double distanceTo(Agent other, LengthUnits units) {
		return toUnits(distanceTo(other), units);
	}

	@Override
	public double distanceToSq(Agent other) {
		double d = distanceTo(other);
		return d * d;
	}

	@Override
	public double distanceTo(Point other) {
		return distanceTo(other.x, other.y, other.z);
	}

	@Override
	public double distanceTo(Point other, LengthUnits units) {
		return toUnits(distanceTo(other), units);
	}

	@Override
	public double distanceTo(double x, double y) {
		// Both z values are taken as 0, so height is ignored.
		return distance(agent.getX(), agent.getY(), 0, x, y, 0);
	}

	@Override
	public double distanceTo(double x, double y, LengthUnits units) {
		return toUnits(distanceTo(x, y), units);
	}

	@Override
	public double distanceToSq(double x, double y) {
		// The squared value is taken from the square root, not computed directly.
		double d = distanceTo(x, y);
		return d * d;
	}

	@Override
	public double distanceTo(double x, double y, double z) {
		return distance(agent.getX(), agent.getY(), agent.getZ(), x, y, z);
	}

	@Override
	public double distanceTo(double x, double y, double z, LengthUnits units) {
		return toUnits(distanceTo(x, y, z), units);
	}

	@Override
	public double distanceToSq(double x, double y, double z) {
		double d = distanceTo(x, y, z);
		return d * d;
	}

	@Override
	public <T extends Agent> T getNearestAgent(Iterable<T> others) {
		T nearest = null;
		double best = Double.POSITIVE_INFINITY;
		// The agent itself is skipped. The strict comparison keeps the first of equally near
		// agents. Without any other agent the result is null.
		for (T other : others) {
			if (other == agent) {
				continue;
			}
			double d = distanceTo(other);
			if (d < best) {
				best = d;
				nearest = other;
			}
		}
		return nearest;
	}

	@Override
	public <T extends Agent> List<T> agentsInRange(Iterable<T> others, double radius) {
		List<T> result = new ArrayList<>();
		for (T other : others) {
			// The radius is inclusive and the agent itself is never part of the result.
			if (other != agent && distanceTo(other) <= radius) {
				result.add(other);
			}
		}
		return result;
	}

	@Override
	public <T extends Agent> List<T> agentsInRange(Iterable<T> others, double radius, LengthUnits units) {
		// The radius is converted to space units before comparing.
		return agentsInRange(others, agent.toPixels(radius, units));
	}

	// ---- rotation

	@Override
	public void setAutomaticHorizontalRotation(boolean enabled) {
		automaticHorizontalRotation = enabled;
	}

	@Override
	public boolean isAutomaticHorizontalRotation() {
		return automaticHorizontalRotation;
	}

	@Override
	public void setAutomaticVerticalRotation(boolean enabled) {
		automaticVerticalRotation = enabled;
	}

	@Override
	public boolean isAutomaticVerticalRotation() {
		return automaticVerticalRotation;
	}

	// ---- levels, networks and routes

	@Override
	public Level getLevel() {
		return level;
	}

	@Override
	public void setLevel(Level newValue) {
		level = newValue;
	}

	@Override
	public INetwork getNetwork() {
		return network;
	}

	@Override
	public void setNetwork(INetwork newValue) {
		network = newValue;
		// Clearing the network also clears the node; a non-null network keeps the current node.
		if (network == null) {
			networkNode = null;
		}
	}

	@Override
	public void setNetworkInternal(INetwork network, INode networkNode, Position offset) {
		this.network = network;
		this.networkNode = networkNode;
		// The position changes only when an offset is given.
		if (offset != null) {
			agent.setPosition(offset);
		}
	}

	@Override
	public INode getNetworkNode() {
		return networkNode;
	}

	@Override
	@Deprecated
	public void setNetworkNode(INode node, Point offset) {
		// A null node leaves the agent's position and network untouched.
		if (node == null) {
			// taken off its node, the agent stays where it is
			networkNode = null;
			return;
		}
		// jumpTo ends any trip and places the agent on the node, or at a random point inside it
		// when offset is null; the network then comes from the node.
		jumpTo(node, offset);
		if (node != null) {
			network = node.getNetwork();
			// an agent in a network stands on the network's level
			if (network instanceof com.miremex.engine.markup.Network && ((com.miremex.engine.markup.Network) network).getLevel() != null)
				level = ((com.miremex.engine.markup.Network) network).getLevel();
		}
	}

	@Override
	public void setNetworkNode(INode node) {
		setNetworkNode(node, null);
	}

	@Override
	public void setNetworkNode(Attractor attractor) {
		// Only the position changes; network and node stay as they were.
		jumpTo(attractor.getX(), attractor.getY(), attractor.getZ());
	}

	@Override
	@SuppressWarnings("unchecked")
	public IRouteProvider getRouteProvider() {
		return routeProvider;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setRouteProvider(IRouteProvider routeProvider) {
		this.routeProvider = routeProvider;
	}

	@Override
	public void onDestroy() {
		// The destroy callback fires only if a trip was under way, and the base cleanup runs after
		// it.
		if (endMovement() && arrivalCallback != null) {
			arrivalCallback.onDestroy(agent);
		}
		super.onDestroy();
	}

	/**
	 * A route through the points of a path, or straight, to the target.
	 */
	private static final class Route implements IPathData {

		private static final long serialVersionUID = 1794254281064151723L;

		/**
		 * The first point is the start and the last the target, with path points between; a Route
		 * always has at least these two.
		 */
		private final List<Point> points = new ArrayList<>();

		Route(Point from, Path2D path, Point target) {
			points.add(from);
			if (path != null) {
				for (int i = 0; i < path.getNPoints(); i++) {
					// Path points are offsets from the path's origin; points of a 2D path take the
					// start's z.
					double z = path instanceof Path3D p3 ? p3.getZ() + p3.getPointDz(i) : from.z;
					points.add(new Point(path.getX() + path.getPointDx(i), path.getY() + path.getPointDy(i), z));
				}
			}
			points.add(target);
		}

		Route rest(SpatialExtension space, Point from, double offset) {
			// Keeps the remaining path points after the given offset. With points A,B,C,D,
			// segments of 10 each and offset 15, B is passed (15-10=5) but C is not (5-10=-5),
			// giving from,C,D.
			Route r = new Route(from, null, points.get(points.size() - 1));
			for (int i = 1; i < points.size() - 1; i++) {
				offset -= segment(space, i);
				// A point reached exactly (offset 0) counts as passed and is dropped.
				if (offset < 0) {
					r.points.add(r.points.size() - 1, points.get(i));
				}
			}
			return r;
		}

		double length(SpatialExtension space) {
			double length = 0;
			// Sum of all segment lengths; a start equal to the target gives 0.
			for (int i = 1; i < points.size(); i++) {
				length += segment(space, i);
			}
			return length;
		}

		private double segment(SpatialExtension space, int i) {
			Point a = points.get(i - 1), b = points.get(i);
			return space.distance(a.x, a.y, a.z, b.x, b.y, b.z);
		}

		Position positionAt(SpatialExtension space, double offset, Position out) {
			for (int i = 1; i < points.size(); i++) {
				Point a = points.get(i - 1), b = points.get(i);
				double len = segment(space, i);
				// The last segment also takes any offset beyond the route's end, with the fraction
				// capped at 1 so the result is the target.
				if (offset <= len || i == points.size() - 1) {
					// A zero-length segment yields its end point instead of dividing 0 by 0.
					double f = len == 0 ? 1 : Math.min(1, offset / len);
					out.setLocation(a.x + (b.x - a.x) * f, a.y + (b.y - a.y) * f, a.z + (b.z - a.z) * f);
					// Heading in radians along the segment in the xy plane; the vertical rotation
					// is its slope against the horizontal distance.
					out.rotation = Math.atan2(b.y - a.y, b.x - a.x);
					out.verticalRotation = Math.atan2(b.z - a.z, Math.hypot(b.x - a.x, b.y - a.y));
					return out;
				}
				offset -= len;
			}
			return out;
		}
	}

	/**
	 * Ends the movement at the arrival time.
	 */
	private class ArrivalEvent extends DynamicEvent {

		private static final long serialVersionUID = -2563808706429017612L;

		ArrivalEvent(Agent agent, double delay) {
			super(agent, delay);
		}

		@Override
		public void execute() {
			super.execute();
			// As an inner class, the event calls arrive on the extension that scheduled it, after
			// the base execute.
			arrive();
		}

		@Override
		public boolean isLoggingToDB() {
			// Arrival events are not logged to the database.
			return false;
		}
	}
}
