/*
 * Models a train as an ordered list of rail cars in a rail yard, plus the cars whose side has
 * already left the yard, and drives its motion while a TrainMoveTo block controls it. A move
 * request becomes a Movement record, which is either active or suspended. startMovement registers
 * the route tracks, ramps the speed through scheduled step events, and schedules the final
 * braking, the braking for blocked tracks and the callbacks at marked positions on tracks. The
 * yard and the block call back through onEnterTrack, onAtSwitch, onBlockedTrack, onTrackFreed and
 * onArrivedAtTarget, and these reschedule that work. Speed lives on the first car in the yard, and
 * head and tail queries map car-level track, offset and orientation through each car's orientation
 * relative to the train.
 */
package com.miremex.libraries.rail;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.ExtEntityContinuousDelegate;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.Utilities;
import com.miremex.engine.database.LogEntryFactory;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.engine.markup.PositionOnTrack;
import com.miremex.engine.markup.RailwayNetwork;
import com.miremex.engine.markup.RailwayTrack;
import com.miremex.engine.routing.PathMovementDirection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Extension that has the Train functionality.
 */
public class TrainExtension extends ExtEntityContinuousDelegate<ExtEntity> implements ITrain {
    // --------- Collections fields ---------
    private RailYard_xjal railYard;
    /**
     * Cars still inside the rail yard, in train order. The first of them carries the train's
     * speed, which getSpeed, setSpeed and isMoving all read, so most movement code needs this list
     * to be non-empty.
     */
    private LinkedList<Agent> cars = new LinkedList<Agent>();
    /**
     * Cars that have left the yard. moveHeadOutOfYard moves them here one at a time, and
     * transferExitingCars moves them back into cars once cars is empty. While this list is
     * non-empty, getAllCars merges both lists.
     */
    private LinkedList<Agent> exitingCars = new LinkedList<Agent>();

    // --------- Internal movement state ---------
    // Speeds and distances
    private boolean orientedAsItsOnlyCar;
    /**
     * Target speed in m/s, used when starting, resuming or re-accelerating. setCruiseSpeed reports
     * an error for values outside (0, 200] and for any change while the train is moving.
     */
    private double cruiseSpeed;
    /**
     * Acceleration in m/s²; changeSpeedTo uses it to time each speed step when the speed goes up.
     */
    private double acceleration;
    /**
     * Deceleration in m/s²; it times the downward speed steps and gives the braking distance
     * v²/(2·deceleration) in the braking-time methods and pauseMovement.
     */
    private double deceleration;
    /**
     * Number of step events in a speed ramp. changeSpeedTo applies the first increment,
     * continueSpeedChange applies the rest, and step MAX_SPEED_STEPS snaps the speed to the
     * target.
     */
    private static final int MAX_SPEED_STEPS = 20;
    /**
     * Tracks on which this train holds reservations; finishYardExit removes the reservation from
     * each and then clears the list.
     */
    @MireMexCustomSerialization  transient List<RailTrackImpl> registeredTracks = new ArrayList<RailTrackImpl>();

    // Movement information
    @MireMexCustomSerialization private transient Movement activeMovement;
    /**
     * Movement kept while the train is stopped by stopMovement, or waiting after planRoute while
     * paused at zero speed. resumeMovement restarts it and then clears it; getMovement falls back
     * to it only when activeMovement is null.
     */
    @MireMexCustomSerialization transient Movement suspendedMovement;

    // Movement events
    private TrainMoveTo trainMoveTo;
    /**
     * Pending event for the next step of a speed ramp; null when no ramp is running.
     */
    private TrainMoveTo.TrainChangesSpeed speedChange;
    /**
     * Event scheduled by pauseMovement for the time the train needs to brake to zero; resumeTrain
     * and cancelPendingEvents reset it.
     */
    private TrainMoveTo.TrainPause pause;
    /**
     * Set by pauseTrain and cleared by resumeTrain. While it is set, changeSpeedTo turns any
     * non-zero target into a pause, and onTrackFreed ignores freed tracks.
     */
    boolean paused = false;
    /**
     * Event at the moment the head must start braking to stop at a final target;
     * scheduleFinalDeceleration creates it only for movements with finalStop set.
     */
    private TrainMoveTo.TrainDeceleration finalDeceleration;
    /**
     * Position callbacks pending for the front of the train; scheduleCallbacks rebuilds them for
     * each new front track.
     */
    private final List<RailYard_xjal.CallbackAtPositionOnTrack> frontCallbacks = new ArrayList<RailYard_xjal.CallbackAtPositionOnTrack>();
    /**
     * Position callbacks pending for the back of the train, rebuilt when the tail moves onto its
     * next track.
     */
    private final List<RailYard_xjal.CallbackAtPositionOnTrack> backCallbacks = new ArrayList<RailYard_xjal.CallbackAtPositionOnTrack>();
    /**
     * Entries of (position, front flag, engine time). scheduleCallbacks skips a position only if
     * the exact triplet for the current time is present, so an entry suppresses a callback at a
     * single instant.
     */
    final Set<Triplet<PositionOnTrack<?>, Boolean, Double>> skippedPositions = new HashSet<>();
    /**
     * Schedules braking before the first blocked track on the route and remembers that track so
     * onTrackFreed can re-accelerate.
     */
    DecelerationHandler decelerationHandler = new DecelerationHandler();

    /**
     * Holds the model time in seconds of the last distance update, not a distance;
     * getDistanceDriven multiplies the time elapsed since then by the velocity.
     */
    private double distanceAtLastUpdate;
    /**
     * Distance in meters banked up to the time in distanceAtLastUpdate; resetDistanceDriven sets
     * it to zero.
     */
    private double distanceDriven = 0;


	private static final long serialVersionUID = 1L;
    boolean isInRailYard() {
        if (getRailYard()!=null) {return true;} else { return false;}
    }

