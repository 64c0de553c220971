/*
 * Models a rail car that moves through a rail yard by scheduling events instead of stepping its
 * position, and stands in for the default continuous movement whenever rail settings are present.
 * The car has two ends, index 0 for the front and 1 for the back, and each end keeps its track,
 * offset, orientation, coupled neighbour and an event for when it leaves its track. enterYard must
 * place the car before anything else; startMoving then schedules leave-track, hit, callback and
 * target events. leaveTrackAt moves an end across a switch or out of the yard, and halt turns the
 * remaining event times back into stored offsets. halt, startMoving and speed changes spread along
 * the chain of coupled cars.
 */
package com.miremex.libraries.rail;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.ExtEntityContinuousDelegate;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.Utilities;
import com.miremex.engine.markup.PositionOnTrack;
import com.miremex.engine.markup.RailwayNetwork;
import com.miremex.engine.markup.RailwayTrack;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RailCarExtension extends ExtEntityContinuousDelegate<ExtEntity> implements IRailCar {
    /**
     * Set by enterYard to the yard's settings and not cleared by resetYardState, so getSettings
     * and error still work after the car leaves its yard.
     */
    private RailSettings settingsOverride;
    /**
     * True from startMoving until halt; while true, an end with a leave event gets its offset from
     * that event's remaining time, not from CarEnd.offset.
     */
    private boolean moving;
    @MireMexCustomSerialization
    private transient LinkedList<RailTrackImpl> occupiedTracks = new LinkedList<>();
    /**
     * Time in seconds when the current move began; getDistanceDriven multiplies the time since
     * then by currentSpeed.
     */
    private double moveStartTime;
    /**
     * Pending collision of the leading end with the nearest car ahead, or null; replaced on every
     * scheduleHitEvent.
     */
    private RailYard_xjal.CarHitsCar hitEvent;
    /**
     * Track, offset and user data from the last callbackAt; kept until fireCallback or
     * resetYardState clears them, so a callback on a track the car has not reached yet can still
     * be scheduled by leaveTrackAt.
     */
    private RailTrackImpl callbackTrack;
    private double callbackOffset;
    private Object callbackData;
    private RailYard_xjal.CarAtCallback callbackEvent;
    /**
     * Target track and offset set by setTarget for a train move; the matching event is created by
     * scheduleTargetEvent or on entering the track in leaveTrackAt.
     */
    private RailTrackImpl targetTrack;
    private double targetOffset;
    private TrainMoveTo.TrainAtTarget targetEvent;
    /**
     * Reused result holder for findNearestCar, which fills in the distance to the found car and
     * the side (0 or 1) of that car facing this one.
     */
    private NearestCarSearch nearestCarSearch;
    private static final long serialVersionUID = 1;
    private Position frontPosition;
    private Position backPosition;
    private Position animationPosition;
    /**
     * Model time of the last animation update; -1 makes sure the first call to
     * updateAnimationPosition computes a position.
     */
    private double lastUpdateTime;
    /**
     * Length and width are kept in meters and speed in meters per second; the unit overloads
     * convert to and from these.
     */
    private double carLength = 14.0d;
    private double carWidth = 4.0d;
    private double currentSpeed = 10.0d;
    Color color = UtilitiesColor.spectrumColor(hashCode(), 10);
    boolean highlighted = false;
    /**
     * Front and back ends; every boolean front parameter in this class maps true to index 0 and
     * false to index 1.
     */
    private CarEnd[] ends = new CarEnd[2];
    /**
     * Direction of motion relative to the car's own front: true means end 0 leads, false means end
     * 1 leads.
     */
    private boolean forward;
    private Agent train;
    /**
     * Whether the car's front points the same way as its train; set by updateOrientation and only
     * meaningful while train is non-null.
     */
    private boolean orientedAsTrain;
    private RailYard_xjal yard;
    /**
     * Distance from earlier moves since the last reset, stored by halt so the total survives
     * stops.
     */
    private double distanceBeforeMove = 0.0d;

    @Override
    public void setWidth(double width) {
        this.carWidth = width;
    }

    @Override
    public void setWidth(double width, LengthUnits units) {
        // Width is stored in meters, so the value is converted before being passed to the
        // single-argument setter.
        setWidth(units.convertTo(width, LengthUnits.METER));
    }

    @Override
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double getWidth() {
        return this.carWidth;
    }

    @Override
    public double getWidth(LengthUnits units) {
        return LengthUnits.METER.convertTo(getWidth(), units);
    }

    @Override
    public void highlight(boolean value) {
        this.highlighted = value;
    }

    @Override
    public boolean isHighlighted() {
        return this.highlighted;
    }

    /**
     * Returns a new list, so callers may change it without touching the car; the order is front to
     * back, or back to front when front is false.
     */
    public List<RailTrackImpl> getOccupiedTracks(boolean front) {
        LinkedList<RailTrackImpl> tracks = new LinkedList<>(this.occupiedTracks);
        if (!front) {
            Collections.reverse(tracks);
        }
        return tracks;
    }

    @Override
    public Agent getCoupledCar(boolean front) {
        return this.ends[front ? 0 : 1].coupledCar;
    }

    @Override
    public boolean getDirection() {
        return this.forward;
    }

    /**
     * Reports an error through error() when the car has no train, because the flag is only
     * maintained by joinTrain and updateOrientation.
     */
    public boolean isOrientedAsTrain() {
        if (this.train == null) {
            error("Cannot determine car relative orientation. The car does not belong to a train");
        }
        return this.orientedAsTrain;
    }

    public double getLength() {
        return this.carLength;
    }

    public double getLength(LengthUnits units) {
        return LengthUnits.METER.convertTo(getLength(), units);
    }

    @Override
    public Agent getTrain() {
        return this.train;
    }

    @Override
    public boolean isFirst() {
        // The end facing the direction of travel is end 0 when moving forward and end 1 otherwise;
        // the car is first when nothing is coupled there.
        return getCoupledCar(getDirection()) == null;
    }

    @Override
    public boolean isLast() {
        return getCoupledCar(!getDirection()) == null;
    }

    @Override
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
    public double getVelocity() {
        // Without rail settings the car behaves like an ordinary continuous entity, so every speed
        // accessor falls back to the superclass.
        if (getSettings() == null) {
            return super.getVelocity();
        }
        return getSpeed();
    }

    @Override
    public void setVelocity(double speed) {
        if (getSettings() == null) {
            super.setVelocity(speed);
        } else {
            setSpeed(speed);
        }
    }

    @Override
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
    public double getSpeed() {
        if (getSettings() == null) {
            return super.getSpeed();
        }
        return this.currentSpeed;
    }

    @Override
    public void setSpeed(double speed) {
        if (getSettings() == null) {
            super.setSpeed(speed);
            return;
        }
        // Cars in a train take their speed from the train, so setting it directly is reported as
        // an error.
        if (this.train != null) {
            error("Cannot set velocity to a car that belongs to a train");
        }
        // setCurrentSpeed checks the range and restarts a moving car so its scheduled events match
        // the new speed.
        setCurrentSpeed(speed);
    }

    @Override
    public double getSpeed(SpeedUnits units) {
        if (getSettings() == null) {
            return super.getSpeed(units);
        }
        return SpeedUnits.MPS.convertTo(this.currentSpeed, units);
    }

    @Override
    public void setSpeed(double speed, SpeedUnits units) {
        if (getSettings() == null) {
            super.setSpeed(speed, units);
        } else {
            setSpeed(units.convertTo(speed, SpeedUnits.MPS));
        }
    }

    @Override
    public RailwayTrack getTrack(boolean front) {
        if (this.yard == null) {
            error("Cannot determine the track of the car, it does not belong to a rail yard");
        }
        return this.ends[front ? 0 : 1].track.getTrack();
    }

    RailTrackImpl getRailTrackImpl(boolean front) {
        return this.ends[front ? 0 : 1].track;
    }

    @Override
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double getOffset(boolean front) {
        if (this.yard == null) {
            error("Cannot determine the offset of the car, it does not belong to a rail yard");
        }
        // Goes through getEndOffset so that a moving car returns its current position, not the
        // offset stored when it last stopped.
        return getEndOffset(front ? 0 : 1);
    }

    @Override
    public double getOffset(boolean front, LengthUnits units) {
        return LengthUnits.METER.convertTo(getOffset(front), units);
    }

    @Override
    public boolean getOrientation(boolean front) {
        if (this.yard == null) {
            error("Cannot determine the orientation of the car, it does not belong to a rail yard");
        }
        // Returns the stored orientation of the end along its track, which does not depend on the
        // direction of motion; isForwardOnTrack combines it with the direction.
        return this.ends[front ? 0 : 1].forward;
    }

    @Override
    public boolean isForwardOnTrack(boolean front) {
        if (this.yard == null) {
            error("Cannot determine the direction of the car, it does not belong to a rail yard");
        }
        return isEndForward(front ? 0 : 1);
    }

    public boolean isMoving() {
        return this.moving;
    }

    @Override
    public double getDistanceDriven() {
        // Example: 20 m from earlier moves, a move started at 100 s, now 105 s at 10 mps gives 20
        // + 5 * 10 = 70 m. When the car is stopped, the time terms are not evaluated.
        return this.distanceBeforeMove + (this.moving ? (getSettings().toSeconds(getSettings().time()) - this.moveStartTime) * this.currentSpeed : 0.0d);
    }

    @Override
    public void resetDistanceDriven() {
        this.distanceBeforeMove = 0.0d;
        if (this.moving) {
            // Restarting the move clock makes a running move count only the distance from now on.
            this.moveStartTime = getSettings().toSeconds(this.yard.time());
        }
    }

    @Override
    public double getX(boolean front) {
        if (this.yard == null) {
            error("Cannot determine the coordinate of the car, it does not belong to a rail yard");
        }
        // Recomputes the end positions lazily, at most once per model time, before reading them.
        updateAnimationPosition();
        return front ? this.frontPosition.x : this.backPosition.x;
    }

    @Override
    public double getY(boolean front) {
        if (this.yard == null) {
            error("Cannot determine the coordinate of the car, it does not belong to a rail yard");
        }
        updateAnimationPosition();
        return front ? this.frontPosition.y : this.backPosition.y;
    }

    @Override
    public RailwayNetwork getRailYard() {
        return this.yard == null ? null : this.yard.railYard;
    }

    RailYard_xjal getYard() {
        return this.yard;
    }

    @Override
    public RailSettings getSettings() {
        // Settings taken at enterYard win over the yard's settings; with neither, the car has no
        // rail behaviour and null is returned.
        return this.settingsOverride != null ? this.settingsOverride : this.yard == null ? null : this.yard.getSettings();
    }

    RailCarExtension(Agent agent) {
        this(agent, 14.0d, 4.0d);
    }

    RailCarExtension(Agent agent, double length) {
        this(agent, length, 4.0d);
    }

    RailCarExtension(Agent agent, double length, double width) {
        super(agent);
        this.frontPosition = new Position();
        this.backPosition = new Position();
        this.animationPosition = new Position();
        this.lastUpdateTime = -1.0d;
        // Both ends must exist before any accessor runs, because every accessor indexes ends
        // directly.
        this.ends[0] = new CarEnd();
        this.ends[1] = new CarEnd();
        this.nearestCarSearch = new NearestCarSearch();
        this.carLength = length;
        this.carWidth = width;
    }

    @Override
    public String toString() {
        String text = "RailCar " + hashCode();
        String text2 = text + " Front: " + (this.ends[0].track == null ? null : this.ends[0].track.getName()) + ":" + Utilities.format(getEndOffset(0));
        String text3 = text2 + " Back: " + (this.ends[1].track == null ? null : this.ends[1].track.getName()) + ":" + Utilities.format(getEndOffset(1));
        if (this.train != null) {
            text3 = text3 + " Train: " + this.train.hashCode();
        }
        return text3;
    }

    @Override
    public void callbackAt(RailwayTrack track, double offset, Object data) {
        if (this.yard == null) {
            error("Cannot set callback for a car that is not in a rail yard");
        }
        // Only one callback can be pending, so a new request cancels the scheduled event of the
        // previous one.
        if (this.callbackEvent != null) {
            this.callbackEvent.reset();
            this.callbackEvent = null;
        }
        // The event is scheduled right away only if the car is moving and its leading end is
        // already on this track ahead of the offset; otherwise leaveTrackAt schedules it when the
        // car enters the track.
        this.callbackTrack = getSettings().getTrackImpl(track);
        this.callbackOffset = offset;
        this.callbackData = data;
        scheduleCallbackEvent();
    }

    @Override
    public void callbackAt(RailwayTrack track, double offset) {
        callbackAt(track, offset, (Object) null);
    }

    @Override
    public void callbackAt(RailwayTrack track, PositionOnTrack<?> line, Object data) {
        if (this.yard == null) {
            error("Cannot set callback for a car that is not in a rail yard");
        }
        RailTrackImpl trackImpl = getSettings().getTrackImpl(track);
        // A negative offset means the line does not cross the track; the track is marked before
        // the error is reported.
        double offset = trackImpl.getOffsetMeters(line);
        if (offset < 0.0d) {
            trackImpl.markAsError();
            error("Cannot set callback: the track '" + track.getName() + "' has no intersection with (or is parallel to) the line '" + line.getName() + "'");
        }
        callbackAt(track, offset, data);
    }

    @Override
    public void callbackAt(RailwayTrack track, PositionOnTrack<?> line) {
        callbackAt(track, line, (Object) null);
    }

    @Override
    public void dispose() {
        // A car outside a yard only needs to be unregistered from the settings it may still hold.
        if (this.yard == null) {
            if (getSettings() != null) {
                getSettings().unregisterCar(getAgent());
            }
            resetYardState();
            return;
        }
        // Disposing is allowed only for a stopped, uncoupled car that is not in a train, because
        // scheduled events and neighbour links would otherwise point at a removed car.
        if (this.moving) {
            error("Cannot dispose a moving car");
        }
        if (this.train != null) {
            error("Cannot dispose a car that belongs to a train");
        }
        if (getCoupledCar(true) != null || getCoupledCar(false) != null) {
            error("Cannot dispose a coupled car");
        }
        RailTrackImpl track1 = this.ends[0].track;
        RailTrackImpl track2 = this.ends[1].track;
        // Both ends on one track: the car is removed from that track alone, with no switch to
        // release.
        if (track1 == track2) {
            track1.removeCar(getAgent());
            this.yard.onExitTrack(getAgent(), track1.getTrack(), null);
        } else {
            // Ends on two tracks joined by one switch: the car leaves both tracks and releases
            // that switch.
            RailSwitchImpl rwSwitch = RailContext.findSwitch(track1, track2);
            if (rwSwitch == null) {
                // Otherwise the car spans more tracks: walking occupiedTracks front to back, each
                // track after the first is paired with the next switch from getSwitches, which is
                // released as the car leaves that track.
                List<RailTrackImpl> tracks = this.occupiedTracks;
                List<RailSwitchImpl> switches = RailContext.getSwitches(tracks);
                Iterator<RailTrackImpl> trackIterator = tracks.iterator();
                Iterator<RailSwitchImpl> switchIterator = switches.iterator();
                RailTrackImpl track = trackIterator.next();
                track.removeCar(getAgent());
                this.yard.onExitTrack(getAgent(), track.getTrack(), null);
                while (trackIterator.hasNext()) {
                    RailTrackImpl anotherTrack = trackIterator.next();
                    RailSwitchImpl anotherSwitch = switchIterator.next();
                    anotherTrack.removeCar(getAgent());
                    anotherSwitch.release(getAgent());
                    this.yard.onExitTrack(getAgent(), anotherTrack.getTrack(), anotherSwitch.getRailwaySwitch());
                }
            } else {
                track1.removeCar(getAgent());
                this.yard.onExitTrack(getAgent(), track1.getTrack(), null);
                track2.removeCar(getAgent());
                rwSwitch.release(getAgent());
                this.yard.onExitTrack(getAgent(), track2.getTrack(), rwSwitch.getRailwaySwitch());
            }
        }
        this.occupiedTracks.clear();
        // cars near the free ends may now be able to move further
        for (int i = 0; i < 2; i++) {
            if (this.ends[i].coupledCar == null) {
                RailTrackImpl track = this.ends[i].track;
                // The search looks away from the car body: along the front end's orientation for
                // end 0 and against the back end's orientation for end 1.
                boolean forward = i == 0 ? this.ends[i].forward : !this.ends[i].forward;
                Agent car = track.findNearestCar(this.ends[i].offset, forward, this.nearestCarSearch, getAgent());
                if (car != null) {
                    // A car that had this one as its nearest obstacle gets its hit event
                    // recalculated now that the space is free.
                    RailCarExtensions.rescheduleHit(car);
                }
            }
        }
        getSettings().unregisterCar(getAgent());
        this.yard.onExitYard(getAgent(), track1.getTrack());
        // Runs last: resetYardState clears yard, which the steps above still need.
        resetYardState();
    }

    /**
     * Clears the yard links; the checks that follow report an error if any event is still
     * scheduled, so every caller must cancel events first.
     */
    private void resetYardState() {
        this.yard = null;
        for (int i = 0; i < 2; i++) {
            CarEnd end = this.ends[i];
            end.track = null;
            if (end.leaveEvent != null) {
                error("INTERNAL ERROR: the car being disposed has scheduled leave track event");
            }
        }
        this.nearestCarSearch.agent = null;
        this.callbackTrack = null;
        this.callbackData = null;
        this.targetTrack = null;
        if (this.hitEvent != null) {
            error("INTERNAL ERROR: the car being disposed has scheduled hit event");
        }
        if (this.callbackEvent != null) {
            error("INTERNAL ERROR: the car being disposed has scheduled callback event");
        }
        if (this.targetEvent != null) {
            error("INTERNAL ERROR: the car being disposed has scheduled at target event");
        }
    }

    @Override
    public void stopCar() {
        if (this.train != null) {
            error("Cannot stop a car that belongs to a train");
        }
        // halt(true) also drops the target, unlike the internal restarts that keep it.
        halt(true);
    }

    @Override
    public void go(boolean forward) {
        if (this.train != null) {
            error("Cannot move a car that belongs to a train");
        }
        startMoving(forward);
    }

    @Override
    public void couple(boolean front) {
        if (this.train != null) {
            error("Cannot couple a car that belongs to a train");
        }
        coupleAt(front);
    }

    @Override
    public void decouple(boolean front) {
        if (this.train != null) {
            error("Cannot decouple a car that belongs to a train");
        }
        if (this.yard == null) {
            error("Cannot decouple a car that is not in a rail yard");
        }
        decoupleAt(front);
    }

    /**
     * track1/offset1/forward1 describe the front end and track2/offset2/forward2 the back end.
     * When the tracks differ, the car is assumed to span exactly two tracks, and each part runs
     * from the end's offset to the track end behind it.
     */
    void enterYard(RailYard_xjal theYard, RailTrackImpl track1, double offset1, boolean forward1, RailTrackImpl track2, double offset2, boolean forward2) {
        this.yard = theYard;
        this.settingsOverride = this.yard.getSettings();
        this.ends[0].track = track1;
        this.ends[0].offset = offset1;
        this.ends[0].forward = forward1;
        this.ends[1].track = track2;
        this.ends[1].offset = offset2;
        this.ends[1].forward = forward2;
        this.occupiedTracks.add(track1);
        if (track1 != track2) {
            this.occupiedTracks.add(track2);
            track1.insertCar(getAgent(), offset1, forward1 ? 0.0d : track1.getLength(), forward1);
            track2.insertCar(getAgent(), forward2 ? track2.getLength() : 0.0d, offset2, forward2);
            // The switch at the end of track1 behind the front end joins the two tracks and is
            // seized so other traffic sees it occupied.
            track1.getSwitchImpl(!forward1).seize(getAgent());
        } else {
            track1.insertCar(getAgent(), offset1, offset2, forward1);
        }
        this.moving = false;
        // Computes the first front, back and centre positions so the car is drawn in place at
        // once.
        updateAnimationPosition();
    }

    /**
     * Example: a leave event with 2 s remaining at 10 mps means the end is 20 m from the end of
     * its track; on a 100 m track an end heading forward is at 80 m, otherwise at 20 m.
     */
    double getEndOffset(int end) {
        if (this.moving && this.ends[end].leaveEvent != null) {
            // the remaining time of the leave event gives the distance to the track end
            double restPartOfEvent = this.ends[end].leaveEvent.getRest();
            double restSimTime = getSettings().toSeconds(restPartOfEvent);
            double distance = restSimTime * this.currentSpeed;
            if (isEndForward(end)) {
                return this.ends[end].track.getLength() - distance;
            }
            return distance;
        }
        return this.ends[end].offset;
    }

    boolean isEndForward(int end) {
        // True when the end is moving toward the track's far end: its orientation flag, inverted
        // when the car moves backward.
        return this.ends[end].forward ? this.forward : !this.forward;
    }

    void setEndOffset(int i, double offset) {
        this.ends[i].offset = offset;
    }

    /**
     * Runs when an end's leave event fires; the field is cleared first, since the event has
     * already happened and must not be reset later.
     */
    void leaveTrackAt(int end) {
        this.ends[end].leaveEvent = null;
        // The leading end is end 0 when moving forward and end 1 when moving backward; the leading
        // end enters the next track, while the trailing end completes the exit from the previous
        // one.
        boolean carLeadingEnd = (this.forward && end == 0) || (!this.forward && end == 1);
        RailTrackImpl leadingTrack = this.ends[end].track;
        // The switch at the track end the end is heading toward; null means the track leads out of
        // the yard.
        RailSwitchImpl rwSwitch = leadingTrack.getSwitchImpl(isEndForward(end));
        if (rwSwitch != null) {
            if (carLeadingEnd) {
                if (this.train != null && getAgent() == TrainExtensions.getFirstCar(this.train)) {
                    TrainExtensions.onFirstCarAtSwitch(this.train, leadingTrack, rwSwitch);
                }
                // onAtSwitch is called only for the leading end, and only for the first car when
                // the settings ask for that.
                if (!getSettings().callAtSwitchForFirstCarOnly || isFirst()) {
                    this.yard.onAtSwitch(getAgent(), leadingTrack.getTrack(), rwSwitch.getRailwaySwitch());
                }
            }
            RailTrackImpl nextTrack = rwSwitch.getNextTrack(leadingTrack);
            this.ends[end].track = nextTrack;
            // startsTrack is true when the switch sits at offset 0 of nextTrack, so the end
            // continues in increasing offsets; the orientation flag is flipped when needed so that
            // isEndForward matches this.
            boolean orientation = rwSwitch.startsTrack(nextTrack);
            if (orientation != isEndForward(end)) {
                this.ends[end].forward = !this.ends[end].forward;
            }
            this.ends[end].offset = orientation ? 0.0d : nextTrack.getLength();
            // The next leave event covers the whole new track, because the end enters at one track
            // end and leaves at the other.
            double delay = getSettings().toModelTime(nextTrack.getLength() / this.currentSpeed);
            this.ends[end].leaveEvent = this.yard.create_CarLeavesTrack(delay, getAgent(), end);
            if (carLeadingEnd) {
                rwSwitch.seize(getAgent());
                nextTrack.addCar(getAgent(), orientation);
                if (end == 0) {
                    this.occupiedTracks.addFirst(nextTrack);
                } else {
                    this.occupiedTracks.addLast(nextTrack);
                }
                // With no car coupled in front, the obstacle search must restart on the new track.
                if (this.ends[end].coupledCar == null) {
                    scheduleHitEvent();
                }
                if (this.train != null && getAgent() == TrainExtensions.getFirstCar(this.train)) {
                    TrainExtensions.onFirstCarEnterTrack(this.train, nextTrack, rwSwitch);
                }
                this.yard.onEnterTrack(getAgent(), nextTrack.getTrack(), rwSwitch.getRailwaySwitch());
                if (this.callbackEvent == null && nextTrack == this.callbackTrack) {
                    // Example: entering at offset 0 (orientation true) with a callback at 30 m and
                    // 10 mps schedules the event 3 s ahead; entering from the far end of an 80 m
                    // track gives 80 - 30 = 50 m instead.
                    double restDistanceToCallback = orientation ? this.callbackOffset : nextTrack.getLength() - this.callbackOffset;
                    double restDelayToCallback = getSettings().toModelTime(restDistanceToCallback / this.currentSpeed);
                    this.callbackEvent = this.yard.create_CarAtCallback(restDelayToCallback, getAgent());
                }
                if (this.targetEvent == null && nextTrack == this.targetTrack) {
                    double restDistanceToTarget = orientation ? this.targetOffset : nextTrack.getLength() - this.targetOffset;
                    double restDelayToTarget = getSettings().toModelTime(restDistanceToTarget / this.currentSpeed);
                    this.targetEvent = TrainExtensions.getMoveToBlock(this.train).create_TrainAtTarget(restDelayToTarget, getAgent());
                }
            } else {
                // The trailing end has passed the switch, so the car is now fully off leadingTrack
                // and the switch is released.
                rwSwitch.release(getAgent());
                leadingTrack.removeCar(getAgent());
                this.occupiedTracks.remove(leadingTrack);
                if (this.train != null && getAgent() == TrainExtensions.getLastCar(this.train)) {
                    TrainExtensions.onLastCarExitTrack(this.train, leadingTrack, nextTrack, rwSwitch);
                }
                this.yard.onExitTrack(getAgent(), leadingTrack.getTrack(), rwSwitch.getRailwaySwitch());
                // The coupled car's leading end sits at this trailing end, so it crosses the same
                // switch at the same moment and is advanced here.
                if (this.ends[end].coupledCar != null) {
                    RailCarExtension coupledCarExtension = RailCarExtensions.getExtension(this.ends[end].coupledCar);
                    coupledCarExtension.leaveTrackAt(coupledCarExtension.forward ? 0 : 1);
                }
            }
        } else {
            // no switch at the track end: the car leaves the yard
            if (this.occupiedTracks.size() > 1) {
                // Leaving through a track end is supported only while the car occupies one track.
                error("The car leaving the yard should be shorter than the track it is leaving the yard through");
            }
            // The leaving end is parked at the exact track end it passed.
            this.ends[end].offset = isEndForward(end) ? this.ends[end].track.getLength() : 0.0d;
            if (this.train != null) {
                if (getAgent() == TrainExtensions.getLastCar(this.train)) {
                    TrainExtensions.onLastCarExitTrack(this.train, leadingTrack, null, rwSwitch);
                }
                if (getAgent() == TrainExtensions.getHeadCar(this.train)) {
                    TrainExtensions.onHeadCarExitYard(this.train);
                }
            }
            // The whole car leaves at once, so the other end's pending leave event is cancelled
            // instead of firing later.
            int otherEnd = (end + 1) % 2;
            if (this.ends[otherEnd].leaveEvent != null) {
                this.ends[otherEnd].leaveEvent.reset();
                this.ends[otherEnd].leaveEvent = null;
            }
            this.occupiedTracks.stream().forEach(track -> {
                track.removeCar(getAgent());
            });
            this.occupiedTracks.clear();
            if (this.hitEvent != null) {
                this.hitEvent.reset();
                this.hitEvent = null;
            }
            if (this.callbackEvent != null) {
                this.callbackEvent.reset();
                this.callbackEvent = null;
            }
            if (this.targetEvent != null) {
                this.targetEvent.reset();
                this.targetEvent = null;
            }
            this.yard.onExitTrack(getAgent(), leadingTrack.getTrack(), null);
            this.yard.onExitYard(getAgent(), leadingTrack.getTrack());
            // A car without a train simply stops and is removed from the yard.
            if (this.train == null) {
                halt(true);
                this.yard.removeCar(getAgent());
                this.yard = null;
                return;
            }
            TrainExtension trainExtension = this.train.ext(TrainExtension.class);
            boolean forward = getDirection();
            // The direction is read while the train link still holds, because isOrientedAsTrain
            // reports an error without a train.
            boolean reverse = isOrientedAsTrain() ? forward : !forward;
            // While cars of the train remain in the yard, this car is split from the one behind it
            // in its direction of travel.
            if (!trainExtension.getCars().isEmpty()) {
                decoupleAt(!getDirection());
            }
            halt(true);
            this.yard.removeCar(getAgent());
            this.yard = null;
            // Exited cars are chained by coupleLogically, which requires this car's yard to be
            // null; depending on orientation, the neighbour is the second or the second-to-last
            // entry of the exiting list.
            if (trainExtension.getExitingCars().size() > 1) {
                Agent otherCar = reverse ? trainExtension.getExitingCars().get(trainExtension.getExitingCars().size() - 2) : trainExtension.getExitingCars().get(1);
                boolean otherCarForward = RailCarExtensions.getDirection(otherCar);
                coupleLogically(getDirection(), otherCar, !otherCarForward);
            }
            // Once the last car has left, speed is spread over the logical chain and the train
            // finishes its exit from leadingTrack.
            if (trainExtension.getCars().isEmpty()) {
                propagateSpeed();
                trainExtension.finishYardExit(leadingTrack);
            }
        }
    }

    void onHitCar(int end, Agent otherCar, int otherEnd) {
        this.hitEvent = null;
        halt(true);
        RailCarExtension otherExtension = RailCarExtensions.getExtension(otherCar);
        otherExtension.halt(true);
        // Both meeting ends are put at the mean of their offsets to remove any small gap or
        // overlap, e.g. 40.02 and 39.98 become 40.0.
        double sharedOffset = (this.ends[end].offset + otherExtension.ends[otherEnd].offset) / 2.0d;
        this.ends[end].offset = sharedOffset;
        otherExtension.ends[otherEnd].offset = sharedOffset;
        RailTrackImpl track = this.ends[end].track;
        if (this.train != null) {
            TrainExtensions.onCarHit(this.train, track);
        }
        if (otherExtension.train != null) {
            TrainExtensions.onCarHit(otherExtension.train, track);
        }
        this.yard.onHit(getAgent(), this.forward, otherCar, track.getTrack());
    }

    /**
     * Callback state is cleared before the user handler runs, so the handler can call callbackAt
     * again; callbackOffset keeps its value and is passed on.
     */
    void fireCallback() {
        RailTrackImpl tr = this.callbackTrack;
        this.callbackEvent = null;
        this.callbackTrack = null;
        Object data = this.callbackData;
        this.callbackData = null;
        this.yard.onAtCallback(getAgent(), tr.getTrack(), this.callbackOffset, data);
    }

    void joinTrain(Agent theTrain) {
        if (this.train != null) {
            this.yard.error("The car already belongs to a train and cannot be added to a train");
        }
        this.train = theTrain;
        // Orientation is derived from the train's car list, which must already contain this car.
        updateOrientation(this.train.ext(TrainExtension.class));
    }

    void updateOrientation(TrainExtension trainExtension) {
        // A lone car takes the orientation the train keeps for its only car. Otherwise the car is
        // oriented as the train when the car coupled at its front comes earlier in the train's car
        // list, or the car at its back comes later.
        if (trainExtension.size() == 1) {
            this.orientedAsTrain = trainExtension.isOrientedAsItsOnlyCar();
            return;
        }
        // Example: with cars [A, B, C] and this car B, a front neighbour A at index 0 < 1 means B
        // is oriented as the train; a back neighbour with a higher index gives the same answer.
        int carIndex = trainExtension.getCars().indexOf(getAgent());
        int index = trainExtension.getCars().indexOf(getCoupledCar(true));
        if (index != -1) {
            this.orientedAsTrain = index < carIndex;
            return;
        }
        int index2 = trainExtension.getCars().indexOf(getCoupledCar(false));
        if (index2 != -1) {
            this.orientedAsTrain = index2 > carIndex;
        } else {
            error("Internal error: error in car orientation");
        }
    }

    void leaveTrain() {
        if (this.train == null) {
            this.yard.error("The car is not a part of a train and cannot be removed");
        }
        this.train = null;
    }

    void setTarget(RailTrackImpl tr, double offset) {
        // A new target replaces any pending target event before the new one is scheduled.
        if (this.targetEvent != null) {
            this.targetEvent.reset();
            this.targetEvent = null;
        }
        this.targetTrack = tr;
        this.targetOffset = offset;
        scheduleTargetEvent();
    }

    void fireTargetReached() {
        RailTrackImpl tr = this.targetTrack;
        this.targetEvent = null;
        this.targetTrack = null;
        // Target state is cleared before the train is notified, so the train may set a new target
        // at once.
        TrainExtensions.onTargetReached(this.train);
    }

    /** The callback event the car waits for, or null. */
    RailYard_xjal.CarAtCallback getPendingCallback() {
        return this.callbackEvent;
    }

    RailTrackImpl getTargetTrack() {
        return this.targetTrack;
    }

    double getTargetOffset() {
        return this.targetOffset;
    }

    /**
     * Freezes the car in place. cancelTarget false keeps targetTrack so that a restart, for
     * example after a speed change, schedules the target again.
     */
    void halt(boolean cancelTarget) {
        if (!this.moving) {
            return;
        }
        if (this.yard == null) {
            error("Cannot stop a car that is not in a rail yard");
        }
        // Computed while moving is still true, so the running move's distance is added.
        this.distanceBeforeMove = getDistanceDriven();
        for (int i = 0; i < 2; i++) {
            if (this.ends[i].leaveEvent != null) {
                // The offset must be read before the event is reset and before moving turns false,
                // because getEndOffset derives it from that event.
                this.ends[i].offset = getEndOffset(i);
                this.ends[i].leaveEvent.reset();
                this.ends[i].leaveEvent = null;
            }
        }
        this.moving = false;
        if (this.hitEvent != null) {
            this.hitEvent.reset();
            this.hitEvent = null;
        }
        if (this.callbackEvent != null) {
            this.callbackEvent.reset();
            this.callbackEvent = null;
        }
        if (this.targetEvent != null) {
            this.targetEvent.reset();
            this.targetEvent = null;
        }
        if (cancelTarget) {
            this.targetTrack = null;
        }
        // Neighbours at the free ends may have hit events computed while this car was moving; they
        // are recalculated for a stationary car.
        for (int i2 = 0; i2 < 2; i2++) {
            if (this.ends[i2].coupledCar == null) {
                RailTrackImpl track = this.ends[i2].track;
                boolean forward = i2 == 0 ? this.ends[i2].forward : !this.ends[i2].forward;
                Agent car = track.findNearestCar(this.ends[i2].offset, forward, this.nearestCarSearch, getAgent());
                if (car != null) {
                    RailCarExtensions.rescheduleHit(car);
                }
            }
        }
        // Coupled cars stop too; the recursion ends because each car returns early once it is no
        // longer moving.
        for (int i3 = 0; i3 < 2; i3++) {
            if (this.ends[i3].coupledCar != null) {
                RailCarExtensions.halt(this.ends[i3].coupledCar, cancelTarget);
            }
        }
    }

    void startMoving(boolean forward) {
        if (this.yard == null) {
            error("Cannot move a car that is not in a rail yard");
        }
        // Asking to keep moving the same way changes nothing; a change of direction goes through
        // halt(false) so the old events are cancelled while the target is kept.
        if (this.moving && getDirection() == forward) {
            return;
        }
        if (this.currentSpeed <= 0.0d) {
            error("A car can only go when its velocity is > 0");
        }
        halt(false);
        this.forward = forward;
        for (int i = 0; i < 2; i++) {
            // Example: an end heading forward on a 100 m track at offset 30 has 70 m left, which
            // at 10 mps is 7 s converted to model time; limitMin keeps small overshoots from
            // giving a negative delay.
            double restDistanceOnEnd = Utilities.limitMin(0.0d, isEndForward(i) ? this.ends[i].track.getLength() - this.ends[i].offset : this.ends[i].offset);
            double restDelay = getSettings().toModelTime(restDistanceOnEnd / this.currentSpeed);
            this.ends[i].leaveEvent = this.yard.create_CarLeavesTrack(restDelay, getAgent(), i);
        }
        this.moving = true;
        this.moveStartTime = getSettings().toSeconds(this.yard.time());
        int leadingEnd = forward ? 0 : 1;
        if (this.ends[leadingEnd].coupledCar == null) {
            scheduleHitEvent();
        }
        // A car behind the trailing end may have counted on this car standing still, so its hit
        // event is recalculated.
        int trailingEnd = (leadingEnd + 1) % 2;
        if (this.ends[trailingEnd].coupledCar == null) {
            RailTrackImpl track = this.ends[trailingEnd].track;
            Agent car = track.findNearestCar(this.ends[trailingEnd].offset, !isEndForward(trailingEnd), this.nearestCarSearch, getAgent());
            if (car != null) {
                RailCarExtensions.rescheduleHit(car);
            }
        }
        scheduleCallbackEvent();
        scheduleTargetEvent();
        for (int i2 = 0; i2 < 2; i2++) {
            if (this.ends[i2].coupledCar != null) {
                // A neighbour coupled by the same end index (front to front or back to back) faces
                // the other way and must move in the opposite direction to stay with the car.
                boolean forward2 = this.ends[i2].coupledSide == i2 ? !forward : forward;
                RailCarExtensions.startMoving(this.ends[i2].coupledCar, forward2);
            }
        }
    }

    /**
     * Speed must be between 0 and 200 mps. Outside a yard it is just stored; inside, the car is
     * halted, the speed is spread to coupled cars, and the car restarts only if it was moving and
     * the new speed is above 0.
     */
    void setCurrentSpeed(double speed) {
        if (speed == this.currentSpeed) {
            return;
        }
        if (speed < 0.0d) {
            error("Car velocity cannot be negative");
        }
        if (speed > 200.0d) {
            error("The velocity must be less 200 mps");
        }
        if (this.yard == null) {
            this.currentSpeed = speed;
            return;
        }
        boolean moving = this.moving;
        halt(false);
        this.currentSpeed = speed;
        propagateSpeed();
        if (speed > 0.0d && moving) {
            startMoving(this.forward);
        }
    }

    /**
     * Couples at the first free end whose nearest car is other, and only when the gap is at most
     * 0.1 m; any other nearest car at that end ends the search with false.
     */
    boolean coupleIfNear(Agent other) {
        for (int end = 0; end < 2; end++) {
            if (this.ends[end].coupledCar == null) {
                RailTrackImpl track = this.ends[end].track;
                boolean forward = end == 0 ? this.ends[end].forward : !this.ends[end].forward;
                if (track.findNearestCar(this.ends[end].offset, forward, this.nearestCarSearch, getAgent()) == other) {
                    if (this.nearestCarSearch.distance <= 0.1d) {
                        coupleAt(end == 0);
                        return true;
                    }
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Both cars must be stopped and within 0.1 m. The two ends are moved to a common offset, the
     * link is stored on both cars together with the facing end of each, and the speed is then
     * spread along the chain.
     */
    void coupleAt(boolean front) {
        if (this.yard == null) {
            error("Cannot couple a car that is not in a rail yard");
        }
        if (this.moving) {
            error("Coupling cannot be perfromed for a moving car");
        }
        int end = front ? 0 : 1;
        if (this.ends[end].coupledCar != null) {
            error("Cannot couple: already coupled at this side");
        }
        RailTrackImpl track = this.ends[end].track;
        boolean forward = end == 0 ? this.ends[end].forward : !this.ends[end].forward;
        Agent otherCar = track.findNearestCar(this.ends[end].offset, forward, this.nearestCarSearch, getAgent());
        if (otherCar == null) {
            error("Cannot couple: there is no car at this side");
        }
        RailCarExtension otherExtension = RailCarExtensions.getExtension(otherCar);
        if (otherExtension.moving) {
            error("Coupling cannot be perfromed with a moving car");
        }
        if (this.nearestCarSearch.distance > 0.1d) {
            error("Cars cannot be coupled, the distance is too large: " + this.nearestCarSearch.distance);
        }
        // nearestCarSearch.side is the end of the other car that faces this end, so that end's
        // offset is used for the mean.
        double sharedOffset = (this.ends[end].offset + otherExtension.ends[this.nearestCarSearch.side].offset) / 2.0d;
        this.ends[end].offset = sharedOffset;
        otherExtension.ends[this.nearestCarSearch.side].offset = sharedOffset;
        this.ends[end].coupledCar = otherCar;
        this.ends[end].coupledSide = this.nearestCarSearch.side;
        otherExtension.ends[this.nearestCarSearch.side].coupledCar = getAgent();
        otherExtension.ends[this.nearestCarSearch.side].coupledSide = end;
        propagateSpeed();
    }

    /**
     * Links two cars that are outside any yard, without checking distance or position; the link is
     * symmetric like the one made by coupleAt.
     */
    void coupleLogically(boolean thisFront, Agent otherCar, boolean otherFront) {
        if (this.yard != null) {
            error("INTERNAL ERROR: car coupled logically cannot be in a rail yard");
        }
        RailCarExtension otherExtension = RailCarExtensions.getExtension(otherCar);
        int thisSide = thisFront ? 0 : 1;
        int otherSide = otherFront ? 0 : 1;
        this.ends[thisSide].coupledCar = otherCar;
        this.ends[thisSide].coupledSide = otherSide;
        otherExtension.ends[otherSide].coupledCar = getAgent();
        otherExtension.ends[otherSide].coupledSide = thisSide;
    }

    /**
     * Clears the link on both cars, using coupledSide to find the neighbour's end; coupledSide
     * itself is left unchanged.
     */
    void decoupleAt(boolean front) {
        int end = front ? 0 : 1;
        Agent otherCar = this.ends[end].coupledCar;
        if (otherCar == null) {
            error("Cannot decouple: there is no car coupled at this side");
        }
        this.ends[end].coupledCar = null;
        RailCarExtensions.getExtension(otherCar).ends[this.ends[end].coupledSide].coupledCar = null;
    }

    @Override
    public double getAnimationX() {
        return getSettings() == null ? super.getAnimationX() : this.animationPosition.x;
    }

    @Override
    public double getAnimationY() {
        return getSettings() == null ? super.getAnimationY() : this.animationPosition.y;
    }

    @Override
    public double getAnimationZ() {
        return getSettings() == null ? super.getAnimationZ() : this.animationPosition.z;
    }

    @Override
    public Position getAnimationPosition(Position result) {
        if (getSettings() == null) {
            return super.getAnimationPosition(result);
        }
        // The superclass fills the result object first, then the rail position and both rotations
        // overwrite its fields.
        Position result2 = super.getAnimationPosition(result);
        result2.x = this.animationPosition.x;
        result2.y = this.animationPosition.y;
        result2.z = this.animationPosition.z;
        result2.rotation = this.animationPosition.rotation;
        result2.verticalRotation = this.animationPosition.verticalRotation;
        return result2;
    }

    @Override
    public void updatePosition() {
        // Track-based positioning is used only when the car is in a yard with settings.
        if (getSettings() != null && this.yard != null) {
            updateAnimationPosition();
        } else {
            super.updatePosition();
        }
    }

    void updateAnimationPosition() {
        // lastUpdateTime changes before the checks below, so a skipped update is not retried until
        // model time advances.
        if (getSettings() != null && this.lastUpdateTime != getSettings().time()) {
            this.lastUpdateTime = getSettings().time();
            double offset1 = this.yard.railYard.metersToPixels(getEndOffset(0));
            double offset2 = this.yard.railYard.metersToPixels(getEndOffset(1));
            // Infinite pixel offsets cannot be placed on a track, so the previous positions stay.
            if (Double.isInfinite(offset1) || Double.isInfinite(offset2)) {
                return;
            }
            RailTrackImpl track1 = getRailTrackImpl(true);
            RailTrackImpl track2 = getRailTrackImpl(false);
            track1.getTrack().getPositionAtOffset(offset1, this.frontPosition);
            track2.getTrack().getPositionAtOffset(offset2, this.backPosition);
            // the car is drawn in the middle between its ends, rotated along them
            double dx = this.frontPosition.x - this.backPosition.x;
            double dy = this.frontPosition.y - this.backPosition.y;
            double dz = this.frontPosition.z - this.backPosition.z;
            this.animationPosition.x = this.backPosition.x + (dx / 2.0d);
            this.animationPosition.y = this.backPosition.y + (dy / 2.0d);
            this.animationPosition.z = this.backPosition.z + (dz / 2.0d);
            // Example: front at (10, 0) and back at (0, 0) give a centre at (5, 0) and a rotation
            // of atan2(0, 10) = 0.
            this.animationPosition.rotation = Math.atan2(dy, dx);
            this.animationPosition.verticalRotation = this.frontPosition.verticalRotation;
            getAgent().setPosition(this.animationPosition);
        }
    }

    /**
     * The meter value is kept for the rail logic, and the superclass gets the length in pixels for
     * drawing.
     */
    void applyLength(double length) {
        this.carLength = length;
        if (getSettings() != null) {
            super.setLength(this.yard.railYard.metersToPixels(length));
        }
    }

    @Override
    public void setLength(double length) {
        // Length changes are only allowed before the car enters a yard, since the track occupancy
        // from enterYard depends on it.
        if (this.yard != null) {
            this.yard.error("You can only setup the car length before it is added to the rail yard");
        }
        this.carLength = length;
        super.setLength(length);
    }

    double getCarLength() {
        return this.carLength;
    }

    /**
     * Only the leading end of a moving car is checked, and only against the nearest car ahead on
     * the same track. Example: 10 mps against a car 30 m ahead moving the same way at 4 mps gives
     * a relative speed of 6 mps and a hit in 5 s; a car coming toward it adds its speed instead.
     */
    void scheduleHitEvent() {
        if (this.hitEvent != null) {
            this.hitEvent.reset();
            this.hitEvent = null;
        }
        if (!this.moving) {
            return;
        }
        int leadingEnd = this.forward ? 0 : 1;
        RailTrackImpl track = this.ends[leadingEnd].track;
        double offset = getEndOffset(leadingEnd);
        boolean forward = isEndForward(leadingEnd);
        // Without a leave event the end's track is not being traversed, so no hit can be timed
        // against it.
        if (this.ends[leadingEnd].leaveEvent == null) {
            return;
        }
        Agent car = track.findNearestCar(offset, forward, this.nearestCarSearch, getAgent());
        if (car == null) {
            return;
        }
        RailCarExtension foundCarExtension = RailCarExtensions.getExtension(car);
        double myCarSpeed = this.moving ? this.currentSpeed : 0.0d;
        // The other car's speed counts as positive when its facing end moves the same way along
        // the track as this car's leading end.
        boolean sameDirectionForAnotherCar = foundCarExtension.isEndForward(this.nearestCarSearch.side) == forward;
        double otherCarSpeed = foundCarExtension.moving ? (sameDirectionForAnotherCar ? 1 : -1) * foundCarExtension.currentSpeed : 0.0d;
        double relativeSpeed = myCarSpeed - otherCarSpeed;
        if (relativeSpeed > 0.0d) {
            // the hit is scheduled only if it happens before the leading end leaves the track
            double restDistanceToLeave = this.ends[leadingEnd].leaveEvent.getRest();
            double hitDelay = getSettings().toModelTime(this.nearestCarSearch.distance / relativeSpeed);
            // Both values are in model time: the remaining time of the leave event and the time to
            // impact.
            if (hitDelay < restDistanceToLeave) {
                this.hitEvent = this.yard.create_CarHitsCar(hitDelay, getAgent(), leadingEnd, car, this.nearestCarSearch.side);
            }
        }
    }

    /**
     * Schedules the callback only when its offset is still ahead of the leading end in the
     * direction of travel. Example: leading end at 20 m moving forward with a callback at 50 m
     * gives 30 m; at 10 mps that is 3 s.
     */
    private void scheduleCallbackEvent() {
        if (!this.moving) {
            return;
        }
        int leadingEnd = this.forward ? 0 : 1;
        if (this.ends[leadingEnd].track != this.callbackTrack) {
            return;
        }
        double distantceToCallback = this.callbackOffset - getEndOffset(leadingEnd);
        if ((isEndForward(leadingEnd) && distantceToCallback > 0.0d) || (!isEndForward(leadingEnd) && distantceToCallback < 0.0d)) {
            double delay = getSettings().toModelTime(Math.abs(distantceToCallback) / this.currentSpeed);
            this.callbackEvent = this.yard.create_CarAtCallback(delay, getAgent());
        }
    }

    /**
     * Walks outward from each end: after reaching a neighbour through its end side, it moves to
     * that neighbour's other end and follows its link, until a free end. Example: this car's end 1
     * coupled to B's end 0 continues with B's end 1.
     */
    private void propagateSpeed() {
        for (int end1 = 0; end1 < 2; end1++) {
            int side = this.ends[end1].coupledSide;
            RailCarExtension extension;
            int nextEnd;
            for (Agent otherCar = this.ends[end1].coupledCar; otherCar != null; otherCar = extension.ends[nextEnd].coupledCar) {
                extension = RailCarExtensions.getExtension(otherCar);
                extension.currentSpeed = this.currentSpeed;
                nextEnd = (side + 1) % 2;
                side = extension.ends[nextEnd].coupledSide;
            }
        }
    }

    /**
     * Same rule as scheduleCallbackEvent, but the event is created on the train's move block.
     */
    private void scheduleTargetEvent() {
        if (!this.moving) {
            return;
        }
        int leadingEnd = this.forward ? 0 : 1;
        if (this.ends[leadingEnd].track != this.targetTrack) {
            return;
        }
        double distantceToTarget = this.targetOffset - getEndOffset(leadingEnd);
        if ((isEndForward(leadingEnd) && distantceToTarget > 0.0d) || (!isEndForward(leadingEnd) && distantceToTarget < 0.0d)) {
            double delay = getSettings().toModelTime(Math.abs(distantceToTarget) / this.currentSpeed);
            this.targetEvent = TrainExtensions.getMoveToBlock(this.train).create_TrainAtTarget(delay, getAgent());
        }
    }

    /**
     * The car is highlighted so it can be spotted, and the message goes to the yard or, outside
     * one, to the kept settings.
     */
    public RuntimeException error(String s) {
        highlight(true);
        return this.yard != null ? this.yard.error(s) : this.settingsOverride.error(s);
    }

    @MireMexInternalAPI
    public ShapeTopLevelPresentationGroup createDefaultAnimation() {
        return new ShapeTopLevelPresentationGroup(getAgent(), true, 0.0d, 0.0d, 0.0d, 0.0d, new Object[]{new RailCarShape(getAgent())});
    }

    @MireMexInternalAPI
    public boolean onClick() {
        if (getSettings() != null) {
            getSettings().onClickCar(getAgent(), getRailYard());
        }
        // Returns true whether or not settings exist, so the click is handled either way.
        return true;
    }

    /**
     * One end of a car: track, offset in meters along that track, orientation along the track,
     * pending leave event, and the coupled car with the index of its end linked to this one.
     */
    static class CarEnd implements Serializable {
        RailTrackImpl track;
        double offset;
        RailYard_xjal.CarLeavesTrack leaveEvent;
        boolean forward;
        Agent coupledCar;
        int coupledSide;
        private static final long serialVersionUID = 1;

        CarEnd() {
        }
    }

    /**
     * Output of findNearestCar: distance in meters to the found car (compared with 0.1 m for
     * coupling) and the index of the found car's end facing the searcher.
     */
    static class NearestCarSearch implements Serializable {
        Agent agent;
        double distance;
        int side;
        private static final long serialVersionUID = 1;

        NearestCarSearch() {
        }
    }
}
