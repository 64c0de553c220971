package com.miremex.libraries.road;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.AbstractRoadMarkup;
import com.miremex.engine.markup.BusStop;
import com.miremex.engine.markup.Intersection;
import com.miremex.engine.markup.ParkingLot;
import com.miremex.engine.markup.Road;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The driving model of one car agent in a road network: where the car is (its lane, or a lane
 * connector of an intersection, and the offset of its front there), its speeds, and the lanes it
 * still has to pass to its destination. Its road network descriptor moves it step by step: the
 * car accelerates to its preferred speed, brakes to keep its distance to the car ahead and to stop
 * before a red stop line or connector, and changes lanes.
 */
class Car_xjal implements ICarHelper, Serializable {
    final Agent agent;
    final RoadNetworkDescriptor roadNetworkDescriptor;
    private CarMoveTo<?> moveTo;
    /** Metres, metres per second, metres per second squared. */
    private double length;
    private double width = 2.0;
    private double preferredSpeed;
    private double maxAcceleration;
    private double maxDeceleration;
    double speed;
    double acceleration;
    LaneSegment lane;
    /** Distance of the car's front from the start of its lane, in pixels. */
    double offset;
    /** The lanes after the current one that lead to the destination. */
    final List<LaneSegment> path = new ArrayList<>();
    private RouteDestination destination;
    private Route route;
    private boolean moving;
    boolean arriving;
    private boolean routeLocked;
    private double distanceDriven;
    private final double enterTime;
    private int preferredLane = -1;
    private int laneFrom;
    private int laneTo = Integer.MAX_VALUE;
    private ParkingLot parkingLot;
    /** Model time in seconds until which the car is changing to the lane it is on. */
    double laneChangeEnd = Double.NEGATIVE_INFINITY;
    private static final long serialVersionUID = 1L;

    Car_xjal(Agent agent, RoadNetworkDescriptor roadNetworkDescriptor, double length, LaneSegment lane, double offset) {
        this.agent = agent;
        this.roadNetworkDescriptor = roadNetworkDescriptor;
        this.length = length;
        this.lane = lane;
        this.offset = offset;
        this.enterTime = agent.time();
    }

    /**
     * The car appears at the place and starts at the given speed.
     */
    void enterNetwork(RouteDestination place, double initialSpeed) {
        speed = initialSpeed;
    }

    /**
     * Finds the car's way to the destination. A car that stands takes the given speed to start
     * with. Where no way leads there, the CarMoveTo block sends the car to its way-not-found exit.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    void initialize(CarMovingDestinationWrapper wrapper, double initialSpeed) {
        if (speed == 0) {
            speed = initialSpeed;
        }
        destination = (RouteDestination) wrapper.destination;
        path.clear();
        if (lane == null) {
            roadNetworkDescriptor.leaveParkingLot(this);
        }
        route = roadNetworkDescriptor.findRoute(this, destination, wrapper.includeRoads, wrapper.avoidRoads, path);
        RoadTrafficLibraryConstants.CarWayNotFoundReason reason = route == null ? RoadTrafficLibraryConstants.CarWayNotFoundReason.WAY_DOES_NOT_EXIST
                : destination instanceof ParkingLotDestination lot && roadNetworkDescriptor.reserveSpace(agent, lot) < 0
                        ? RoadTrafficLibraryConstants.CarWayNotFoundReason.COULD_NOT_RESERVE_PARKING_SPACE : null;
        if (reason != null) {
            CarMoveTo block = moveTo;
            roadNetworkDescriptor.later(0, () -> block.markWayNotFound(agent, reason));
            moving = false;
        }
    }

    void setRouteLocked(boolean routeLocked) {
        this.routeLocked = routeLocked;
    }

    /** The CarMoveTo block that now drives the car. */
    void startGiveWay(CarMoveTo<?> moveTo) {
        this.moveTo = moveTo;
    }

    void startRoute() {
        moving = true;
        arriving = false;
    }

    /** The car has reached its destination: it stands there until it is sent on. */
    void stopRoute() {
        moving = false;
        moveTo = null;
        destination = null;
        path.clear();
        speed = 0;
        acceleration = 0;
    }

    boolean isMovingToDestination() {
        return moving && moveTo != null && destination != null && !arriving;
    }

    /** The destination's offset when it is on the car's current lane, else -1. */
    double destinationOffsetOnLane() {
        return path.isEmpty() && destination != null ? destination.getLaneOffset() : -1;
    }

    /** Called by the descriptor when the car's front has reached its destination. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    void arrive() {
        if (destination instanceof ParkingLotDestination lot) {
            roadNetworkDescriptor.park(this, (ParkingLot) lot.node.getSidePart());
        }
        CarMoveTo block = moveTo;
        if (block != null) {
            block.stopCarDelay(agent);
        }
    }

    /** Leaves the road network. */
    void dispose() {
        roadNetworkDescriptor.removeCar(this);
        moving = false;
        moveTo = null;
    }

    @Override
    public void exit() {
        dispose();
        CarExtensionLookup.getExtension(agent).setCar(null);
    }

    void addDistance(double meters) {
        distanceDriven += meters;
    }

    RuntimeException error(String message) {
        return agent.error(message);
    }

    RoadNetworkDescriptor getRoadNetworkDescriptor() {
        return roadNetworkDescriptor;
    }

    /** The engine of the car's agent. */
    Engine getEngine() {
        return agent.getEngine();
    }

    CarMoveTo<?> getMoveTo() {
        return moveTo;
    }

    /** Where the car's front is on its lane, or where it stands in its parking space. */
    private Position position() {
        return lane == null ? parkingLot.getSpacePosition(parkingLot.getParkingSpaceIndex(agent)) : lane.positionAt(offset, new Position());
    }

