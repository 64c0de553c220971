/*
 * Wraps a car agent's extension around a Car_xjal helper that does the actual driving, and
 * forwards almost every query and setting to it. The helper's road network descriptor decides the
 * mode. While it is null, position and speed fall back to the inherited continuous movement. Once
 * it is set, position is copied from the helper and direct speed changes are refused. A manual
 * speed is stored beforehand and handed to the helper when the car is started or its route is
 * built. The helper must be attached with setCar before any method that reads car without a null
 * check.
 */
package com.miremex.libraries.road;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtDefaultAnimationProvider;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.ExtEntityContinuousDelegate;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.AbstractRoadMarkup;
import com.miremex.engine.markup.BusStop;
import com.miremex.engine.markup.Intersection;
import com.miremex.engine.markup.ParkingLot;
import com.miremex.engine.markup.Road;
import com.miremex.engine.markup.RoadNetwork;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Internal class, shouldn't be created by user.
 */
public class CarExtension extends ExtEntityContinuousDelegate<ExtEntity> implements ICar, Serializable {
    /**
     * Transient and excluded from default serialization. It stays null until setCar is called, and
     * only getRoadNetworkDescriptor, getSpeed, getSpeed(units) and getAverageSpeed guard against
     * that.
     */
    @MireMexCustomSerialization
    private transient Car_xjal car;
    /**
     * One Position instance is refilled by syncPosition on every update instead of allocating a
     * new one each time.
     */
    private Position position = new Position();
    /**
     * Speed handed to the helper when the car enters the network or is initialized. getSpeed
     * reports it while the helper has no movement target.
     */
    private double manualSpeed;
    private boolean highlighted;

    /**
     * Filled lazily by getDefaultAnimation and reused afterwards.
     */
    ShapeTopLevelPresentationGroup defaultAnimation = null;
    private static final long serialVersionUID = 1L;

    /**
     * Unlike buildRoute, this leaves manualSpeed unchanged after passing it on.
     */
    void startAction(RouteDestination destination) {
        car.enterNetwork(destination, manualSpeed);
    }

    /**
     * Copies the include roads into a set, then removes each avoid road from it; any successful
     * removal marks a conflict. Example: include [A,B] and avoid [B,C] give the conflict set {B},
     * while C is ignored, so an exception naming B is thrown. The set serves only this check; the
     * original arrays, possibly null, are what go into the wrapper.
     */
    void buildRoute(RoadDestination destination, Road[] includeRoadsArray, Road[] avoidRoadsArray) {
        Set<Road> includeRoads = new HashSet<>();
        if (includeRoadsArray != null) {
            for (Road includeRoad : includeRoadsArray) {
                includeRoads.add(includeRoad);
            }
        }
        Set<Road> errorRoads = new HashSet<>();
        if (avoidRoadsArray != null) {
            for (Road avoidRoad : avoidRoadsArray) {
                // remove returns true only for a road present in both lists. A repeated avoid road
                // finds it already gone, so each conflicting road is reported once.
                if (includeRoads.remove(avoidRoad)) {
                    errorRoads.add(avoidRoad);
                }
            }
        }
        if (!errorRoads.isEmpty()) {
            String errMsg = "Impossible to build a route for car [%s]: road [%s] is included in both include roads and avoid roads lists.";
            StringBuilder errRoadsStringBuilder = new StringBuilder();
            errorRoads.forEach(road -> {
                // A comma goes before every entry except the first, producing text such as "A,B".
                if (!errRoadsStringBuilder.isEmpty()) {
                    errRoadsStringBuilder.append(",");
                }
                errRoadsStringBuilder.append(road.toString());
            });
            errMsg = String.format(errMsg, car, errRoadsStringBuilder);
            throw new IllegalArgumentException(errMsg);
        }

        // The wrapper turns null arrays into empty ones, so the helper always receives non-null
        // lists.
        CarMovingDestinationWrapper movingDestination = new CarMovingDestinationWrapper(destination, includeRoadsArray, avoidRoadsArray);
        car.initialize(movingDestination, manualSpeed);
        // Zeroing here means a later start uses 0 unless setManualSpeed is called again.
        manualSpeed = 0.0;
    }

    void setSimulated(boolean isSimulated) {
        car.setRouteLocked(isSimulated);
    }

    void setManualSpeed(double manualSpeed) {
        this.manualSpeed = manualSpeed;
    }

    void setParkingLot(ParkingLot parkingLot) {
        car.setParkingLot(parkingLot);
    }

    double getManualSpeed() {
        return manualSpeed;
    }

    CarExtension(Agent agent) {
        super(agent);
    }

    ICarHelper getHelper() {
        return car;
    }

    Car_xjal getCar() {
        return car;
    }

    void setCar(Car_xjal car) {
        this.car = car;
    }


