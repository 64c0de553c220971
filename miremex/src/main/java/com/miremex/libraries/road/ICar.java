/*
 * Declares what a car agent of the road network exposes: its network, its speeds and accelerations
 * and whether it is speeding up or slowing down, its route, where it is (road, intersection,
 * parking lot or bus stop, offset, side and lane), the car ahead, the distance driven, and a
 * preferred lane it can be given and later discard. Most quantities come in pairs: a getter
 * without units and an overload that takes SpeedUnits, AccelerationUnits or LengthUnits.
 */
package com.miremex.libraries.road;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.AbstractRoadMarkup;
import com.miremex.engine.markup.BusStop;
import com.miremex.engine.markup.Intersection;
import com.miremex.engine.markup.ParkingLot;
import com.miremex.engine.markup.Road;
import com.miremex.engine.markup.RoadNetwork;

/**
 * What a car agent of the road traffic library offers: its place in the road network, its speeds
 * and accelerations, its route and its lane.
 */
public interface ICar {
    boolean isHighlighted();
    RoadNetworkDescriptor getRoadNetworkDescriptor();
    RoadNetwork getRoadNetwork();
    double getAverageSpeed();
    double getAverageSpeed(SpeedUnits units);
    double getPreferredSpeed();
    double getPreferredSpeed(SpeedUnits units);
    /**
     * Without units the value is taken in metres per second, as the parameter name states; the
     * overload below takes it in the given units.
     */
    void setPreferredSpeed(double metersPerSecond);
    void setPreferredSpeed(double value, SpeedUnits units);
    double getAcceleration();
    double getAcceleration(AccelerationUnits units);
    double getMaxAcceleration();
    double getMaxAcceleration(AccelerationUnits units);
    double getMaxDeceleration();
    double getMaxDeceleration(AccelerationUnits units);
    void setMaxDeceleration(double metersPerSquareSecond);
    void setMaxDeceleration(double value, AccelerationUnits units);
    void setMaxAcceleration(double metersPerSquareSecond);
    void setMaxAcceleration(double value, AccelerationUnits units);
    boolean isAccelerating();
    boolean isDecelerating();
    Route getRoute();
    Road getRoad();
    Intersection getIntersection();
    ParkingLot getParkingLot();
    BusStop getBusStop();
    boolean isCarOn(AbstractRoadMarkup roadMarkup);
    double getRoadOffset();
    double getRoadOffset(LengthUnits units);
    boolean isOnForwardSide();
    boolean isChangingLane();
    int getLaneIndex();
    Agent getCarInFront();
    double getDistanceDriven();
    double getDistanceDriven(LengthUnits units);
    void resetDistanceDriven();
    void setPreferredLane(int laneIndex);
    void setPreferredLane(int laneIndex, double distanceFromRoad);
    void setPreferredLane(int laneIndex, double distanceFromRoad, LengthUnits units);
    int getPreferredLane();
    void discardPreferredLane();
}