    /**
     * True only when both lists are non-empty. Once the last in-yard car has left, cars is empty
     * and this returns false even though exitingCars still holds cars.
     */
    boolean isExitingYard() {
        if (!cars.isEmpty() && !exitingCars.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Requires a movement: with neither an active nor a suspended movement, getMovement returns
     * null and this line throws a NullPointerException.
     */
    RailConstants.RouteType getRouteType()    {  return  getMovement().routeType; }

    /**
     * Prefers the active movement and falls back to the suspended one, so callers see the movement
     * a stopped train would resume.
     */
    Movement getMovement() {
        return (activeMovement == null ? (suspendedMovement == null ? null : suspendedMovement) : activeMovement);
    }

    /**
     * Picks the head for a forward movement and the tail otherwise, so planRoute starts a new
     * route from the end that leads in that direction.
     */
    RouteEndpoint getMovementLocation() {
        if (getMovement() == null) {
            error("Internal error: cannot get train location: movement info is unavailable");
        }
        return getLocation(getMovement().forward);
    }

    /**
     * Returns the position of the specified side of the train: true/head - front, false/tail - back. Never returns real nulls
     */
    RouteEndpoint getLocation(boolean isHead) {
        RailwayTrack aTrack = getTrack(isHead);
        double aDistance = getOffset(isHead);
        // The head's direction is its orientation as given by getOrientation(true). The tail's
        // orientation is negated, so the tail endpoint points the opposite way to the train at
        // that end.
        boolean isForward = isHead ? getOrientation(true) : !getOrientation(false);
        return new RouteEndpoint(getSettings().getTrackImpl(aTrack), aDistance, LengthUnits.METER,
                isForward ? PathMovementDirection.FORWARD : PathMovementDirection.BACKWARD);
    }

    TrainExtension(Agent owner) {
        super(owner);
    }

    // --------- ITrain API ---------
    @Override
    public int size() {
        // Counts cars inside and outside the yard, because getAllCars merges both lists.
        return getAllCars().size();
    }
    /**
     * Returns the sum of all car lengths
     * @return total train length in meters
     */
    public double getLength(){
        // Sums carLengthOf over every car, exiting ones included; an empty train gives 0.0.
        return (double) getAllCars().stream().map(RailCarExtensions::carLengthOf).reduce(0.0, (length1, length2) -> length1+length2);
    }

    public double getLength(LengthUnits units){
        return LengthUnits.METER.convertTo(getLength(), units);
    }

    @Override
    public boolean isEmpty() {
        return (getAllCars().isEmpty());
    }

    @Override
    public Agent getFirst() {
        // The first and last cars come from getAllCars, so while the train is exiting, their order
        // depends on the movement direction.
        return isEmpty() ? null : getAllCars().getFirst();
    }

    @Override
    public Agent getLast() {
        return isEmpty() ? null : getAllCars().getLast();
    }

    @Override
    public Agent getCar(int i) {
        // Indexes the merged list; an index out of range throws IndexOutOfBoundsException from
        // LinkedList.get.
        return getAllCars().get(i);
    }

    /**
     * With no exiting cars this returns the live cars list itself; otherwise it returns a new
     * list, so changes to the result only reach the train in the first case.
     */
    LinkedList<Agent> getAllCars() {
        if (exitingCars.isEmpty()) { return cars; }
        else if (getMovement().forward) {
            LinkedList<Agent> carList = new LinkedList<Agent>(exitingCars);
            carList.addAll(cars);
            return carList;
        } else {
            LinkedList<Agent> carList = new LinkedList<Agent>(cars);
            carList.addAll(exitingCars);
            return carList;
        }
    }
    /**
     * Returns the live in-yard list, not a copy; callers that change it bypass checkCanChangeCars
     * and the orientation updates done in addCar and removeCar.
     */
    LinkedList<Agent> getCars() {
        return cars;
    }
    LinkedList<Agent> getExitingCars() {
        return exitingCars;
    }

	/**
	 * Replaces the list reference without coupling or orientation checks.
	 */
	void setCars(LinkedList<Agent> cars) {
        this.cars = cars;
    }

    /**
     * Same assignment as setCars, with no checks.
     */
    void replaceCars(LinkedList<Agent> cars) {
        this.cars = cars;
    }

    @Override
    public void setCruiseSpeed(double cSpeed) {  // no callbacks here, as no changes are expected while train is moving
        if (isMoving()) error("The cruise speed cannot be changed while the train is moving");
        if (cSpeed <= 0) error("The cruise speed must be positive");
        if (cSpeed > 200) error("The cruise speed must be less than 200 mps");
        cruiseSpeed = cSpeed;
    }
    @Override
    public void setCruiseSpeed(double cSpeed, SpeedUnits units) {  // no callbacks here, as no changes are expected while train is moving
        // Converts the value to m/s so the range checks in setCruiseSpeed apply in a single unit.
        setCruiseSpeed(units.convertTo(cSpeed, SpeedUnits.MPS));
    }
    @Override
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
    public double getCruiseSpeed() {
        return cruiseSpeed;
    }
    @Override
    public double getCruiseSpeed(SpeedUnits units ){
        return SpeedUnits.MPS.convertTo(getCruiseSpeed(), units);
    }
    @Override
    public void setAcceleration(double accel) {
        // Like the cruise speed, the acceleration can change only while the train is stopped,
        // because running ramps were timed with the old value.
        if (isMoving()) error("The acceleration cannot be changed while the train is moving");
        if (accel <= 0) error("The acceleration must be positive");
        acceleration = accel;
    }
    @Override
    public void setAcceleration(double accel, AccelerationUnits units) {
        setAcceleration(units.convertTo(accel, AccelerationUnits.MPS_SQ));
    }
    @Override
    public  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS_SQ)
    double getAcceleration() {
        return acceleration;
    }
    @Override
    public double getAcceleration(AccelerationUnits units) {
        return AccelerationUnits.MPS_SQ.convertTo(getAcceleration(), units);
    }
    @Override
    public void setDeceleration(double decel) {
        // Only while stopped, since braking events already scheduled were computed with the
        // current deceleration.
        if (isMoving()) error("The deceleration cannot be changed while the train is moving");
        if (decel <= 0) error("The deceleration must be positive");
        deceleration = decel;
    }
    @Override
    public void setDeceleration(double decel, AccelerationUnits units) {
        setDeceleration(units.convertTo(decel, AccelerationUnits.MPS_SQ));
    }
    @Override
    public @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS_SQ)
    double getDeceleration() {
        return deceleration;
    }
    @Override
    public double getDeceleration(AccelerationUnits units) {
        return AccelerationUnits.MPS_SQ.convertTo(getDeceleration(), units);
    }
    /**
     * Reads the moving state of the first in-yard car. A train with no cars in the yard, as after
     * its last car has exited, reports that it is not moving.
     */
    public boolean isMoving(){
        if (!isEmpty() && !cars.isEmpty()) {
            return cars.getFirst().isMoving();
        }
        return false;
    }
    @Override
    public Agent getHeadCar() {
        return getEndCar(true);
    }

    Agent getYardTailCar() {
        return getEndCar(false);
    }
    /**
     * Returns null only when the train is stopped and has no movement. For the head, all cars
     * count; for the tail side (getYardTailCar), only in-yard cars count, and the car chosen is
     * the one at the leading end of cars, for example cars.getFirst() when moving forward.
     * moveHeadOutOfYard uses that car as the next one to leave.
     */
    private Agent getEndCar(boolean isHead) {
        Movement movement = getMovement();
        if (!isMoving() && movement == null) {return null; }
        if (isHead) {
            return movement.forward ? getFirst() : getLast();
        } else {
            return movement.forward ? cars.getFirst() : cars.getLast();
        }
    }

    @Override
    public Agent getTailCar() {
        Movement movement = getMovement();
        if (!isMoving() && movement == null) {return null; }
        return movement.forward ? getLast() : getFirst();
    }

    @Override
    @Deprecated
    public void setVelocity(double velocity) {
        // Outside a rail yard there are no settings and the base speed handling applies; inside a
        // yard the call goes to the train-level setSpeed.
        if (this.getSettings() == null) {
            super.setSpeed(velocity);
        }
        else this.setSpeed(velocity);
    }
    @Override
    @Deprecated
    public @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
    double getVelocity() {
        // Same split as setVelocity: base velocity outside a yard, the first car's speed inside
        // one.
        if (this.getSettings() == null) {
            return super.getVelocity();
        }
        else return this.getSpeed();
    }

    /**
     * Change the train's current speed immediately
     */
    @Override
    public void setSpeed(double speed) {
        // Without settings the train is not in a yard, so the base class speed is used and none of
        // the rail scheduling runs.
        if (this.getSettings() == null) {
            super.setSpeed(speed);
            return;
        }
        // A moving train may not jump to zero; stopping goes through stopMovement or a ramp to
        // zero.
        if (speed == 0 && isMoving()) {
            error("The velocity of a moving train cannot be set to 0");
        }
        // The order matters: distance is banked at the old speed, every event timed for the old
        // speed is cancelled, and only after the new speed is set are pause, braking and callbacks
        // rescheduled.
        updateDistanceDriven();
        cancelPendingEvents();
        RailCarExtensions.of(cars.getFirst()).setCurrentSpeed(speed);
        if (isMoving()) {
            if (paused) {
                pauseMovement();
            }
            updateDeceleration();
            updateCallbacks();
        }
    }
    @Override
    public void setSpeed(double speed, SpeedUnits units) {
        setSpeed(units.convertTo(speed, SpeedUnits.MPS));
    }
    @Override
    public @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
    double getSpeed() {
        if (this.getSettings() == null) {
            return super.getSpeed();
        }
        // Reads the first in-yard car; with cars empty, LinkedList.getFirst throws
        // NoSuchElementException.
        return cars.getFirst().getSpeed();
    }
    @Override
    public double getSpeed(SpeedUnits units ) {
        if (getSettings() == null) {
            return super.getSpeed(units);
        }
        return SpeedUnits.MPS.convertTo(getSpeed(), units);
    }
    @Override
    public void accelerateTo(double targetSpeed) {
        // Requires a moving train and a positive target; changeSpeedTo then runs the stepped ramp.
        if (!isMoving()) error("Cannot accelerate/decelerate while the train is not moving");
        if (targetSpeed <= 0) error("Cannot decelerate to 0 or negative speed");
        changeSpeedTo(targetSpeed);
    }
    @Override
    public void accelerateTo(double targetSpeed, SpeedUnits units) {
        accelerateTo(units.convertTo(targetSpeed, SpeedUnits.MPS));
    }
    @Override
    public boolean getDirection() {
        // Reports an error only when the train is both stopped and without a movement; a stopped
        // train with a suspended movement returns that movement's direction.
        if (!isMoving() && getMovement() == null) {
            error("Cannot obtain direction while the train is not moving");
        }
        return getMovement().forward;
    }
    @Override
    public double getDistanceDriven() {
        // Adds the distance covered since the last update, assuming the velocity stayed constant
        // since then. For example, 100 m banked, last update at 50 s, now 60 s and 10 m/s give 200
        // m. That is why setSpeed, changeSpeedTo, continueSpeedChange and stopMovement bank the
        // distance before changing speed.
        return distanceDriven + (isMoving() ? (getSettings().toSeconds(getSettings().time()) - distanceAtLastUpdate) * getVelocity() : 0);
    }
    public double getDistanceDriven(LengthUnits units ) {
        return LengthUnits.METER.convertTo(getDistanceDriven(), units);
    }