    /**
     * Outside a road network the inherited continuous movement drives the position. Inside one,
     * the helper's state is copied in.
     */
    @Override
    public void updatePosition() {
        if (getRoadNetworkDescriptor() == null) {
            super.updatePosition();
        } else {
            syncPosition();
        }
    }

    /**
     * Copies the helper's point, height and both rotations into the shared Position, then hands
     * that object to the agent.
     */
    private void syncPosition() {
        position.x = car.getCurrentPoint().getX();
        position.y = car.getCurrentPoint().getY();
        position.z = car.getCurrentZ();
        position.rotation = car.getCurrentRotation();
        position.verticalRotation = car.getCurrentVerticalRotation();
        getAgent().setPosition(position);
    }

    /**
     * On first use, asks the agent's default animation provider extension to create the animation,
     * then returns the cached result.
     */
    @MireMexInternalAPI
    public ShapeTopLevelPresentationGroup getDefaultAnimation() {
        if (defaultAnimation == null) {
            defaultAnimation = getAgent().<ExtDefaultAnimationProvider>ext(ExtDefaultAnimationProvider.class).createDefaultAnimation();
        }
        return defaultAnimation;
    }

    @MireMexInternalAPI
    public ShapeTopLevelPresentationGroup createDefaultAnimation() {
        return new ShapeTopLevelPresentationGroup(getAgent(),true,0,0,0,0,
            new CarShapeAnimation(getAgent()));
    }


    /**
     * Forwards the click to the descriptor only when the car belongs to a network, and reports the
     * click as handled in either case.
     */
    @MireMexInternalAPI
    public boolean onClick() {
        if (getRoadNetworkDescriptor() != null) {
            getRoadNetworkDescriptor().onClickCar(getAgent());
        }
        return true;
    }

    @Override
    public boolean isHighlighted() {
        return highlighted;
    }

    double getTravelledOffset() {
        return car.getTravelledOffset();
    }

    double getRemainingDistance() {
        return car.getRemainingDistance();
    }

    @Override
    public double getLength() {
        return car.getLength();
    }

    @Override
    public double getLength(LengthUnits units) {
        return car.getLength(units);
    }

    @Override
    public double getWidth() {
        return car.getWidth();
    }

    @Override
    public double getWidth(LengthUnits units) {
        return car.getWidth(units);
    }

    @Override
    public void setLength(double length) {
        car.setLength(length);
    }

    @Override
    public void setLength(double length, LengthUnits units) {
        car.setLength(length, units);
    }

    /**
     * The only network accessor that tolerates a missing helper: it returns null instead of
     * failing.
     */
    @Override
    public RoadNetworkDescriptor getRoadNetworkDescriptor() {
        return car != null ? car.roadNetworkDescriptor : null;
    }

    /**
     * Reads through both the helper and its descriptor without checks, so both must already be
     * set.
     */
    @Override
    public RoadNetwork getRoadNetwork() {
        return car.roadNetworkDescriptor.roadNetwork;
    }

    @Override
    public void highlight(boolean highlight) {
        highlighted = highlight;
    }

    /**
     * There are three cases. With a helper that has a movement target, the helper's speed is
     * returned. With a helper but no target, the stored manual speed is returned. Without a
     * helper, the inherited speed is returned.
     */
    @Override
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
    public double getSpeed() {
        if (car != null) {
            if (car.getMoveTo() != null) {
                return car.getSpeed();
            }
            return manualSpeed;
        } else {
            return super.getSpeed();
        }
    }

    /**
     * Returns 0 while no helper is attached.
     */
    @Override
    public double getAverageSpeed() {
        if (car != null) {
            return car.getAverageSpeed();
        }
        return 0;
    }

    /**
     * Treats the average speed as metres per second and converts it into the requested units.
     */
    @Override
    public double getAverageSpeed(SpeedUnits units) {
        return SpeedUnits.MPS.convertTo(getAverageSpeed(), units);
    }

    /**
     * Same three cases as getSpeed, with each value converted from metres per second.
     */
    @Override
    public double getSpeed(SpeedUnits units) {
        if (car != null) {
            if (car.getMoveTo() != null) {
                return SpeedUnits.MPS.convertTo(car.getSpeed(), units);
            }
            return SpeedUnits.MPS.convertTo(manualSpeed, units);
        } else {
            return super.getSpeed(units);
        }
    }

    /**
     * True only for a strictly positive speed, which before entry into a network may be the manual
     * speed.
     */
    @Override
    public boolean isMoving() {
        if (getSpeed() > 0)
            return true;
        else
            return false;
    }

    @Override
    public double getPreferredSpeed() {
        return car.getPreferredSpeed();
    }

    @Override
    public double getPreferredSpeed(SpeedUnits units) {
        return car.getPreferredSpeed(units);
    }

    @Override
    public void setPreferredSpeed(double metersPerSecond) {
        car.setPreferredSpeed(metersPerSecond);
    }

