/*
 * Gathers the movement and spatial queries for an agent extension: instant jumps, moves to points,
 * network nodes or the nearest agent, range searches, and distance with optional LengthUnits. It
 * also covers speed and arrival time, automatic rotation, and the level, network and route
 * provider the agent is placed in. ExtAgentGIS builds on this interface.
 */
package com.miremex.engine;

import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INode;
import com.miremex.engine.markup.Level;

import java.util.List;

@MireMexInternalAPI
public interface ExtAgentWithSpatialMetrics extends ExtAnimationParams {
	
	void stop();

	void moveTo(double x, double y);

	/**
	 * Each kind of target comes as a moveTo and a moveToInTime overload, and the timed form takes
	 * a duration, optionally with TimeUnits.
	 */
	void moveTo(Point target);

	void moveToInTime(Point target, double time);

	void moveToInTime(Point target, double time, TimeUnits timeUnits);

	void moveToStraight(Point target);

	void moveToStraightInTime(Point target, double time);

	void moveToStraightInTime(Point target, double time, TimeUnits timeUnits);

	void moveTo(INode destinationNode, Point localPosition);

	void moveToInTime(double x, double y, double time);

	void moveToInTime(double x, double y, double time, TimeUnits timeUnits);

	void moveToInTime(INode destinationNode, Point targetPos, double time);

	void moveToInTime(INode destinationNode, Point targetPos, double time, TimeUnits timeUnits);

	void jumpTo(double targetX, double targetY);
 
	void jumpTo(Point target);

	void jumpTo(INode node, Point target);
	
	/**
	 * A single callback setter serves all the move methods declared here.
	 */
	void setArrivalCallback(ArrivalCallback callback);

	void moveToNearestAgent(Iterable<? extends Agent> others);

	void moveToNearestAgent(Iterable<? extends Agent> others, double maxDistance);

	<T extends Agent> T getNearestAgent(Iterable<T> others);

	<T extends Agent> List<T> agentsInRange(Iterable<T> others, double radius);
	

	<T extends Agent> List<T> agentsInRange(Iterable<T> others, double radius, LengthUnits radiusUnits);

	void setAutomaticHorizontalRotation(boolean isAutomaticRotation);

	boolean isAutomaticHorizontalRotation();

	double getTargetX();

	double getTargetY();

	double distanceTo(Agent other);

	double distanceTo(Agent other, LengthUnits lengthUnits);

	double distanceTo(Point other);

	double distanceTo(Point other, LengthUnits lengthUnits);

	double distanceTo(double x, double y);

	double distanceTo(double x, double y, LengthUnits lengthUnits);

	boolean isMoving();

	/**
	 * The velocity pair is deprecated, while the setSpeed and getSpeed overloads below cover the
	 * same quantity, with or without SpeedUnits.
	 */
	@Deprecated
	void setVelocity(double value);
	
	@Deprecated
	double getVelocity();

	void setSpeed(double value);

	void setSpeed(double value, SpeedUnits speedUnits);
	
	double getSpeed();

	double getSpeed(SpeedUnits speedUnits);

	double timeToArrival();

	double timeToArrival(TimeUnits timeUnits);
	
	void updatePosition();
	
	

	Level getLevel();
	
	
	void setLevel(Level newValue);
	
	
	INetwork getNetwork();	
	
		
	void setNetwork(INetwork newValue);

		
	/**
	 * Marked internal, this sets network, node and offset in one call, unlike the separate public
	 * setters around it.
	 */
	@MireMexInternalAPI
	void setNetworkInternal(INetwork network, INode networkNode, Position offset);
	
	
	INode getNetworkNode();

	
	/**
	 * The node-and-offset form is deprecated; the single-argument setNetworkNode below is not.
	 */
	@Deprecated
	void setNetworkNode(INode node, Point offset);
	
		
	void setNetworkNode(INode networkNode);		

	 
	SpaceType getSpaceType();
	
	IRouteProvider getRouteProvider();
	
	void setRouteProvider(IRouteProvider routeProvider);
	
}