    @Override
    public void resetDistanceDriven() {
        // While moving, the time mark also moves to now, so the distance covered before the reset
        // is not counted again.
        distanceDriven = 0;
        if (isMoving()) {distanceAtLastUpdate = getSettings().toSeconds(getSettings().time()); }
    }
    /**
     * Returns the specified side of the train: true/head - front, false/tail - back.
     */
    @Override
    public RailwayTrack getTrack(boolean isHead) {
        // Uses the first or last car of the merged list, and reports an error if that car has
        // already left the yard.
        Agent car = isHead ? getFirst() : getLast();
        if (getExitingCars().contains(car)) {
            error("Cannot determine the track of the specified side of the train. That side is not in a rail yard");
        }
        RailCarExtension extension = RailCarExtensions.of(car);
        // A single car has no neighbour to define its orientation, so orientedAsItsOnlyCar decides
        // whether the car's own head is the train's head. With more cars, isOrientedAsTrain flips
        // the side when the car is reversed.
        if (size() == 1) {
            return orientedAsItsOnlyCar ?  extension.getTrack(isHead) : extension.getTrack(!isHead);
        } else if (isHead) {
            return extension.isOrientedAsTrain() ? extension.getTrack(true) : extension.getTrack(false);
        } else { // isTail
            return extension.isOrientedAsTrain() ? extension.getTrack(false) : extension.getTrack(true);
        }
    }

    @Override
    public @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    double getOffset(boolean isHead) {
        return getOffsetOf(isHead, true);
    }
    double getYardOffset(boolean isHead) {
        return getOffsetOf(isHead, false);
    }

    private @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    double getOffsetOf(boolean isHead, boolean includeExitingCars) {
        // getOffset considers exiting cars when choosing the end car, and getYardOffset uses only
        // in-yard cars. The single-car branch still tests size(), which counts all cars.
        LinkedList<Agent> allCars = includeExitingCars ?  getAllCars() : cars;
        Agent car = isHead ? allCars.getFirst() : allCars.getLast();
        if (getExitingCars().contains(car)) {
            error("Cannot determine the offset of the specified side of the train. That side is not in a rail yard");
        }
        RailCarExtension extension = RailCarExtensions.of(car);
        if (size() == 1) {
            return orientedAsItsOnlyCar ?  extension.getOffset(isHead) : extension.getOffset(!isHead);
        }
        else if (isHead) {
            return extension.isOrientedAsTrain() ? extension.getOffset(true) : extension.getOffset(false);
        } else { // isTail
            return extension.isOrientedAsTrain() ? extension.getOffset(false) : extension.getOffset(true);
        }
    }
    @Override
    public double getOffset(boolean isHead, LengthUnits units) {
        return LengthUnits.METER.convertTo(getOffset(isHead), units);
    }

    @Override
    public boolean getOrientation(boolean isHead) {
        Agent car = isHead ? getFirst() : getLast();
        if (getExitingCars().contains(car)) {
            error("Cannot determine the orientation of the specified side of the train. That side is not in a rail yard");
        }
        RailCarExtension extension = RailCarExtensions.of(car);
        if (size() == 1) {
            // When the end car is reversed, the orientation of its opposite end is read and
            // negated, so the result is always in the train's frame.
            return orientedAsItsOnlyCar ?  extension.getOrientation(isHead) : !extension.getOrientation(!isHead);
        } else if (isHead) {
            return extension.isOrientedAsTrain() ? extension.getOrientation(true) : !extension.getOrientation(false);
        } else { // isTail
            return extension.isOrientedAsTrain() ? extension.getOrientation(false) : !extension.getOrientation(true);
        }
    }

    @Override
    public boolean isForwardOnTrack(boolean isHead) {
        // True when the track orientation at that side agrees with the movement direction: forward
        // and forward, or backward and backward.
        Agent car = isHead ? getFirst() : getLast();
        if (getExitingCars().contains(car)) {
            error("Cannot determine if the train is moving towards the end of the track. Front side of the train is not in a rail yard");
        }
        boolean isCarForward = getOrientation(isHead);
        boolean actualCarDirection = getDirection();
        return isCarForward ? actualCarDirection : !actualCarDirection;
    }

    @Override
    public RailwayTrack getTargetTrack() {
        // The target is read from the leading car in the direction of movement: the first car when
        // moving forward, the last otherwise.
        if (!isMoving() && getMovement() == null){ error("Cannot obtain the target track: the train is stopped");}
        RailCarExtension head = RailCarExtensions.of(getDirection() ? getFirst() : getLast());
        if (head.getTargetTrack() == null) {return null;}
        return head.getTargetTrack().getTrack();
    }

    @Override
    public @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    double getTargetOffset() {
        // Stricter than getTargetTrack: this requires an actually moving train, not just an
        // existing movement.
        if (!isMoving()) {error("Cannot obtain the target offset: the train is not moving");}
        RailCarExtension head = RailCarExtensions.of(getDirection() ? getFirst() : getLast());
        if (head.getTargetTrack() == null) {error("Cannot obtain the target offset: the target is not set");}
        return head.getTargetOffset();
    }
    @Override
    public double getTargetOffset(LengthUnits units) {
        return LengthUnits.METER.convertTo(getTargetOffset(), units);
    }

    @Override
    public @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    double getDistanceToTarget() {
        return computeDistanceToTarget(false);
    }

    double getHeadDistanceToTarget() {
        return computeDistanceToTarget(true);
    }

    /**
     * Measures from the head offset along the route starting at routeIndex. With track limits, it
     * stops at limitTrack/limitDistance and reports an error if that track is not on the route;
     * otherwise it runs to the route end at movement.distance.
     */
    private double computeDistanceToTarget(boolean considerTrackLimits) {
        Movement movement = getMovement();
        if (!isMoving() && movement == null) { error("Cannot obtain distance to target while the train is stopped");}
        if (movement.route == null) {error("Cannot obtain distance to target when moving without a defined route");}
        double offset = getOffset(getDirection());
        boolean isForward = isForwardOnTrack(getDirection());
        double targetDistance = considerTrackLimits ? movement.limitDistance : movement.distance;
        if (considerTrackLimits) {
            int targetIndex = movement.route.indexOfTrack(getSettings().getTrackImpl(movement.limitTrack));
            if (targetIndex == -1) {error("Cannot obtain limited distance to target. Target track is not in route");}
            return  movement.route.distanceBetween(movement.routeIndex, targetIndex,  offset, isForward, targetDistance);
        } else {
            return  movement.route.distanceToEnd(movement.routeIndex, offset, isForward, targetDistance);
        }
    }

    @Override
    public double getDistanceToTarget(LengthUnits units) {
        return LengthUnits.METER.convertTo(getDistanceToTarget(), units);
    }

