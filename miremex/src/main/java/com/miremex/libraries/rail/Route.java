/*
 * Describes a train route as an ordered array of tracks, with the switch joining each pair of
 * neighbouring tracks, held in a RouteInfo together with the start and end points. The checking
 * constructor starts from the requesting train's current track and offset and verifies that the
 * first and last tracks match, that no single-track goal lies behind, and that each switch can
 * connect its two tracks. As it goes it follows the direction of travel through every switch. The
 * distance methods measure in meters along this chain, and availableDistance stops at the first
 * track that isAvailableFor refuses. Errors are reported through the requester.
 */
package com.miremex.libraries.rail;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.markup.RailwaySwitch;
import com.miremex.engine.markup.RailwayTrack;
import com.miremex.engine.routing.PathMovementDirection;

import java.io.Serializable;

/**
 * Route is a read-only class.
 * A route is a series of tracks connected by switches.
 */
public class Route implements Serializable {

    /**
     * The train that asked for the route; it receives every error from fail and is identified in
     * toString.
     */
    private Agent requester;

    /**
     * Every accessor reads this field, so it must be set before use.
     */
    @MireMexCustomSerialization
    transient RouteInfo info;

    private static final long serialVersionUID = 1L;

    public int size() {
        // Counts the tracks; the switch array built by the checking constructor is one shorter.
        return info.getTracks().length;
    }

    public RailwayTrack getTrack(int index) {
        return info.getTracks()[index].getTrack();
    }

    public RailwaySwitch getSwitch(int index) {
        return info.getSwitches()[index].getRailwaySwitch();
    }

    RailTrackImpl[] getTrackImpls() {
        return info.getTracks();
    }

    RailSwitchImpl[] getSwitchImpls() {
        return info.getSwitches();
    }

    Route(Agent requester, RouteInfo info) {
        this.requester = requester;
        this.info = info;
    }