    Point getCurrentPoint() {
        return position();
    }

    double getCurrentZ() {
        return position().z;
    }

    double getCurrentRotation() {
        return position().rotation;
    }

    double getCurrentVerticalRotation() {
        return position().verticalRotation;
    }

    double getTravelledOffset() {
        return roadNetworkDescriptor.toMeters(offset);
    }

    /** Metres left to the destination, or 0 without one. */
    double getRemainingDistance() {
        if (destination == null) {
            return 0;
        }
        double px = -offset;
        LaneSegment last = lane;
        for (LaneSegment l : path) {
            px += last.length;
            last = l;
        }
        return roadNetworkDescriptor.toMeters(px + destination.getLaneOffset());
    }

    double getLength() { return length; }
    double getLength(LengthUnits units) { return LengthUnits.METER.convertTo(length, units); }
    void setLength(double length) { this.length = length; }
    void setLength(double length, LengthUnits units) { this.length = units.convertTo(length, LengthUnits.METER); }
    double getWidth() { return width; }
    double getWidth(LengthUnits units) { return LengthUnits.METER.convertTo(width, units); }
    double getSpeed() { return speed; }

    double getAverageSpeed() {
        double t = agent.time() - enterTime;
        return t > 0 ? distanceDriven / t : 0;
    }

    double getPreferredSpeed() { return preferredSpeed; }
    double getPreferredSpeed(SpeedUnits units) { return SpeedUnits.MPS.convertTo(preferredSpeed, units); }
    void setPreferredSpeed(double metersPerSecond) { preferredSpeed = metersPerSecond; }
    void setPreferredSpeed(double value, SpeedUnits units) { preferredSpeed = units.convertTo(value, SpeedUnits.MPS); }
    double getAcceleration() { return acceleration; }
    double getAcceleration(AccelerationUnits units) { return AccelerationUnits.MPS_SQ.convertTo(acceleration, units); }
    double getMaxAcceleration() { return maxAcceleration; }
    double getMaxAcceleration(AccelerationUnits units) { return AccelerationUnits.MPS_SQ.convertTo(maxAcceleration, units); }
    double getMaxDeceleration() { return maxDeceleration; }
    double getMaxDeceleration(AccelerationUnits units) { return AccelerationUnits.MPS_SQ.convertTo(maxDeceleration, units); }
    void setMaxDeceleration(double value) { maxDeceleration = value; }
    void setMaxDeceleration(double value, AccelerationUnits units) { maxDeceleration = units.convertTo(value, AccelerationUnits.MPS_SQ); }
    void setMaxAcceleration(double value) { maxAcceleration = value; }
    void setMaxAcceleration(double value, AccelerationUnits units) { maxAcceleration = units.convertTo(value, AccelerationUnits.MPS_SQ); }
    boolean isAccelerating() { return acceleration > 0; }
    boolean isDecelerating() { return acceleration < 0; }
    Route getRoute() { return route; }

    Road getRoad() {
        return parkingLot == null && lane.intersection == null ? lane.lane.road : null;
    }

    Intersection getIntersection() {
        return lane == null ? null : lane.intersection;
    }

    ParkingLot getParkingLot() {
        return parkingLot;
    }

    void setParkingLot(ParkingLot parkingLot) {
        this.parkingLot = parkingLot;
    }

    BusStop getBusStop() {
        return null;
    }

    boolean isCarOn(AbstractRoadMarkup roadMarkup) {
        return roadMarkup != null && (roadMarkup == getRoad() || roadMarkup == parkingLot || roadMarkup == getIntersection());
    }

    /** Distance from the road's start along its axis, in metres. */
    double getRoadOffset() {
        double px = lane.lane.forward ? offset : lane.length - offset;
        return roadNetworkDescriptor.toMeters(px);
    }

    double getRoadOffset(LengthUnits units) { return LengthUnits.METER.convertTo(getRoadOffset(), units); }
    boolean isOnForwardSide() { return lane.lane.forward; }
    boolean isChangingLane() { return agent.time(TimeUnits.SECOND) < laneChangeEnd; }
    int getLaneIndex() { return lane.laneIndex; }

    Agent getCarInFront() {
        Car_xjal ahead = lane.carAhead(this);
        if (ahead == null && !path.isEmpty()) {
            ahead = path.get(0).lastCar();
        }
        return ahead == null ? null : ahead.agent;
    }

    double getDistanceDriven() { return distanceDriven; }
    double getDistanceDriven(LengthUnits units) { return LengthUnits.METER.convertTo(distanceDriven, units); }
    void resetDistanceDriven() { distanceDriven = 0; }
    void setPreferredLane(int laneIndex) { preferredLane = laneIndex; }
    void setPreferredLane(int laneIndex, double distanceFromRoad) { preferredLane = laneIndex; }
    void setPreferredLane(int laneIndex, double distanceFromRoad, LengthUnits units) { preferredLane = laneIndex; }
    int getPreferredLane() { return preferredLane; }
    void discardPreferredLane() { preferredLane = -1; }

    /** The lowest and highest lane index the car may take on the roads it passes. */
    void setLaneSelectionPolicy(int laneFrom, int laneTo) {
        this.laneFrom = laneFrom;
        this.laneTo = laneTo;
    }

    /** The lane index the car takes on a road direction with the given number of lanes. */
    int laneIndexOn(int laneCount) {
        int wanted = preferredLane >= 0 ? preferredLane : lane.laneIndex;
        wanted = Math.max(laneFrom, Math.min(laneTo, wanted));
        return Math.max(0, Math.min(laneCount - 1, wanted));
    }

    @Override
    public String toString() {
        return agent + " on " + lane + " at " + offset;
    }
}