    /**
     * Asks the route how much distance is available to this agent from the current head position;
     * getRouteBrakingTime uses it to decide when to brake.
     */
    double computeRouteDistanceToTarget() {
        Movement movement = getMovement();
        if (!isMoving() && movement == null) { error("Cannot obtain distance to target while the train is stopped");}
        if (movement.route == null) {error("Cannot obtain distance to target when moving without a defined route");}
        double offset = getOffset(getDirection());
        boolean isForward = isForwardOnTrack(getDirection());
        return  movement.route.availableDistance(movement.routeIndex, offset, isForward, getAgent());
    }

    double getRouteDistanceToTarget(LengthUnits units) {
        return LengthUnits.METER.convertTo(computeRouteDistanceToTarget(), units);
    }
    @Override
    public double distanceToTrain(Agent train, boolean frontOfTargetTrain) {
        // Both trains must be in a rail yard and carry a TrainExtension. The distance is measured
        // from this train's head, and a result of -1 from RailContext is reported as not found.
        if (!isInRailYard()) {
            error("Cannot find the distance from an agent, that is not a Train (not in a rail yard)");
        }
        if (train.tryExt(TrainExtension.class) == null) {
            error("Cannot find the distance to an agent, that is not a Train (no train extension present");
        }
        if (!train.ext(TrainExtension.class).isInRailYard()) {
            error("Cannot find the distance to an agent, that is not a Train (not in a rail yard)");
        }
        double distance = RailContext.distanceToTrainSide(getAgent(), true, train, frontOfTargetTrain, getSettings());
        if (distance == -1) { error("Cannot find distance from head of the %s to %s of the %s",
                getAgent().getName(), frontOfTargetTrain ? "head" : "tail", train.getName());
        }
        return distance;
    }
    @Override
    public double distanceToTrain(Agent train, boolean frontOfTargetTrain, LengthUnits units) {
        return LengthUnits.METER.convertTo(distanceToTrain(train, frontOfTargetTrain), units);
    }

    @Override
    public Route getRoute() {
        Movement movement = getMovement();
        return movement == null ? null : movement.route;
    }

    @Override
    public boolean recalculateRoute() {
        if (trainMoveTo == null) { error("Cannot recalculate TrainMoveTo route for a train that is not handled by TrainMoveTo block"); }
        Movement movement = getMovement();
        if (movement == null) { error("Interal Error: recalculate route was called but no movement info is available"); }
        if (movement != null && movement.routeType != RailConstants.RouteType.ROUTE_AUTO) {
            error("Cannot recalculate a route if route type is not set to automatic");
        }
        return replanRoute(movement);
    }

    boolean replanRoute(Movement movement) {
        return (planRoute(movement.forward, movement.track, movement.distance, movement.tracks, movement.accelerate,
                movement.finalStop, movement.needsStopDistance, movement.routeType));
    }

    /**
     * Plans a new route from the current location to the given target
     */
    private boolean planRoute(boolean forward, RailwayTrack track, double distance, RailwayTrack[] tracks, boolean accelerate,
                                        boolean finalStop, boolean needsStopDistance, RailConstants.RouteType routeType) {
        // Plans from the end of the train that leads in the movement direction; the end point has
        // no direction, so the router chooses how to arrive. A null route returns false and leaves
        // the current movement untouched.
        RouteEndpoint start = getMovementLocation();
        RouteEndpoint end = new RouteEndpoint(getSettings().getTrackImpl(track), distance, LengthUnits.METER,
                null);
        RouteInfo routeInfo = getSettings().router.findRouteForAgent(start, end, RailContext.toTrackImpls(getSettings(), tracks), getAgent());
        if (routeInfo == null) { return false; }
        Route route = new Route(getAgent(), routeInfo);

        // update the current speed
        double oldSpeed = this.getSpeed(AgentConstants.MPS);
        finishMovement();
        this.setSpeed(oldSpeed, AgentConstants.MPS);

        double stopDistance;
        // When a stop distance is needed, RailContext computes where the leading car must stop for
        // this route; otherwise the requested distance is used as it is.
        stopDistance = needsStopDistance ? RailContext.computeStopDistance(getSettings().getTrackImpl(track), getAgent(), route, distance) : distance;
        setCarPosition(forward, getSettings().getTrackImpl(track), stopDistance);

        Movement newMovement = new Movement(forward, needsStopDistance, accelerate, finalStop, track,
                stopDistance, null, Double.NaN, tracks, routeType, route, 0);
        // A paused train that has already stopped keeps the new movement suspended and only claims
        // its route tracks; in every other case it starts moving, accelerating first if it is not
        // already moving.
        if (!paused || oldSpeed != 0) {
            if (!isMoving()) {
                changeSpeedTo(cruiseSpeed);
            }
            startMovement(newMovement);
        } else {
            suspendedMovement = newMovement;
            registerRouteTracks();
        }
        return true;
    }
    @Override
    public RailwayNetwork getRailYard(){
        RailYard_xjal yardImpl = getYardImpl();
        return yardImpl == null ? null : yardImpl.railYard;
    }

    RailYard_xjal getYardImpl() {
        return railYard;
    }

    @Override
    public RailSettings getSettings() {
        return railYard == null ? null : railYard.getSettings();
    }

    void setYard(RailYard_xjal yard) {
        this.railYard = yard;
    }

    @Override
    public void highlight(boolean highlight) {
        if (!cars.isEmpty()) {
            RailCarExtensions.highlight(cars.getFirst(), highlight);
        }
    }

    /**
     * Returns all tracks that this train and its cars are currently occupying, including reserved tracks.
     * @return the list of all tracks that this train is occupying
     */
    @Override
    public List<RailwayTrack> getAllOccupiedTracks(){
        return getAllOccupiedTracks(true);
    }

