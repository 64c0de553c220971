/*
 * Holds the run-time state of one rail track: the cars lying on it, the trains that occupy it and
 * the trains that have reserved it. Cars are kept in a list ordered from the head of the track
 * (offset 0) to its tail, and every offset and length here is in meters, converted from the pixel
 * geometry of the track markup through its rail yard. Changes to reservations and to the blocked
 * flag are passed on to occupant trains as onBlockedTrack or onTrackFreed calls on their
 * TrainExtension, and reserved tracks are also recorded in each train's registeredTracks.
 * initialize is meant to be called once per track; resolveRailYard finds the yard lazily if it was
 * not.
 */
package com.miremex.libraries.rail;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.markup.PositionOnTrack;
import com.miremex.engine.markup.RailwaySwitch;
import com.miremex.engine.markup.RailwayTrack;
import com.miremex.engine.markup.rail.TrackDataSource;
import com.miremex.engine.presentation.ColorConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.stream.Collectors;

class RailTrackImpl implements TrackDataSource, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Slack in meters, used by findNearestCar and insertCar so that car ends that touch or overlap
     * by up to a millimetre still count as ahead or as not intersecting.
     */
    private static final double tolerance = 0.001;

    /**
     * Set by initialize, or looked up on first use by resolveRailYard.
     */
    private RailYard_xjal railYard;

    private final RailwayTrack track;

    private String name;

    /**
     * Length in meters
     */
    private double length;

    /**
     * Cars that are on the track.
     */
    @MireMexCustomSerialization
    private transient LinkedList<Agent> cars;

    /**
     * It's an ordered set.
     */
    @MireMexCustomSerialization
    private final transient Set<Agent> occupants;

    /**
     * An empty set means any train may use the track; once it is non-empty, isAvailableFor admits
     * only the trains listed here.
     */
    @MireMexCustomSerialization
    private final transient Set<Agent> reservations;

    RailTrackImpl(RailwayTrack track) {
        this.track = track;
        cars = new LinkedList<>();
        occupants = new LinkedHashSet<>();
        reservations = new LinkedHashSet<>();
    }

    void initialize(RailYard_xjal railYard) {
        name = getName();
        // initialize must run at most once per track; a second call is reported as an internal
        // error.
        if (this.railYard != null) {
            track.getSpace().error("Internal error: method init (RailYard_xjal) called on already initialized track");
        }

        this.railYard = railYard;
        // The markup length is in pixels, so it is converted once here and cached for every later
        // meter-based calculation.
        length = track.getRailYard().pixelsToMeters(track.length());
    }

    // Occupants

    void addOccupant(Agent train) {
        occupants.add(train);
    }

    void removeOccupant(Agent train) {
        occupants.remove(train);
    }

    void addReservation(Agent train) {
        reservations.add(train);
    }

    void removeReservation(Agent train) {
        // Goes through cancelReservations so that the train's registeredTracks and the occupant
        // notifications stay consistent with the reservation set.
        cancelReservations(new Agent[]{train});
    }

    public List<Agent> getReservations() {
        // Returns a snapshot copy, so reservations made or cancelled later do not show up in the
        // returned list.
        return Collections.unmodifiableList(new ArrayList<>(reservations));
    }

    // Misc

    RailSettings getSettings() {
        return resolveRailYard().getSettings();
    }

    RailYard_xjal resolveRailYard() {
        // Fallback for tracks that were never initialized: the yard is found from the rail
        // settings of the track's space.
        if (railYard == null) {
            RailSettings settings = RailContext.of(getTrack().getSpace()).getSettings();
            // A model without rail settings cannot support this operation, and that is reported as
            // an error.
            if (settings == null)
                 getTrack().getSpace().error("Operation is unsupported. The model has no blocks.");
            railYard = settings.getRailYard(getTrack().getRailYard());
        }

        return railYard;
    }

    RailwayTrack getTrack() {
        return track;
    }

    String getName() {
        return track.getName();
    }

    RailSwitchImpl getSwitchImpl(boolean editor) {
        // The editor flag selects which end of the track the switch is taken from; an end with no
        // switch is open and gives null.
        RailwaySwitch rSwitch = track.getSwitch(editor);
        if (rSwitch == null) {
            return null;
        }

        return getSettings().getSwitchImpl(rSwitch);
    }

    /**
     * Make this track red
     */
    void markAsError() {
        track.setColor(ColorConstants.red);
        // Each call widens the track by a further 20 percent, so repeated errors on the same track
        // compound.
        track.setWidth(track.getWidth() * 1.2);
    }

    double getLength() {
        return length;
    }

    void addCar(Agent car, boolean front) {
        if (front) {
            cars.addFirst(car);
        } else {
            cars.addLast(car);
        }
    }

    void removeCar(Agent car) {
        // A car that is not in the list is reported as an error, and the track is drawn red.
        if (!cars.remove(car)) {
            markAsError();
            getSettings().error("Car exiting the track '" + getName() + "' was not on the track");
        }
    }

    Agent findNearestCar(double offset, boolean forward, RailCarExtension.NearestCarSearch result, Agent excludedCar) {
        // On an empty track this returns at once and leaves result untouched, so result is only
        // meaningful when the return value is not null.
        if (cars.isEmpty()) {
            return null;
        }

        result.agent = null;
        result.distance = Double.POSITIVE_INFINITY;

        for (Agent curCar : cars) {
            if (curCar == excludedCar) {
                continue;
            }
            RailCarExtension carExt = RailCarExtensions.get(curCar);
            for (int iEnd = 0; iEnd < 2; iEnd++) {
                // A car spanning a switch can have one end on another track; only ends lying on
                // this track are measured (iEnd 0 is the end reported by getRailTrackImpl(true)).
                if (carExt.getRailTrackImpl(iEnd == 0) != this) {
                    continue;
                }
                // Car is here.
                double hereEndOffset = carExt.getEndOffset(iEnd);
                double
                        distance = forward ? hereEndOffset - offset
                        : offset - hereEndOffset;
                // An end qualifies when it lies at or ahead of the offset in the search direction,
                // give or take the tolerance, and it is kept only if it is closer than the best so
                // far. Example: searching forward from 10 with ends at 9.9995 and 25, the first
                // end qualifies with distance -0.0005, which is then clamped to 0.
                if ((forward ? offset - tolerance <= hereEndOffset
                        : hereEndOffset <= offset + tolerance)
                        && distance < result.distance) {
                    result.agent = curCar;
                    result.distance = Utilities.limitMin(0.0d, distance);
                    // Records which end of the car (0 or 1) was the nearest one.
                    result.side = iEnd;
                }
            }
        }

        return result.agent;
    }

    void getPositionAt(double offset, RailYard_xjal.IntersectionPoint result) {
        // The offset is converted from meters back to pixels before the geometry lookup.
        Position p = track.getPositionAtOffset(track.getRailYard().metersToPixels(offset), null);
        result.intersectionX = p.x;
        result.intersectionY = p.y;
    }

    void insertCar(Agent car, double backOffset, double frontOffset, boolean history) {
        // When history is set the two offsets arrive swapped, so they are exchanged here to keep
        // start at or below end.
        double start = history ? frontOffset : backOffset;
        double end = history ? backOffset : frontOffset;

        // Keeps the list ordered by start edge. The walk stops before the first car that begins at
        // or after the new car's end, skips cars that end before the new start, and reports any
        // other car as an overlap. Example: cars at [0,5] and [10,15] with a new car at [6,9]; the
        // first car ends at 5, below 6, and is skipped, while 9 is below 10.001, so the new car
        // goes between them.
        ListIterator<Agent> iter = cars.listIterator();
        while (iter.hasNext()) {
            Agent curCar = iter.next();
            RailCarExtensions.get(curCar);
            double curStart = getCarEdge(curCar, true);
            double curEnd = getCarEdge(curCar, false);
            if (end < curStart + tolerance) {
                // Steps the iterator back so that add puts the new car in front of curCar.
                iter.previous();
                // Insert here
                break;
            } else if (curEnd - tolerance < start) {
                continue;
            }

            markAsError();
            getSettings().error("The car being added on the track '" + getName() + "' intersects with another car");
        }

        // If no car lies beyond the new one, the iterator is at the end of the list and the car is
        // appended at the tail.
        iter.add(car);
    }

    public double getOffsetMeters(PositionOnTrack<?> position) {
        if (position.getTrack() != track) {
            // Returns -1 as a marker when the position lies on a different track.
            return -1.0;
        }

        return track.getRailYard().pixelsToMeters(position.getOffset());
    }

    @Override
    public List<Agent> getCars() {
        // Returns the internal list itself, not a copy.
        return cars;
    }

    @Override
    public int getNCars() {
        return cars.size();
    }

    @Override
    public Agent getCar(int index) {
        return cars.get(index);
    }

    @Override
    public Agent getFirstCar() {
        // LinkedList.getFirst and getLast throw NoSuchElementException on an empty track; check
        // isEmpty first.
        return cars.getFirst();
    }

    @Override
    public Agent getLastCar() {
        return cars.getLast();
    }

    @Override
    public boolean isEmpty() {
        return cars.isEmpty();
    }

    @Override
    public double getFreeSpace(boolean fromHead) {
        if (cars.isEmpty()) {
            // An empty track reports unlimited free space at both ends.
            return Double.POSITIVE_INFINITY;
        }

        if (fromHead) {
            // In meters.
            return getCarEdge(cars.getFirst(), true);
        } else {
            Agent car = cars.getLast();
            // Example: a track 100 m long whose last car ends at 80 m has 20 m free at the tail.
            return length - getCarEdge(car, false);
        }
    }

    @Override
    public List<Agent> getTrains() {
        List<Agent>  trains = new ArrayList<>();
        for (Agent car : cars) {
            RailCarExtension ext = RailCarExtensions.get(car);
            // Trains are listed in the order their first car appears, each listed once; cars with
            // no train are skipped.
            if (trains.contains(ext.getTrain()) || ext.getTrain() == null)
                continue;
            trains.add(ext.getTrain());
        }
        return trains;
    }

    @Override
    @MireMexInternalAPI
    public void onToggleBlock() {
        // The occupants are copied to an array because the handlers called below may change the
        // occupant set.
        Agent[] trains = occupants.toArray(new Agent[occupants.size()]);
        for (Agent train : trains) {
            TrainExtension ext = TrainExtensions.get(train);
            if (getTrack().isBlocked()) {
                ext.onBlockedTrack(this);
            } else {
                ext.onTrackFreed(this);
            }
        }
    }

    @Override
    @MireMexInternalAPI
    public void reserveFor(Agent... trains) {
        checkAgents("reserveFor", trains);
        // reserveFor succeeds only on a track with no reservations; otherwise the error message
        // lists the current holders.
        if (reservations.isEmpty()) {
            reserve(trains);
        } else {
            getTrack().getSpace().error(MessageKeys.MessageKey.CANNOT_RESERVE_TRACK_ALREADY_RESERVED.format(getTrack().getName(), reservations));
        }
    }

    @Override
    @MireMexInternalAPI
    public void addToReservations(Agent... trains) {
        checkAgents("addToReservations", trains);
        reserve(trains);
    }

    @Override
    @MireMexInternalAPI
    public void cancelReservation() {
        // The set is copied first because cancelReservations removes entries from it while
        // iterating.
        cancelReservations(reservations.toArray(new Agent[]{}));
    }

    @Override
    @MireMexInternalAPI
    public void removeFromReservations(Agent... trains) {
        checkAgents("removeFromReservations", trains);
        cancelReservations(trains);
    }

    private void reserve(Agent[] trains) {
        // hasNoReservations is captured before any train is added, because it decides whether this
        // is the first reservation, which blocks other occupants, or an extension, which frees an
        // already blocked occupant. Example: occupants A and B with no reservations, and
        // reserve(A) is called. A is added, B is blocked, and if B still has cars here an error is
        // raised.
        boolean hasNoReservations = reservations.isEmpty();
        boolean trainAlreadyReserved = true;
        for (Agent train : trains) {
            if (reservations.add(train)) {
                trainAlreadyReserved = false;
                TrainExtensions.get(train).registeredTracks.add(this);

                if (!hasNoReservations && occupants.contains(train)) {
                    TrainExtension trainExt = TrainExtensions.get(train);
                    trainExt.onTrackFreed(this);
                }
            }
        }

        // Nothing changes if every train given was already reserved, so no notifications and no
        // occupancy check take place.
        if (trainAlreadyReserved) return;

        if (hasNoReservations) {
            List<TrainExtension> trainExts = occupants.stream()
                    .filter(occupant -> !reservations.contains(occupant))
                    .map(TrainExtensions::get)
                    .collect(Collectors.toList());
            trainExts.forEach(ext -> ext.onBlockedTrack(this));
        }

        // This checks the trains that have cars on the track, which can differ from the occupant
        // set; any of them without a reservation makes the reservation an error.
        Set<Agent> occupyingTrains = getTrains().stream()
                .filter(occupant -> !reservations.contains(occupant))
                .collect(Collectors.toSet());
        if (!occupyingTrains.isEmpty()) {
            markAsError();
            occupyingTrains.forEach(train -> train.highlight(true));
            String message = "Cannot make reservation on the track "
            +getTrack().getName() + " since it is occupied by another train(s) ["
            + occupyingTrains + "]. Consider adding the train on the target track to reservation list.";
            getTrack().getSpace().error(message);
        }
    }

    private void cancelReservations(Agent[] trains) {
        // Only trains actually removed count. Trains that still have cars here produce a warning.
        // If other reservations remain, cancelled trains that occupy the track become blocked; if
        // none remain and the track is not blocked, every occupant is freed.
        Set<Agent> cancelledTrains = new HashSet<>();
        for (Agent train : trains) {
            if (reservations.remove(train)) {
                cancelledTrains.add(train);
                TrainExtensions.get(train).registeredTracks.remove(this);
            }
        }

        if (cancelledTrains.isEmpty()) return;

        Set<Agent> cancelledAndOccupyingTrains = getTrains().stream()
                .filter(cancelledTrains::contains).collect(Collectors.toSet());
        if (!cancelledAndOccupyingTrains.isEmpty()) {
            String message = "Reservation for a train(s) [" + cancelledAndOccupyingTrains + "] located on " +
                    "track [" + getTrack().getName() + "] was cancelled before train(s) left the track.";
            getTrack().getSpace().warning(message);
        }
        if (!reservations.isEmpty()) {
            for (Agent train : cancelledTrains) {
                if (occupants.contains(train)) {
                    TrainExtension trainExt = TrainExtensions.get(train);
                    trainExt.onBlockedTrack(this);
                }
            }
        } else if (!getTrack().isBlocked()) {
            for (Agent train : occupants) {
                TrainExtension trainExt = TrainExtensions.get(train);
                trainExt.onTrackFreed(this);
            }
        }
    }

    private void checkAgents(String methodName, Agent[] trains) {
        // A null array and a null element are both reported through the space's error, naming the
        // calling method.
        if (trains == null) {
            getTrack().getSpace().error(MessageKeys.MessageKey.METHOD_CANNOT_ACCEPT_NULL_ARGUMENT.format(methodName));
        }
        for (Agent train : trains) {
            if (train == null) {
                getTrack().getSpace().error(MessageKeys.MessageKey.METHOD_CANNOT_ACCEPT_NULL_ARGUMENT.format(methodName));
            }
        }
    }

    @Override
    @MireMexInternalAPI
    public boolean isAvailableFor(Agent train) {
        // A blocked track is unavailable to every train; when it is not blocked, a null train is
        // treated as always admitted.
        if (getTrack().isBlocked()) {
            return false;
        }

        if (train == null) {
            return true;
        }

        if (reservations.isEmpty()) {
            return true;
        }

        if (reservations.contains(train)) {
            return true;
        }

        return false;
    }

    /**
     * Skips the cars whose train is the given agent. From the head it returns the start edge of
     * the first other car; from the tail it returns the end edge of the last other car, an offset
     * rather than the distance from the track end. If no other car is found, the result is
     * infinite.
     */
    public double distanceToFirstCar(boolean fromHead,  Agent car) {
        if (cars.isEmpty())
            return Double.POSITIVE_INFINITY;

        if (fromHead) {
            for (Agent other : cars) {
                if (RailCarExtensions.getTrainOf(other) != car) {
                    return getCarEdge(other, true);
                }
            }
        } else {
            for (Iterator<Agent> iter = cars.descendingIterator(); iter.hasNext(); ) {
                Agent other = iter.next();
                if (RailCarExtensions.getTrainOf(other) != car) {
                    return getCarEdge(other, false);
                }
            }
        }

        return Double.POSITIVE_INFINITY;
    }

    // Private utils

    /**
     * We are given an end of a car. The end can either be the head of the tail of the track.
     * Presume that the car intersects with the track.
     */
    private double getCarEdge(Agent car, boolean fromHead) {
        // The edge is measured from the car's base end if that end is on this track, and otherwise
        // from its front end; the orientation tells which way the car extends from that point.
        // Example: base at 50 with a car length of 15 gives [35,50] when historyOrientation is
        // set, and [50,65] when it is not.
        RailCarExtension ext = RailCarExtensions.get(car);

        boolean baseOnTrack = ext.getRailTrackImpl(true) == this;
        boolean historyOrientation = ext.getOrientation(baseOnTrack);

        double carLength = ext.getCarLength();

        double start, end;
        if (baseOnTrack) {
            double baseOffset = ext.getOffset(true);
            start = historyOrientation ? baseOffset - carLength : baseOffset;
            end = historyOrientation ? baseOffset : baseOffset + carLength;
        } else {
            double frontOffset = ext.getOffset(false);
            start = historyOrientation ? frontOffset : frontOffset - carLength;
            end = historyOrientation ? frontOffset + carLength : frontOffset;
        }

        return fromHead ? start : end;
    }
}
