/*
 * Lets an agent extension stand in for the ExtAgentContinuous that its agent returns from
 * ext(wrappedClass). The constructor stores that extension in e. Each interface call is then
 * passed straight to it with the same arguments, and its result is returned unchanged. This covers
 * movement, distance, speed, connections, messaging, network, level and route provider. The
 * delegate keeps no state of its own beyond that reference, so reads and writes through it act on
 * the same data as calls made on the wrapped extension directly. priority() does not forward; it
 * answers a fixed 110. The class is abstract but implements every method, so a subclass overrides
 * only the calls it wants to change.
 */
package com.miremex.engine;

import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;

import java.util.List;

/**
 * Utility class for implementing ExtAgentContinuous extensions
 * delegating all calls to a wrapped ExtAgentContinuous
 */
@Deprecated
@MireMexInternalAPI
public abstract class ExtAgentContinuousDelegate<E extends ExtAgentContinuous> 
extends AgentExtensionImpl implements ExtAgentContinuous
{
	/**
	 * Fixes the serialization version id; keeping it unchanged lets serialized instances be read
	 * back after compatible edits to the class.
	 */
	private static final long serialVersionUID = 6629807529359312685L;
	
	// the wrapped extension
	public final E e;

	@Deprecated
	public ExtAgentContinuousDelegate(Agent agent, Class<E> wrappedClass) {
		// Java requires the superclass constructor to run before the field is set, and the lookup
		// that follows is made on the same agent passed here.
		super(agent);
		// The value from ext is stored without any check; if it were null, construction would
		// still succeed and the first forwarded call would throw a NullPointerException.
		e = agent.ext(wrappedClass);
	}
	
	/**
	 * Route provider get and set both act on the wrapped extension; the delegate keeps no copy, so
	 * a provider set here is read back through e.
	 */
	@Override
	public IRouteProvider getRouteProvider() {
		return e.getRouteProvider();
	}
	
	@Override
	public void setRouteProvider(IRouteProvider provider) {
		e.setRouteProvider(provider);
	}
	
	/**
	 * Level and network accessors forward as well, so the delegate never holds a level or network
	 * that differs from the wrapped extension's.
	 */
	@Override
	public Level getLevel() {
		return e.getLevel();
	}

	@Override
	public void setLevel(Level level) {
		e.setLevel(level);
	}

	@Override
	public INetwork getNetwork() {
		return e.getNetwork();
	}

	@Override
	public void setNetwork(INetwork network) {
		e.setNetwork(network);
	}

	/**
	 * All three arguments pass through untouched; any checks on the network, node or position are
	 * left to the wrapped implementation.
	 */
	@Override
	public void setNetworkInternal(INetwork network, INode node, Position position) {
		e.setNetworkInternal(network, node, position);
	}

	@Override
	public INode getNetworkNode() {
		return e.getNetworkNode();
	}

	@Override
	public void setNetworkNode(INode node, Point p) {
		e.setNetworkNode(node, p);
	}

	@Override
	public void setNetworkNode(INode node) {
		e.setNetworkNode(node);
	}

	/**
	 * Overload resolution binds this call at compile time to E's Attractor overload, so the
	 * argument keeps its Attractor type when it reaches the wrapped extension.
	 */
	@Override
	public void setNetworkNode(Attractor node) {
		e.setNetworkNode(node);
	}
	
	@Override
	public SpaceType getSpaceType() {
		return e.getSpaceType();
	}
	
	@Override
	public double getAnimationX() {
		return e.getAnimationX();
	}

	@Override
	public double getAnimationY() {
		return e.getAnimationY();
	}

	@Override
	public double getAnimationZ() {
		return e.getAnimationZ();
	}
	
	/**
	 * The before argument is handed on as is; whether it is filled in or a new Position is
	 * returned is decided by the wrapped extension.
	 */
	@Override
	public Position getAnimationPosition(Position before) {
		return e.getAnimationPosition(before);
	}
	
	
	@Override
	public boolean isAnimationVisible_xjal() {
		return e.isAnimationVisible_xjal();
	}	
	
	
	@Override
	public Agent getSpace() {
		return e.getSpace();
	}
	
	@Override
	public double getPresentationScaleOnOwnerSpace() {
		return e.getPresentationScaleOnOwnerSpace();
	}
	
	@Override
	public void setSpace(Agent newSpace) {
		e.setSpace(newSpace);
	}

	@Override
	public Agent getEnvironment() {
		return e.getEnvironment();
	}

	/**
	 * The element type T is inferred at the call site, and the list is exactly what the wrapped
	 * extension returns; the delegate neither copies nor checks it.
	 */
	@Override
	public <T extends Agent> List<T> getConnections() {
		return e.getConnections();
	}

	@Override
	public int getConnectionsNumber() {
		return e.getConnectionsNumber();
	}

	/**
	 * The index is not range-checked here; out-of-range handling is whatever the wrapped extension
	 * does.
	 */
	@Override
	public Agent getConnectedAgent(int index) {
		return e.getConnectedAgent(index);
	}

	@Override
	public Agent getRandomConnectedAgent() {
		return e.getRandomConnectedAgent();
	}

	@Override
	public boolean isConnectedTo(Agent natalInstance) {
		return e.isConnectedTo(natalInstance);
	}
	
	@Override
	public void updatePosition() {
		e.updatePosition();
	}
	
	/**
	 * Stopping, jumping and moving all run on the wrapped extension, so motion started through the
	 * delegate can be stopped through e and the other way round.
	 */
	@Override
	public void stop() {
		e.stop();
	}

	@Override
	public boolean connectTo(Agent natalInstance) {
		return e.connectTo(natalInstance);
	}

	@Override
	public boolean disconnectFrom(Agent natalInstance) {
		return e.disconnectFrom(natalInstance);
	}

	@Override
	public void disconnectFromAll() {
		e.disconnectFromAll();
	}

	/**
	 * Both send overloads forward the payload together with the receiver or the delivery type,
	 * unchanged; the same holds for the two deliver overloads below.
	 */
	@Override
	public void send(Object message, Agent natalInstance) {
		e.send(message, natalInstance);		
	}

	@Override
	public void send(Object message, MessageDeliveryType type) {
		e.send(message, type);		
	}

	@Override
	public void jumpTo(double xOfTarget, double yOfTarget) {
		e.jumpTo(xOfTarget, yOfTarget);
	}

	@Override
	public void deliver(Object message, Agent receiver) {
		e.deliver(message, receiver);
	}

	@Override
	public void deliver(Object message, MessageDeliveryType type) {
		e.deliver(message, type);
	}

	@Override
	public void jumpTo(Point target) {
		e.jumpTo(target);
	}

	@Override
	public void jumpTo(INode node, Point target) {
		e.jumpTo(node, target);
	}

	@Override
	public void jumpTo(double xOfTarget, double yOfTarget, double zOfTarget) {
		e.jumpTo(xOfTarget, yOfTarget, zOfTarget);
	}

	@Override
	public void receive(Object message) {
		e.receive(message);
	}

	@Override
	public String agentInfo() {
		return e.agentInfo();
	}

	/**
	 * Methods marked as internal API are forwarded like the public ones, so engine code calling
	 * them on the delegate changes the wrapped extension's environment and connections.
	 */
	@Override
	@MireMexInternalAPI
	public void setEnvironment_xjal(Agent environment) {
		e.setEnvironment_xjal(environment);
	}

	@Override
	public void setArrivalCallback(ArrivalCallback callback) {
		e.setArrivalCallback(callback);
	}

	@Override
	public void moveTo(double x, double y) {
		e.moveTo(x, y);
	}

	@Override
	public void moveToInTime(double x, double y, double time) {
		e.moveToInTime(x, y, time);
	}

	/**
	 * The TimeUnits argument is passed on without conversion; each timed move overload leaves any
	 * unit handling to the wrapped extension.
	 */
	@Override
	public void moveToInTime(double x, double y, double time, TimeUnits timeUnits) {
		e.moveToInTime(x, y, time, timeUnits);
	}

	@Override
	public void moveToStraight(Point target) {
		e.moveToStraight(target);
	}

	@Override
	public void moveToStraightInTime(Point target, double time) {
		e.moveToStraightInTime(target, time);
	}

	@Override
	public void moveToStraightInTime(Point target, double time, TimeUnits timeUnits) {
		e.moveToStraightInTime(target, time, timeUnits);
	}

	@Override
	public void moveToStraight(double x, double y, double z) {
		e.moveToStraight(x, y, z);
	}

	@Override
	public void moveToStraightInTime(double x, double y, double z, double time) {
		e.moveToStraightInTime(x, y, z, time);
	}

	@Override
	public void moveToStraightInTime(double x, double y, double z, double time, TimeUnits timeUnits) {
		e.moveToStraightInTime(x, y, z, time, timeUnits);
	}

	@Override
	@MireMexInternalAPI
	public void addConnection_xjal(Agent agent) {
		e.addConnection_xjal(agent);
	}

	@Override
	public void moveTo(Point target) {
		e.moveTo(target);
	}

	@Override
	public void moveToInTime(Point target, double time) {
		e.moveToInTime(target, time);
	}

	@Override
	public void moveToInTime(Point target, double time, TimeUnits timeUnits) {
		e.moveToInTime(target, time, timeUnits);
	}

	@Override
	public void moveTo(INode node, Point endPos) {
		e.moveTo(node, endPos);
	}

	@Override
	public void moveToInTime(INode node, Point endPos, double time) {
		e.moveToInTime(node, endPos, time);
	}

	@Override
	public void moveToInTime(INode node, Point endPos, double time, TimeUnits timeUnits) {
		e.moveToInTime(node, endPos, time, timeUnits);
	}

	@Override
	public void moveTo(Attractor endAttractor) {
		e.moveTo(endAttractor);
	}

	@Override
	public void moveToInTime(Attractor endAttractor, double time) {
		e.moveToInTime(endAttractor, time);
	}

	@Override
	public void moveToInTime(Attractor endAttractor, double time, TimeUnits timeUnits) {
		e.moveToInTime(endAttractor, time, timeUnits);
	}

	@Override
	@MireMexInternalAPI
	public void removeConnection_xjal(Agent agent) {
		e.removeConnection_xjal(agent);
	}

	@Override
	public void moveTo(double x, double y, double z) {
		e.moveTo(x, y, z);
	}

	@Override
	public void moveToInTime(double x, double y, double z, double time) {
		e.moveToInTime(x, y, z, time);
	}

	@Override
	public void moveToInTime(double x, double y, double z, double time, TimeUnits timeUnits) {
		e.moveToInTime(x, y, z, time, timeUnits);
	}

	/**
	 * The call targets a deprecated method, so the deprecation warning is suppressed here; the
	 * velocity accessors below do the same.
	 */
	@SuppressWarnings("deprecation")
	@Override
	@MireMexInternalAPI
	public void restoreConnections_xjal(List<?> newList) {
		e.restoreConnections_xjal(newList);
	}

	@Override
	public void moveTo(double x, double y, Path2D path2D) {
		e.moveTo(x, y, path2D);
	}

	@Override
	public void moveToInTime(double x, double y, Path2D path2D, double time) {
		e.moveToInTime(x, y, path2D, time);
	}

	@Override
	public void moveToInTime(double x, double y, Path2D path2D, double time, TimeUnits timeUnits) {
		e.moveToInTime(x, y, path2D, time, timeUnits);
	}

	@Override
	public void moveTo(Point target, Path3D path3D) {
		e.moveTo(target, path3D);
	}

	@Override
	public void moveToInTime(Point target, Path3D path3D, double time) {
		e.moveToInTime(target, path3D, time);
	}

	@Override
	public void moveToInTime(Point target, Path3D path3D, double time, TimeUnits timeUnits) {
		e.moveToInTime(target, path3D, time, timeUnits);
	}

	@Override
	public void moveTo(double x, double y, double z, Path3D path3D) {
		e.moveTo(x, y, z, path3D);
	}

	@Override
	public void moveToInTime(double x, double y, double z, Path3D path3D, double time) {
		e.moveToInTime(x, y, z, path3D, time);
	}

	@Override
	public void moveToInTime(double x, double y, double z, Path3D path3D, double time, TimeUnits timeUnits) {
		e.moveToInTime(x, y, z, path3D, time, timeUnits);
	}

	/**
	 * The others iterable is not read here; the wrapped extension iterates it and applies any
	 * empty-input handling.
	 */
	@Override
	public void moveToNearestAgent(Iterable<? extends Agent> others) {
		e.moveToNearestAgent(others);
	}
	
	@Override
	public void moveToNearestAgent(Iterable<? extends Agent> others, double maxDistance) {
		e.moveToNearestAgent(others, maxDistance);
	}

	/**
	 * The result keeps the caller's type T because it is returned straight from the wrapped
	 * extension's generic method.
	 */
	@Override
	public <T extends Agent> T getNearestAgent(Iterable<T> others) {
		return e.getNearestAgent(others);
	}

	/**
	 * The radius, with or without LengthUnits, reaches the wrapped extension unchanged; unit
	 * conversion and the contents of the returned list are its concern.
	 */
	@Override
	public <T extends Agent> List<T> agentsInRange(Iterable<T> others, double radius) {
		return e.agentsInRange(others, radius);
	}

	@Override
	public <T extends Agent> List<T> agentsInRange(Iterable<T> others, double radius, LengthUnits lengthUnits) {
		return e.agentsInRange(others, radius, lengthUnits);
	}

	@Override
	public void setAutomaticHorizontalRotation(boolean isAutomaticRotation) {
		e.setAutomaticHorizontalRotation(isAutomaticRotation);
	}

	@Override
	public boolean isAutomaticHorizontalRotation() {
		return e.isAutomaticHorizontalRotation();
	}

	@Override
	public void setAutomaticVerticalRotation(boolean isAutomaticRotation) {
		e.setAutomaticVerticalRotation(isAutomaticRotation);
	}

	@Override
	public boolean isAutomaticVerticalRotation() {
		return e.isAutomaticVerticalRotation();
	}

	@Override
	public double getTargetX() {
		return e.getTargetX();
	}

	@Override
	public double getTargetY() {
		return e.getTargetY();
	}

	@Override
	public double getTargetZ() {
		return e.getTargetZ();
	}

	@Override
	public double distanceTo(Agent other) {
		return e.distanceTo(other);
	}

	@Override
	public double distanceTo(Agent other, LengthUnits lengthUnits) {
		return e.distanceTo(other, lengthUnits);
	}

	@Override
	public double distanceTo(Point other) {
		return e.distanceTo(other);
	}

	@Override
	public double distanceTo(Point other, LengthUnits lengthUnits) {
		return e.distanceTo(other, lengthUnits);
	}

	/**
	 * The squared-distance overloads forward like distanceTo; the delegate computes no distance
	 * itself.
	 */
	@Override
	public double distanceToSq(Agent other) {
		return e.distanceToSq(other);
	}

	@Override
	public double distanceTo(double x, double y) {
		return e.distanceTo(x, y);
	}

	@Override
	public double distanceTo(double x, double y, LengthUnits lengthUnits) {
		return e.distanceTo(x, y, lengthUnits);
	}

	@Override
	public double distanceToSq(double x, double y) {
		return e.distanceToSq(x, y);
	}

	@Override
	public double distanceTo(double x, double y, double z) {
		return e.distanceTo(x, y, z);
	}

	@Override
	public double distanceTo(double x, double y, double z, LengthUnits lengthUnits) {
		return e.distanceTo(x, y, z, lengthUnits);
	}

	@Override
	public double distanceToSq(double x, double y, double z) {
		return e.distanceToSq(x, y, z);
	}

	@Override
	public boolean isMoving() {
		return e.isMoving();
	}

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public void setVelocity(double velocity) {
		e.setVelocity(velocity);
	}

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public double getVelocity() {
		return e.getVelocity();
	}

	/**
	 * The plain and SpeedUnits overloads of getSpeed and setSpeed stay separate here, and the
	 * delegate converts nothing between them.
	 */
	@Override
	public double getSpeed() {
		return e.getSpeed();
	}

	@Override
	public void setSpeed(double value) {
		e.setSpeed(value);
	}

	@Override
	public void setSpeed(double value, SpeedUnits speedUnits) {
		e.setSpeed(value, speedUnits);
	}

	@Override
	public double getSpeed(SpeedUnits speedUnits) {
		return e.getSpeed(speedUnits);
	}

	/**
	 * Arrival time is read from the wrapped extension's current motion, so it reflects moves
	 * started through either object.
	 */
	@Override
	public double timeToArrival() {
		return e.timeToArrival();
	}

	@Override
	public double timeToArrival(TimeUnits timeUnits) {
		return e.timeToArrival(timeUnits);
	}

	/**
	 * The destination is passed straight through, so the copy is made from the wrapped extension's
	 * state rather than from the delegate.
	 */
	@Override
	public void copyToAndDestroyOnSpaceTypeChange_xjal(ExtAgentInteractive destination) {
		e.copyToAndDestroyOnSpaceTypeChange_xjal(destination);
	}
	
	
	/**
	 * Returns a constant instead of asking the wrapped extension, so the delegate reports 110
	 * whatever priority e itself reports.
	 */
	@Override
	@MireMexInternalAPI
	public int priority() {
		return 110;
	}
	
	
}