    /**
     * Returns all tracks that this train and its cars are currently occupying.
     * @param includeReserved whether reserved tracks should also be included in this list
     * @return the list of all tracks that this train is occupying
     */
    public List<RailwayTrack> getAllOccupiedTracks(boolean includeReserved){
        // Converts each occupied track implementation from RailContext to its public track.
        List<RailwayTrack> result = new ArrayList<RailwayTrack>();
        Agent agent = getAgent();
        for (RailTrackImpl out : RailContext.getOccupiedTracks(agent, includeReserved)) {
            result.add(out.getTrack());
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Train ");
        sb.append(hashCode());
        if (!isEmpty()) {
            sb.append(" Velocity: ");
            sb.append(getVelocity());
            sb.append(" Front: ");
            sb.append(getTrack(true).getName());
            sb.append(":");
            sb.append(Utilities.format(getOffset(true)));
            sb.append(" Back: ");
            sb.append(getTrack(false).getName());
            sb.append(":");
            sb.append(Utilities.format(getOffset(false)));
            sb.append(" { ");
            for (Agent car: getAllCars()) {
                sb.append(car.hashCode());
                sb.append(", ");
            }
            sb.append("}");
        }
        else {
            sb.append(" {}");
        }
        return sb.toString();
    }

	/**
	 * The flag only means something for a one-car train, so any other size is reported as an
	 * internal error.
	 */
	boolean isOrientedAsItsOnlyCar() {
        if (size() != 1) {
            error("INTERNAL ERROR: orientedAsItsOnlyCar called while the train has "+size()+" cars");
        }
        return orientedAsItsOnlyCar;
    }
    void setOrientedAsItsOnlyCar(boolean orientation) {
        if (size() != 1) {
            error("INTERNAL ERROR: setOrientatedAsItsOnlyCar called while the train has "+size()+" cars");
        }
        orientedAsItsOnlyCar = orientation;
    }

    private enum CarSide { BACK, FRONT; }

	/**
	 * Cars can change only while the train is stopped and not exiting, because the end cars and
	 * orientation flags are read during movement.
	 */
	private void checkCanChangeCars( ) {
		if (isMoving()) {
			error("INTERNAL ERROR: A car cannot be added to the train while it is moving");
		}
        if (isExitingYard()) {
            error("Cannot add a car when the train is exiting the yard");
        }
	}

    /**
     * A new end car must be coupled, on either side, to the current car at that end. A car added
     * to an empty train starts with orientedAsItsOnlyCar set to true.
     */
    private void addCar(Agent car, CarSide side) {
        boolean toFront = side == CarSide.FRONT;
        checkCanChangeCars();

        RailCarExtension newCarExt = RailCarExtensions.of(car);
        String sideName = toFront ? "first" : "last";
        Agent neighbourCar = toFront ? getFirst() : getLast();
        if (!isEmpty() && newCarExt.getCoupledCar(true) != neighbourCar && newCarExt.getCoupledCar(false) != neighbourCar) {
            error("INTERNAL ERROR: Cannot add a car as a %s car of the train as it is not coupled with the its current %s car", sideName, sideName);
        }
        if (isEmpty()) {
            orientedAsItsOnlyCar = true;
        }
        if (toFront) {
            cars.addFirst(car);
        } else {
            cars.addLast(car);
        }

        // Once there are two cars, orientation can come from the couplings, so the car that was
        // alone (index 1 after a front add, 0 after a back add) recomputes its orientation
        // relative to this train.
        if (size() == 2) {
            RailCarExtension firstCarOld = getCar(toFront ? 1 : 0).ext(RailCarExtension.class);
            firstCarOld.updateOrientation(this);
        }
        newCarExt.joinTrain(getAgent());
    }

    void addCarBack(Agent car) {
        addCar(car, CarSide.BACK);
    }

    void addCarFront(Agent car) {
        addCar(car, CarSide.FRONT);
    }

    /**
     * The end car is released from its couplings before it is removed from the list.
     */
    private Agent removeCar(CarSide side) {
        boolean front = side == CarSide.FRONT;
        checkCanChangeCars();

        Agent removedCar = front ? getFirst() : getLast();
        // When going from two cars to one, the remaining car keeps the train's orientation if its
        // coupling on the side named by front held the removed car, which means its own head faced
        // the train's front.
        if (size() == 2) {
            Agent theOtherCar = front ? getLast() : getFirst();
            orientedAsItsOnlyCar = RailCarExtensions.getCoupled(theOtherCar, front) == removedCar;
        }
        RailCarExtensions.releaseCar(removedCar);
        return front ? cars.removeFirst() : cars.removeLast();
    }

    Agent removeFrontCar() {
        return removeCar(CarSide.FRONT);
    }

    Agent removeBackCar() {
        return removeCar(CarSide.BACK);
    }

	/**
	 * Moves the leading in-yard car into exitingCars. For example, with cars [A,B,C] moving
	 * forward, the first call leaves [B,C] and [A], the second [C] and [A,B], and getAllCars still
	 * yields [A,B,C].
	 */
	void moveHeadOutOfYard() {
		if (!isMoving()) {
			error("INTERNAL ERROR: The head cannot exit the yard while the train is not moving");
		}
		Agent yardTailCar = getYardTailCar();
		RailCarExtension railCarExt = yardTailCar.ext(RailCarExtension.class);
		if (getDirection()) {
			cars.removeFirst();
			exitingCars.addLast(yardTailCar);
		} else {
			cars.removeLast();
			exitingCars.addFirst(yardTailCar);
		}
        // With one car left inside, the single-car flag is refreshed from that car's orientation
        // so head and tail queries on the yard part stay correct.
        if (cars.size() == 1) {
            RailCarExtension lastInside = cars.getFirst().ext(RailCarExtension.class);
            orientedAsItsOnlyCar = lastInside.isOrientedAsTrain();
        }
		// The exited car is detached from its space.
		yardTailCar.setSpace(null);
	}

	void finishYardExit(RailTrackImpl trackToExit) {
		// Acts only after the last car has left. Events and reservations are dropped, and the cars
		// are moved back into cars so the list is not empty when the block is told about the exit
		// and logMovement runs.
		if(cars.isEmpty()) {
            cancelPendingEvents();
            registeredTracks.stream().forEach(track -> track.removeReservation(getAgent()));
            registeredTracks.clear();
            transferExitingCars();
			trainMoveTo.onExitYard(getAgent(), trackToExit.getTrack());
			trainMoveTo.exitTrain(getAgent(), TrainMoveTo.EXIT_YARD);
			logMovement();
		}
	}

	void transferExitingCars() {
		// Precondition: every car has left the yard.
		if (!cars.isEmpty() || exitingCars.isEmpty()) {
			error("INTERNAL ERROR: cannot transfer cars");
		}
		cars.addAll(exitingCars);
		exitingCars.clear();
	}

	/**
	 * Only a stopped train under a TrainMoveTo block may start, and without acceleration it needs
	 * a non-zero speed.
	 */
	void startMovement(Movement newMovement) {
		if (isMoving()) {
			error("INTERNAL ERROR: go() called while the train is moving");
		}
        if (trainMoveTo == null) {
            error("INTERNAL ERROR: the train is asked to move while TrainMoveTo is not set");
        }
        if (!newMovement.accelerate && getVelocity() == 0) {
            error("Cannot start moving without acceleration: current speed is 0");
        }
		activeMovement = newMovement;
        // Route tracks are claimed before the speed changes, so other trains see them as occupied
        // from the start.
        if (newMovement.route != null) {
            registerRouteTracks();
        }
        updateDistanceDriven();
        if(newMovement.accelerate) {
            changeSpeedTo(cruiseSpeed);
        }

        RailCarExtension firstExt = RailCarExtensions.of(cars.getFirst());
        // Converts the train direction into the first car's own frame. In a multi-car train, a
        // first car with no coupling on its true side faces the train's front; a single car uses
        // orientedAsItsOnlyCar.
        boolean straightForward = ((cars.size() > 1 && firstExt.getCoupledCar(true) == null) || (cars.size() == 1 && orientedAsItsOnlyCar)) ? newMovement.forward : !newMovement.forward;
        firstExt.startMoving(straightForward);

        // Braking and callbacks are scheduled only after the car starts, because their helpers
        // need a moving train or a movement.
        updateDeceleration();
        updateCallbacks();
        if (paused) {
            pauseMovement();
        }
        startLogInterval();
	}
    @Override
    public void pauseTrain() {
        if (trainMoveTo == null) error("Cannot pause a train that is not handled by TrainMoveTo block");
        cancelPendingEvents();
        pauseMovement();
        paused = true;
    }
    @Override
    public void resumeTrain() {
        if (trainMoveTo == null) error("Cannot resume a train that is not handled by TrainMoveTo block");
        if (pause != null) { pause.reset(); pause = null;}

        paused = false;
        if (isMoving()) {
            changeSpeedTo(cruiseSpeed);
        } else {
            resumeMovement();
        }
    }

    /**
     * The active movement is copied to suspendedMovement but not cleared, so getMovement keeps
     * returning it until resumeMovement or finishMovement runs.
     */
    void stopMovement() {
        suspendedMovement = activeMovement;
        if (trainMoveTo == null) {
            error("INTERNAL ERROR: the train is asked to stop while TrainMoveTo is not set");
        }
        updateDistanceDriven();
        if (!cars.isEmpty()) {
            RailCarExtensions.halt (cars.getFirst(), false);
        }

        cancelPendingEvents();
        RailCarExtensions.setSpeedOf(getFirst(), 0);
        // At zero speed getRouteBrakingTime returns positive infinity, which startDeceleration
        // uses to decide whether to clear the handler's target track.
        decelerationHandler.startDeceleration();
    }

    void resumeMovement() {
        if (suspendedMovement == null) {
            error("Cannot resume train movement. Movement info is not available");
        }
        // The stop point is the movement's target, or its limit track and distance when the block
        // is set to limit the distance; the position is set only when the movement has a target
        // track.
        double offset = suspendedMovement.distance;
        RailTrackImpl track = getSettings().getTrackImpl(suspendedMovement.track);
        if (trainMoveTo.limitDistance) {
            offset = suspendedMovement.limitDistance;
            track = getSettings().getTrackImpl(suspendedMovement.limitTrack);
        }
        if (suspendedMovement.track != null) {
            double stopDistance = suspendedMovement.needsStopDistance ?
                    RailContext.computeStopDistance(track, getAgent(), suspendedMovement.route, offset) : offset;
            setCarPosition(suspendedMovement.forward, track, stopDistance);
        }
        // Speed is ramped toward cruise before startMovement, which also accelerates when the
        // movement asks for it; suspendedMovement is cleared last because the code above reads it.
        activeMovement = suspendedMovement;
        changeSpeedTo(cruiseSpeed);
        startMovement(suspendedMovement);
        suspendedMovement = null;
    }

    /**
     * Halts the first car only when it has a pending callback, and sets the speed to zero only for
     * final-stop movements, so a non-final finish, as used by planRoute, leaves the train rolling.
     */
    void finishMovement() {
        if (trainMoveTo == null) {
            error("INTERNAL ERROR: the train is asked to stop while TrainMoveTo is not set");
        }
        updateDistanceDriven();
        if (!cars.isEmpty()) {
            if (RailCarExtensions.getPendingCallback(cars.getFirst()) != null) {
                RailCarExtensions.halt (cars.getFirst(), true);
            }
            if (activeMovement != null && activeMovement.finalStop) { RailCarExtensions.setSpeedOf(cars.getFirst(), 0); }
        }
        cancelPendingEvents();
        // Route tracks must be released before activeMovement is cleared, because
        // releaseRouteTracks finds the route through getMovement.
        releaseRouteTracks();
        activeMovement = null;
        logMovement();
    }


    /**
     * Each call banks the distance and cancels all pending events first. While paused, a non-zero
     * target becomes a pause, and a target equal to the current speed does nothing.
     */
    void changeSpeedTo(double targetSpeed) {

        updateDistanceDriven();
        cancelPendingEvents();
        if (paused && targetSpeed!=0) { pauseMovement(); return;}

        double currentSpeed = getVelocity();
        if (targetSpeed == currentSpeed) {
            return;
        }
        double difference = targetSpeed - currentSpeed;
        double low = difference / 21; // used to decelerate on time for 20 steps

        // The first of the steps is applied now; continueSpeedChange applies the rest and at the
        // last step snaps to the target.
        RailCarExtensions.setSpeedOf(cars.getFirst(), currentSpeed + low);

        // Time per step, so the whole ramp takes |difference|/rate. For example, 0 to 21 m/s at 1
        // m/s² gives steps of 1 m/s every 1.05 s, speeds 1 through 20, then 21 at 21 s.
        double lowTime = difference > 0 ? (difference / (MAX_SPEED_STEPS * acceleration)) : (-difference / (MAX_SPEED_STEPS * deceleration));
        double lowModelTime = getSettings().toModelTime(lowTime);

        speedChange = trainMoveTo.create_TrainChangesSpeed (lowModelTime, getAgent(), 1, low, lowTime, targetSpeed);
    }

    /**
     * The target goes to the leading car: the first in-yard car moving forward, the last one
     * moving backward.
     */
    void setCarPosition(boolean forward, RailTrackImpl track, double distance) {
        if (forward) {
            RailCarExtensions.setTarget(cars.getFirst(), track, distance);
        } else {
            RailCarExtensions.setTarget(cars.getLast(), track, distance);
        }
    }

    /** Methods reserved for TrainMoveTo block **/

	void setTrainMoveTo(TrainMoveTo trainMoveTo) {
		// A train can be under only one TrainMoveTo at a time; resetTrainMoveTo must clear it
		// before another is set.
		if (this.trainMoveTo != null) {
			error("INTERNAL ERROR: TrainMoveTo object for a train is already set");
		}
		this.trainMoveTo = trainMoveTo;
	}

	TrainMoveTo getTrainMoveTo() {
		return this.trainMoveTo;
	}

	void resetTrainMoveTo() {
		if (trainMoveTo == null) {
			error("INTERNAL ERROR: TrainMoveTo object is not set and cannot be reset");
		}
		// When control ends, the active movement is dropped and its route tracks are released.
		trainMoveTo = null;
		if (activeMovement != null) {
		    if (activeMovement.route != null) {releaseRouteTracks(); }
            activeMovement = null;
        }
	}

    void releaseRouteTracks() {
	    if (getRoute() != null) {
            // Removes this train as occupant from every track on the route, including tracks it
            // has already passed.
            Arrays.stream(getRoute().getTrackImpls()).forEach(track -> track.removeOccupant(getAgent()));
        }
    }

    void registerRouteTracks() {
        Movement movement = getMovement();
        // Claims only the tracks after the current route index; for example, route [T0,T1,T2] at
        // index 0 claims T1 and T2. The current track is excluded, and onEnterTrack removes each
        // claim as the train enters the track.
        Arrays.stream(movement.route.getTrackImpls()).skip(movement.routeIndex + 1).forEach(track -> track.addOccupant(getAgent()));
    }

    /**
     * Get the next track in route (even if the next track is blocked) or for free selected switch state
     */
	RailTrackImpl getNextTrack(boolean isHead) {
		// Without a route, the switch at the end of the head track in the direction of travel
		// decides; with a route, the next route track is returned, or null at the last track.
		RailTrackImpl headTrack = getSettings().getTrackImpl(getTrack(isHead));
		Movement movement = getMovement();
		if (!isMoving() && movement == null ) {
		    error ("INTERNAL ERROR: non-moving train was requested to find next track but found no movement resume info");
        }
        if (movement.routeType == RailConstants.RouteType.ROUTE_NOT_SPECIFIED) {
            RailSwitchImpl frontSwitch = headTrack.getSwitchImpl(isForwardOnTrack(isHead));
            if (frontSwitch == null) {
                return null;
            }
            return frontSwitch.getNextTrack(headTrack);
        } else {
            return movement.route.indexOfTrack(headTrack) == movement.route.getTrackImpls().length-1 ?
                    null : movement.route.getTrackImpls()[movement.route.indexOfTrack(headTrack)+1];
        }
    }

	/**
	 * Gets the first occupied track within our route
	 */
	RailTrackImpl getNextBlockedTrack() {
	    Movement movement = getMovement();
        if (!isMoving() && movement == null ) {
            error ("INTERNAL ERROR: non-moving train was requested to find next blocked track parameter but found no movement resume info");
        }
        // Searches from the track after the current route index.
        return findBlockedTrack(movement.route.getTrackImpls(), movement.routeIndex + 1);
    }

	RailTrackImpl findBlockedTrack(RailTrackImpl[] tracks, int startIndex) {
        // A negative start index is clamped to 0; null means no later track is unavailable to this
        // train.
        return Arrays.stream(tracks).skip(Math.max(0, startIndex)).filter(track -> !track.getTrack().isAvailableFor(getAgent())).findFirst().orElse(null);
    }

	/**
	 * Called when the next or target track is blocked.
	 * Recalculates the route if the TrainMoveTo block is configured to do so, otherwise updates the deceleration.
	 */
	void onBlockedTrack(RailTrackImpl blockedTrack) {
	    Movement movement = getMovement();
        // Re-routing is tried only for ROUTE_AUTO movements under a block set to
        // RECALCULATE_ROUTE. If re-routing fails or is not configured, the braking for the blocked
        // track is re-timed.
        if (trainMoveTo != null && movement.routeType== RailConstants.RouteType.ROUTE_AUTO) {
            if (trainMoveTo.BlockedTrackHandling ==  RailConstants.BlockedTrackHandling.RECALCULATE_ROUTE) {
                if (recalculateRoute()) {
                    return;
                }
            }
        }
        updateDecelerationHandler();
    }

    void onTrackFreed(RailTrackImpl releasedTrack) {
        if (paused) {
            return;
        }
        // A moving train braking for exactly this track re-accelerates.
        if (isMoving() && decelerationHandler.targetTrack == releasedTrack) {
            changeSpeedTo(cruiseSpeed);
            return;
        }
        if (suspendedMovement == null) { return; }
        // A stopped train without a route resumes on any freed track; with a route, it resumes
        // only when the freed track is the next one on the route.
        if (suspendedMovement.routeType == RailConstants.RouteType.ROUTE_NOT_SPECIFIED) {
            resumeMovement();
            return;
        }
        if (suspendedMovement.route.getTrackImpls()[suspendedMovement.routeIndex + 1] == releasedTrack) {
            resumeMovement ();
        }
    }
    /**
     * Called when the train arrives at the target, to release the resources and report TrainMoveTo.
     */
	void onArrivedAtTarget() {
	    if (trainMoveTo == null) {
	        error("INTERNAL ERROR: Arrived at target while not controlled by TrainMoveTo Object");
        }
        if (!isMoving()) {
            error("INTERNAL ERROR: Arrived at target while not moving");
        }
		// finishMovement runs before the block is told about the exit, so the route tracks are
		// already released when it reacts.
		finishMovement();
		trainMoveTo.exitTrain(getAgent(), TrainMoveTo.EXIT_AT_TARGET);
	}

	/**
	 * Called when the train reaches a switch: sets the switch along the route and reports TrainMoveTo.
	 */
	void onAtSwitch(RailTrackImpl track, RailSwitchImpl switchImpl) {
	    // Switch i on the route lies between route tracks i and i+1. When the train reaches the
	    // expected switch, its track is checked, the switch is set to connect to the next track if
	    // that state exists, and routeIndex advances.
	    if (activeMovement.route != null) {
            if (activeMovement.routeIndex < activeMovement.route.getSwitchImpls().length
                    && switchImpl == activeMovement.route.getSwitchImpls()[activeMovement.routeIndex]) {
                if (track != activeMovement.route.getTrackImpls()[activeMovement.routeIndex]) {
                    error("Error in route: the actual track before switch "+switchImpl.getName()+"is "+track.getName()+
                            " and not "+activeMovement.route.getTrackImpls()[activeMovement.routeIndex].getName());
                }
                if (switchImpl.stateExists(track, activeMovement.route.getTrackImpls()[activeMovement.routeIndex + 1])) {
                    switchImpl.connectTracks(track, activeMovement.route.getTrackImpls()[activeMovement.routeIndex + 1]);
                }
                activeMovement.routeIndex++;
            }
        }
		// Without a route, the switch picks its next feasible state from the current track.
		if (activeMovement.routeType == RailConstants.RouteType.ROUTE_NOT_SPECIFIED) {
            switchImpl.selectNextFeasibleState(track);
        }
		trainMoveTo.onAtSwitch(getAgent(), track.getTrack(), switchImpl.getRailwaySwitch());
	}

    /**
     * Called by callback to continue the speed change
     */
	void continueSpeedChange(int step, double low,  double lowTime, double targetSpeed) {
		// Increments and reschedules through step MAX_SPEED_STEPS - 1; step MAX_SPEED_STEPS ends
		// the ramp.
		if (cars.isEmpty()) return;

        updateDistanceDriven();

		if (step < MAX_SPEED_STEPS) {
            RailCarExtensions.setSpeedOf(cars.getFirst(), getVelocity() + low);

			double lowModelTime = getSettings().toModelTime(lowTime);
			speedChange = trainMoveTo.create_TrainChangesSpeed(lowModelTime, getAgent(), step+1, low, lowTime, targetSpeed);
		}
		else {
			speedChange = null;
			// small chance of rounding error.
            if (targetSpeed != 0) { RailCarExtensions.setSpeedOf(cars.getFirst(), targetSpeed); }
		}

		// Applies only to non-zero targets on a route. When braking must begin within the next
		// step, or the ramp has ended, the braking events are re-timed, and if braking is already
		// due the last increment is taken back.
		if (targetSpeed != 0 && activeMovement.routeType != RailConstants.RouteType.ROUTE_NOT_SPECIFIED) {
			double headBrakingTime = getHeadBrakingTime();
			double routeBrakingTime = getRouteBrakingTime();
			if (((step < MAX_SPEED_STEPS) && headBrakingTime <= lowTime)
					|| ((step < MAX_SPEED_STEPS) && routeBrakingTime <= lowTime)
					|| (step == MAX_SPEED_STEPS)) {

				// decelerateIfRequired
                if (getHeadBrakingTime() <= 0 || getRouteBrakingTime() <= 0) {
                    RailCarExtensions.setSpeedOf(cars.getFirst(), getVelocity() - low);
                }
				updateDeceleration();
			}
		}
        // Callback times depend on speed, so every step re-times the position callbacks.
        updateCallbacks();
	}
	
	void onEnterTrack(RailTrackImpl track, RailSwitchImpl entrySwitch) {
		// Entering a track turns the route claim from registerRouteTracks into physical presence,
		// so the occupant entry is removed and front callbacks are scheduled for the new track.
		track.removeOccupant(getAgent());
		trainMoveTo.onEnterTrack(getAgent(), track.getTrack(), entrySwitch.getRailwaySwitch());
        scheduleCallbacks(track, true);
	}

	void onExitTrack(RailTrackImpl exitedTrack, RailTrackImpl nextTrack, RailSwitchImpl exitSwitch) {
		// The tail has left the track, so its reservation is dropped and back callbacks move to
		// the next track if there is one.
		exitedTrack.removeReservation(getAgent());
		trainMoveTo.onExitTrack(getAgent(), exitedTrack.getTrack(), exitSwitch == null ? null : exitSwitch.getRailwaySwitch());
        if (nextTrack != null) { scheduleCallbacks(nextTrack, false); }
	}

    void onHit(RailTrackImpl track) {
	    // A collision ends the movement and reports a hit exit only when a TrainMoveTo block
	    // controls the train.
	    if (trainMoveTo != null) {
            finishMovement();
            trainMoveTo.exitTrain(getAgent(), TrainMoveTo.EXIT_HIT);
        }
    }

    /**
     * Highlights the train first. With cars present, the message goes to the first car's owner
     * agent and an exception is returned, not thrown; with no cars it is thrown here.
     */
    public RuntimeException error(String msg) {
        highlight(true);
        if (!cars.isEmpty()) {
            RailCarExtensions.getOwnerOf(cars.getFirst()).error(msg);
            return new RuntimeException(msg);
        } else {
            throw new RuntimeException(msg);
        }
    }

    @Override
    public void destroyEntity() {
        // Removes, disposes and deletes the cars from the front one at a time; removeFrontCar goes
        // through checkCanChangeCars, which reports an error for a moving or exiting train.
        super.destroyEntity();
        RailCarExtension extension;
        while (!isEmpty()) {
            Agent car = removeFrontCar();
            extension = RailCarExtensions.of(car);
            extension.dispose();
            car.deleteSelf();
        }
    }

    /**
     * Schedules the event at which the train must start braking to stop before the first blocked
     * track on its route, and keeps that track so onTrackFreed can lift the braking.
     */
    class DecelerationHandler implements Serializable {
        private static final long serialVersionUID = 1L;

        TrainMoveTo.TrainDeceleration deceleration;
        RailTrackImpl targetTrack;
        void startDeceleration() {
            // An infinite braking time, which happens with no target, no route or zero speed,
            // means there is nothing to brake for, so no event is created.
            double decelerationTime = getSettings().toModelTime(getRouteBrakingTime());
            if (decelerationTime == Double.POSITIVE_INFINITY) {
                decelerationHandler.targetTrack = null;
            } else {
                decelerationHandler.targetTrack = getNextBlockedTrack();
                decelerationHandler.deceleration = trainMoveTo.create_TrainDeceleration(decelerationTime, getAgent());
            }
        }
        void cancelDeceleration() {
            if (deceleration != null) { deceleration.reset(); deceleration = null; }
        }
    }


    /* Deceleration functions */

    void updateDeceleration() {
        // Final-stop braking is scheduled first, then braking for blocked tracks.
        scheduleFinalDeceleration();
        updateDecelerationHandler();
    }

    private void pauseMovement() {
        // Ramps to zero and schedules the pause event. For example, at 21 m/s with 1 m/s²,
        // changeSpeedTo(0) has already dropped the speed to 20, so pauseTime is 20 s.
        if (activeMovement == null) {return;}
        if (pause != null) { pause.reset(); }
        changeSpeedTo(0);
        double pauseTime = getSpeed() / deceleration;
        pauseTime = getSettings().toModelTime(pauseTime);
        pause = trainMoveTo.create_TrainPause(pauseTime, getAgent());
    }

    /**
     * Only final-stop movements get this event; any earlier one is reset so a single final braking
     * stays pending.
     */
    private void scheduleFinalDeceleration() {
        if (activeMovement == null) {return;}
        if (activeMovement.finalStop) {
            if (finalDeceleration != null) { finalDeceleration.reset(); }

            if (getTargetTrack()==null || activeMovement.route == null) {error("INTERNAL ERROR: final deceleration is requested when either target or route is not set");}

            double decelerationTime = getHeadBrakingTime();
            decelerationTime = getSettings().toModelTime(decelerationTime);

            finalDeceleration = trainMoveTo.create_TrainDeceleration(decelerationTime, getAgent());
        }
    }

    /**
     * Any earlier braking is cancelled, and new braking is scheduled only when there is a
     * movement, a route and a target.
     */
    private void updateDecelerationHandler() {
        decelerationHandler.cancelDeceleration();
        Movement movement = getMovement();
        if (movement == null || movement.route == null || getTargetTrack() == null) {return;}
        decelerationHandler.startDeceleration();
    }


    /* Callback functions */

    private void updateCallbacks() {
        // While exiting, the front side is no longer in the yard, so only the back side gets
        // callbacks.
        if (!isExitingYard()) {
            scheduleCallbacks(getSettings().getTrackImpl(getTrack(getDirection())), true);
        }
        scheduleCallbacks(getSettings().getTrackImpl(getTrack(!getDirection())), false);
    }


    /**
     * Replaces this side's callbacks and schedules one for each position on the track that the
     * train has not yet passed and that is not in skippedPositions for the current time.
     */
    private void scheduleCallbacks(RailTrackImpl startTrack, boolean frontOfTheTrain) {
        List<RailYard_xjal.CallbackAtPositionOnTrack> callBacks = frontOfTheTrain ? frontCallbacks : backCallbacks;
        callBacks.stream().forEach( callback -> callback.reset());
        callBacks.clear();

        if (!isMoving() && getMovement() == null) {
            return;
        }
        RailYard_xjal railYard = getYardImpl();
        for (PositionOnTrack position : startTrack.getTrack().getPositionsOnTrack()) {
            if (skippedPositions.contains(new Triplet<PositionOnTrack<?>, Boolean, Double>(position, frontOfTheTrain, getAgent().getEngine().time()))) { continue; }
            double timeToPosition = getSettings().toModelTime(getTimeToPosition(position, frontOfTheTrain));
            if (timeToPosition != Double.POSITIVE_INFINITY) {
                callBacks.add(railYard.create_CallbackAtPositionOnTrack(timeToPosition, getAgent(), position, frontOfTheTrain));
            }
        }
    }

    private double getTimeToPosition(PositionOnTrack<?> position, boolean frontOfTheTrain) {
        // Offsets are compared with a 1e-05 m tolerance. For example, moving in the positive
        // direction at 40 m and 10 m/s, a position at 100 m is 6 s away and one at 30 m counts as
        // passed, giving infinity.
        double distanceToPosition = position.getOffset(LengthUnits.METER);
        boolean isFrontSide = frontOfTheTrain ? getDirection() : !getDirection();
        double distanceToHead = getOffset(isFrontSide);

        boolean movingInPositiveDirection = isForwardOnTrack(isFrontSide);
        if ((movingInPositiveDirection && distanceToHead > distanceToPosition+1e-05) // train already passed this position due to precision
            || (!movingInPositiveDirection && distanceToHead < distanceToPosition-1e-05)) { // train already passed this position due to precision
            return Double.POSITIVE_INFINITY;
        }
        return  Math.abs(distanceToPosition - distanceToHead) / getSpeed();
    }

    /**
     * Returns the time left before the train has to start braking to stop at the target, in seconds
     */
    private double getHeadBrakingTime() {
        // Braking distance is v²/(2·deceleration). For example, 20 m/s at 1 m/s² gives 200 m; with
        // 500 m to the target, braking starts in (500-200)/20 = 15 s, and it returns 0 when
        // braking is already due.
        double distanceToTrackEnd = getHeadDistanceToTarget();
        double speed = getVelocity();
        double brakingDistance = speed / deceleration * speed / 2;
        if (brakingDistance >= distanceToTrackEnd) { return 0.0;}
        return (distanceToTrackEnd - brakingDistance) / speed;
    }

    /**
     * Returns route braking time from the current speed.
     * @return braking time in s
     */
    private double getRouteBrakingTime() {
        // Same formula against the distance available on the route; there is no deadline with no
        // target, no route or zero speed.
        Movement movement = getMovement();
        if (getTargetTrack() == null || movement.route == null) {return Double.POSITIVE_INFINITY;}
        double routeDistance = computeRouteDistanceToTarget();
        double speed = getVelocity();
        if (speed == 0) { return Double.POSITIVE_INFINITY; }
        double brakingDistance = speed / deceleration * speed / 2;
        if (brakingDistance >= routeDistance) { return 0.0;}
        return (routeDistance - brakingDistance) / speed;
    }

    /**
     * Cancel acceleration and deceleration events
     */
    private void cancelPendingEvents() {
        // Resets the step, final braking, pause and blocked-track events and the callbacks on both
        // sides, so none keeps firing with times from an earlier speed.
        if (speedChange != null) {
            speedChange.reset();
            speedChange = null;
        }
        if (finalDeceleration != null) {
            finalDeceleration.reset();
            finalDeceleration = null;
        }
        if (pause != null) {pause.reset(); pause = null;}
        decelerationHandler.cancelDeceleration();
        Stream.of(frontCallbacks, backCallbacks).flatMap(Collection::stream).forEach( callback -> callback.reset());
        frontCallbacks.clear();
        backCallbacks.clear();
    }

    /**
     * Order matters: getDistanceDriven still reads the old time mark when it folds the elapsed
     * distance in, and only then does the mark move to now.
     */
    private void updateDistanceDriven() {
        accumulateDistance();
        distanceDriven = getDistanceDriven();
        if (getSettings() != null) {
            distanceAtLastUpdate = getSettings().toSeconds(getSettings().time());
        }
    }

    /* Used for movement logging */

    private double loggedDistance;
    /**
     * Engine date at the start of the current logging interval, in milliseconds.
     */
    private long logStartMillis;
    /**
     * Like distanceAtLastUpdate, this holds a model time in seconds, the time of the last logging
     * accumulation.
     */
    private double distanceAtLastLog;

    /**
     * startMovement calls this, so each logged interval begins when a movement starts.
     */
    private void startLogInterval() {
        logStartMillis = getAgent().getEngine().dateInMillis();
        loggedDistance = 0;
        if (getSettings() != null) {
            distanceAtLastLog = getSettings().toSeconds(getSettings().time());
        }
    }

    private void accumulateDistance() {
        if (getSettings() != null) {
            // Adds elapsed time times velocity while moving, using the same constant-speed
            // assumption as getDistanceDriven.
            loggedDistance += isMoving() ? (getSettings().toSeconds(getSettings().time()) - distanceAtLastLog) * getVelocity() : 0;
            distanceAtLastLog = getSettings().toSeconds(getSettings().time());
        }
    }

    private void logMovement() {
        accumulateDistance();
        long logEndMillis = getAgent().getEngine().dateInMillis();
        // A zero-length interval is skipped, which avoids dividing by zero. Otherwise the average
        // speed is distance over seconds, for example 600 m over 60000 ms gives 10 m/s.
        if (logEndMillis != logStartMillis) {
            double averageSpeed = loggedDistance / AgentConstants.MILLISECOND.convertTo(logEndMillis-logStartMillis, AgentConstants.SECOND);
            UtilitiesDatabase.logIfNeeded(getAgent(), LoggingType.LOGGING_AGENT_MOVEMENT, () -> LogEntryFactory.agentMovementLogEntry(getAgent().getId(), averageSpeed, logStartMillis, logEndMillis));
        }
    }


}