    @Override
    public void setPreferredSpeed(double value, SpeedUnits units) {
        car.setPreferredSpeed(value, units);
    }

    @Override
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS_SQ)
    public double getAcceleration() {
        return car.getAcceleration();
    }

    @Override
    public double getAcceleration(AccelerationUnits units) {
        return car.getAcceleration(units);
    }

    @Override
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS_SQ)
    public double getMaxAcceleration() {
        return car.getMaxAcceleration();
    }

    @Override
    public double getMaxAcceleration(AccelerationUnits units) {
        return car.getMaxAcceleration(units);
    }

    @Override
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS_SQ)
    public double getMaxDeceleration() {
        return car.getMaxDeceleration();
    }

    @Override
    public double getMaxDeceleration(AccelerationUnits units) {
        return car.getMaxDeceleration(units);
    }

    @Override
    public void setMaxDeceleration(double metersPerSquareSecond) {
        car.setMaxDeceleration(metersPerSquareSecond);
    }

    @Override
    public void setMaxDeceleration(double value, AccelerationUnits units) {
        car.setMaxDeceleration(value, units);
    }

    @Override
    public void setMaxAcceleration(double metersPerSquareSecond) {
        car.setMaxAcceleration(metersPerSquareSecond);
    }

    @Override
    public void setMaxAcceleration(double value, AccelerationUnits units) {
        car.setMaxAcceleration(value, units);
    }

    @Override
    public boolean isAccelerating() {
        return car.isAccelerating();
    }

    @Override
    public boolean isDecelerating() {
        return car.isDecelerating();
    }

    @Override
    public Route getRoute() {
        return car.getRoute();
    }

    @Override
    public Road getRoad() {
        return car.getRoad();
    }

    @Override
    public Intersection getIntersection() {
        return car.getIntersection();
    }

    @Override
    public ParkingLot getParkingLot() {
        return car.getParkingLot();
    }

    @Override
    public BusStop getBusStop() {
        return car.getBusStop();
    }

    @Override
    public boolean isCarOn(AbstractRoadMarkup roadMarkup) {
        return car.isCarOn(roadMarkup);
    }

    @Override
    public double getRoadOffset() {
        return car.getRoadOffset();
    }

    @Override
    public double getRoadOffset(LengthUnits units) {
        return car.getRoadOffset(units);
    }

    @Override
    public boolean isOnForwardSide() {
        return car.isOnForwardSide();
    }

    @Override
    public boolean isChangingLane() {
        return car.isChangingLane();
    }

    @Override
    public int getLaneIndex() {
        return car.getLaneIndex();
    }

    @Override
    public Agent getCarInFront() {
        return car.getCarInFront();
    }

    @Override
    public double getDistanceDriven() {
        return car.getDistanceDriven();
    }

    @Override
    public double getDistanceDriven(LengthUnits units) {
        return car.getDistanceDriven(units);
    }

    @Override
    public void resetDistanceDriven() {
        car.resetDistanceDriven();
    }

    /**
     * Inside a road network the helper's driving logic owns the speed, so the error built by the
     * helper is thrown. Otherwise the inherited setter applies.
     */
    @Override
    public void setSpeed(double speed, SpeedUnits units) {
        if (getRoadNetworkDescriptor() != null) {
            throw car.error("Cannot set speed to a Car agent. Speed of the car agent is controlled by internal logic of cars behavior. Use setPreferredSpeed() method to set preferred speed of the car.");
        } else {
            super.setSpeed(speed, units);
        }
    }

    @Override
    public void setSpeed(double metersPerSecond) {
        if (getRoadNetworkDescriptor() != null) {
            throw car.error("Cannot set speed to a Car agent. Speed of the car agent is controlled by internal logic of cars behavior. Use setPreferredSpeed() method to set preferred speed of the car.");
        } else {
            super.setSpeed(metersPerSecond);
        }
    }

    @Override
    public void setPreferredLane(int laneIndex) {
        car.setPreferredLane(laneIndex);
    }

    @Override
    public void setPreferredLane(int laneIndex, double distanceFromRoad) {
        car.setPreferredLane(laneIndex, distanceFromRoad);
    }

    @Override
    public void setPreferredLane(int laneIndex, double distanceFromRoad, LengthUnits units) {
        car.setPreferredLane(laneIndex, distanceFromRoad, units);
    }

    @Override
    public int getPreferredLane() {
        return car.getPreferredLane();
    }

    @Override
    public void discardPreferredLane() {
        car.discardPreferredLane();
    }

    /**
     * Not part of the overridden interface; it passes the lane index and policy value straight to
     * the helper.
     */
    public void setLaneSelectionPolicy(int laneIndex, int laneSelectionPolicy) {
        car.setLaneSelectionPolicy(laneIndex, laneSelectionPolicy);
    }
}