    /**
     * forward -- Whether the train will go in the forward direction on the first track
     */
    Route(Agent requester, boolean forward, RailwayTrack[] tracks, RailwayTrack goal, double endOffset) {
        this.requester = requester;

        TrainExtension trainExt = TrainExtensions.get(requester);
        RailSettings settings = trainExt.getSettings();
        // The forward flag selects which end of the train gives the starting track, orientation
        // and offset.
        RailwayTrack startTrack = trainExt.getTrack(forward);
        if (startTrack != tracks[0]) {
            fail("The first track in the route must be the current track");
        }
        if (goal != null && goal != tracks[tracks.length - 1]) {
            fail("The last track in the route must be the target track");
        }

        boolean onTrackOrientation = trainExt.getOrientation(forward);
        // targetOrientation is true when the train moves in the track's own forward direction.
        // Example: forward is true but the train is oriented against the track, so the result is
        // false and the train moves backward along it.
        boolean targetOrientation = onTrackOrientation ? forward : !forward;
        double startOffset = trainExt.getOffset(forward);
        // Saved here because the loop below rewrites targetOrientation for each following track.
        boolean startOrientation = targetOrientation;

        // Only single-track routes are checked for a goal that is already passed; for longer
        // routes the end offset is not compared here.
        if (tracks.length == 1
            && isOffsetBehind(startOffset, targetOrientation, endOffset)) {
            settings.getTrackImpl(tracks[0]).markAsError();
            fail("The target offset is already behind, given the route and the direction of movement");
        }

        RailTrackImpl[] trackImpls = new RailTrackImpl[tracks.length];
        for (int i1 = 0;i1 < tracks.length;i1++) {
            trackImpls[i1] = settings.getTrackImpl(tracks[i1]);
        }

        // Link up the trackImpls.
        RailSwitchImpl[] switchImpls = new RailSwitchImpl[trackImpls.length - 1];
        for (int i = 0;i < trackImpls.length - 1;i++) {
            RailTrackImpl trackImpl1 = trackImpls[i];
            RailTrackImpl trackImpl2 = trackImpls[i + 1];

            // The switch is taken from the end of the current track that the train is heading
            // toward.
            RailSwitchImpl railSwitchImpl = trackImpl1.getSwitchImpl(targetOrientation);
            if (railSwitchImpl == null) {
                // Unbounded track
                trackImpl1.markAsError();
                trackImpl2.markAsError();

                fail("The track " + trackImpl1.getName() + " is open-ended and not connected to the next track in the route: " + trackImpl2.getName());
            } else if (railSwitchImpl.stateExists(trackImpl1, trackImpl2)) {
                switchImpls[i] = railSwitchImpl;
                // We have entered the next track in the _forward_ direction if the
                // switch is the editor switch for the next track.
                targetOrientation = trackImpl2.getSwitchImpl(false) == railSwitchImpl;
            } else {
                // Not connected.
                trackImpl1.markAsError();
                trackImpl2.markAsError();

                fail("The track " + trackImpl1.getName() + " is not directly connected to the next track in the route: "
                        + trackImpl2.getName());
            }
        }

        RouteEndpoint start = new RouteEndpoint(settings.getTrackImpl(startTrack), startOffset, LengthUnits.METER, startOrientation ? PathMovementDirection.FORWARD : PathMovementDirection.BACKWARD);
        RouteEndpoint end = new RouteEndpoint(settings.getTrackImpl(goal), endOffset, LengthUnits.METER, null);

        info = new RouteInfo(trackImpls, switchImpls, start, end);
    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    double distanceToEnd(int startIndex, double startOffset, boolean forward, double destinationOffset) {
        return distanceBetween(startIndex, info.getTracks().length - 1, startOffset, forward, destinationOffset);
    }

    /**
     * Will not check route sanity.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    double distanceBetween(int startIndex, int destinationIndex, double startOffset, boolean forward, double destinationOffset) {
        // Adds what is left of the start track in the direction of travel, the full length of each
        // track in between, and the part of the arrival track up to the destination. That part is
        // destinationOffset when the arrival track was entered through its editor switch, at
        // offset 0, and otherwise its length minus the offset. Example: start track 100 m, moving
        // forward from 30 gives 70; a 50 m middle track; an arrival entered at the editor switch
        // with a destination of 20; the total is 140.
        RailTrackImpl[] tracks = info.getTracks();
        RailSwitchImpl[] switchImpls = info.getSwitches();

        if (startIndex == destinationIndex) {
            double distance = forward ? destinationOffset - startOffset : startOffset - destinationOffset;
            // On a single track, a negative distance means the destination is behind the direction
            // of travel.
            if (distance < 0) {
                fail("INTERNAL ERROR: distance to target < 0 ");
            }

            return distance;
        }

        // We have: startIndex < destinationIndex
        double distance = forward ? tracks[startIndex].getLength() - startOffset : startOffset;
        for (int i = startIndex + 1;i < destinationIndex;i++) {
            distance += tracks[i].getLength();
        }

        RailTrackImpl arrivalTrack = tracks[destinationIndex];
        RailSwitchImpl arrivalSwitch = arrivalTrack.getSwitchImpl(false);
        distance += arrivalSwitch == switchImpls[destinationIndex - 1] ?
                destinationOffset : arrivalTrack.getLength() - destinationOffset;

        return distance;
    }

    double distanceInUnits(int startIndex, double startOffset, boolean forward, double destinationOffset, LengthUnits units) {
        double distInUnits = distanceToEnd(startIndex, startOffset, forward, destinationOffset);
        // The distance is computed in meters and only converted to the requested unit at the end.
        return LengthUnits.METER.convertTo(distInUnits, units);
    }

    /**
     * Will not check route sanity.
     */
    double availableDistance(int startIndex, double startOffset, boolean forward, Agent caller) {
        // Counts whole tracks until the first one that is not available to the caller, and returns
        // the distance up to the entry of that track. If every later track is available the result
        // is infinite, so the goal offset itself never limits it.
        RailTrackImpl[] tracks = info.getTracks();

        double distance = forward ? tracks[startIndex].getLength() - startOffset : startOffset;

        for (int i = startIndex + 1;i < tracks.length; i++) {
            if (!tracks[i].isAvailableFor(caller)) {
                return distance;
            }

            distance += tracks[i].getLength();
        }

        return Double.POSITIVE_INFINITY;
    }

    /**
     * Will not check route sanity.
     */
    int indexOfTrack(RailTrackImpl track) {
        RailTrackImpl[] tracks = info.getTracks();
        for (int i = 0;i < tracks.length; i++) {
            // Tracks are matched by identity; -1 means the track is not on this route.
            if (tracks[i] == track) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        RailTrackImpl[] tracks = info.getTracks();
        RailSwitchImpl[] switches = info.getSwitches();
        StringBuffer result = new StringBuffer();
        // The requester is shown by its hash code.
        result.append("Route requested by + " + requester.hashCode() + " { ");

        // Track and switch names alternate, as in T1..S1..T2, ending with the last track.
        for (int i = 0; i < tracks.length - 1; i++) {
            result.append(tracks[i].getName());
            result.append("..");
            result.append(switches[i].getName());
            result.append("..");
        }

        result.append(tracks[tracks.length - 1].getName());
        result.append(" }");

        return result.toString();
    }

    // Private utils
    private boolean isOffsetBehind(double currentOffset, boolean isMovingForward, double destinationOffset) {
        // The destination counts as behind only when it is strictly past the current offset; equal
        // offsets are not behind.
        return (isMovingForward && destinationOffset < currentOffset) || (!isMovingForward && destinationOffset > currentOffset);
    }

    private void fail(String message) {
        requester.error(message);
    }

    private static boolean containsTrack(RailwayTrack[] tracks, RailwayTrack track) {
        if (tracks == null)
            return false;

        // Compares by identity, and a null array contains nothing.
        for (RailwayTrack other : tracks) {
            if (other == track)
                return true;
        }
        return false;
    }
}
