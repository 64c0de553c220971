package com.miremex.libraries.rail6;

import com.miremex.engine.presentation.ShapePolyLine;

import java.io.Serializable;

/**
 * A route to a destination specified by the moving part
 */
public class Route implements Serializable {

  /**
   * Used for error reporting and as the identity shown in toString.
   */
  private Train train;

  /**
   * Invariant: switches.length == tracks.length - 1, and switches[i] joins tracks[i] to tracks[i +
   * 1].
   */
  Track[] tracks;

  Switch[] switches;

  /**
   * Returns the number of tracks in this route
   */
  public int size() {
    return tracks.length;
  }

  /**
   * Returns the track at the specified index
   */
  public Track getTrack(int index) {
    return tracks[index];
  }

  /**
   * Returns the switch at the specified index
   */
  public Switch getSwitch(int index) {
    return switches[index];
  }

  private static final long serialVersionUID = 1L;

  /**
   * For internal use
   *
   * @miremex.skip
   */
  Route(Train t, boolean front, ShapePolyLine[] tracks, ShapePolyLine targetTrack, double targetOffset) {

    // do not java-document
    // train and its rail yard
    this.train = t;
    RailYard railYard = train.getRailYard();

    // check first track to be passed is current track
    ShapePolyLine currentTrack = t.getTrack(front);
    // Compared by reference, so the caller must pass the same polyline object the train is on.
    if (currentTrack != tracks[0]) {
      error("The first track in the route must be the current track");
    }

    // check last track to be passed is target track
    if (targetTrack != null && targetTrack != tracks[tracks.length - 1]) {
      error("The last track in the route must be the target track");
    }

    // store current state of form of train
    boolean currentOrientation = t.getOrientation(front);

    // current train orientation in abs. reference frame
    boolean direction = (currentOrientation) ? front : !front;

    // with a single-track route the target offset must not be behind the train
    double offset;
    // true direction means offsets grow as the train moves, so with offset 40 a target of 30 is
    // behind. Equal offsets are not behind. offset is assigned only when the route has one track.
    if (tracks.length == 1 && isBehind(offset = t.getOffset(front), direction, targetOffset)) {
      railYard.getTrack(tracks[0]).highlight();
      error("The target offset is already behind, given the route and the direction of movement");
    }

    // store route
    this.tracks = new Track[tracks.length];
    for (int i = 0; i < tracks.length; i++) {
      this.tracks[i] = railYard.getTrack(tracks[i]);
    }
    // store switches
    this.switches = new Switch[this.tracks.length - 1];
    for (int i = 0; i < this.tracks.length - 1; i++) {
      Track tr1 = this.tracks[i];                 // current track in route
      Track tr2 = this.tracks[i + 1];          // next track in route
      // Takes the switch at the far end of tr1 in the current direction of travel.
      Switch sw = tr1.getSwitch(direction);       // switch in between
      if (sw != null) {
        // From a branch end (1 or 2) the only way on is end 0. From end 0 either branch is
        // accepted, whichever is currently selected.
        if ((sw.isTrailingPoint(tr1) && tr2 == sw.getTrack(0))
            || (!sw.isTrailingPoint(tr1) && (tr2 == sw.getTrack(1) || tr2 == sw.getTrack(2)))) {
          switches[i] = sw;
          // If tr2 starts at this switch, travel continues towards tr2's end (true). Otherwise it
          // continues towards tr2's beginning (false).
          direction = (tr2.getSwitch(false) == sw) ? true : false;    // continue to next track
        } else {                                                              // tracks 1 and 2 are not connected
          tr1.highlight();
          tr2.highlight();
          error("The track " + tr1.getPolyline().getName() + " is not directly connected to the next track in the route: "
              + tr2.getPolyline().getName());
        }
      } else {
        tr1.highlight();
        tr2.highlight();
        error("The track " + tr1.getPolyline().getName() + " is open-ended and not connected to the next track in the route: "
            + tr2.getPolyline().getName());
      }
    }
  }

  /**
   * For internal use
   *
   * @miremex.skip
   */
  Route(Train t, boolean front, ShapePolyLine targetTrack, double targetOffset, ShapePolyLine[] divertFrom) {

    // do not java-document
    // train and its rail yard
    this.train = t;
    RailYard railYard = train.getRailYard();

    // check current track is not in the divertFrom
    ShapePolyLine currentTrack = t.getTrack(front);
    if (containsLine(divertFrom, currentTrack)) {
      error("The current track cannot be in the list of tracks the route should not contain: " + currentTrack.getName());
    }

    // check target track is not in the divertFrom
    if (containsLine(divertFrom, targetTrack)) {
      error("The target track cannot be in the list of tracks the route should not cpntain: " + targetTrack.getName());
    }

    // store current state of form of train
    double currentOffset = t.getOffset(front);
    boolean currentOrientation = t.getOrientation(front);

    // current train orientation in abs. reference frame
    boolean direction = (currentOrientation) ? front : !front;

    // check if new route is needed at all
    if (currentTrack == targetTrack && !isBehind(currentOffset, direction, targetOffset)) {
      // A single-track route has no switches, which keeps the size invariant.
      tracks = new Track[]{railYard.getTrack(targetTrack)};
      switches = new Switch[0];
    } else {
      ShortestRouteCache.RouteCacheValue shortRouteValue;

      // look up the shortest route
      if ((shortRouteValue = railYard.findShortestRoute(railYard.getTrack(currentTrack),
          railYard.getTrack(targetTrack), direction, targetOffset, RailUtils.toTrackSet(railYard, divertFrom))) == null) {
        railYard.getTrack(currentTrack).highlight();
        railYard.getTrack(targetTrack).highlight();
        error("There is no straight route from " + currentTrack.getName() + ", offset " + (int) currentOffset
            + " to " + targetTrack.getName() + ", offset " + (int) targetOffset + "\n" +
            "if starting towards the " + (direction ? "end" : "beginning") + " of " + currentTrack.getName());
      } else {
        // store route
        tracks = shortRouteValue.getTracks();
        // store switches
        switches = shortRouteValue.getSwitches();
      }
    }
  }

  /**
   * Distance along the route from track i to the target. Example: direction true, current offset
   * 30 on a 100 m track, one 50 m middle track, last track entered at its start with target 20: 70
   * + 50 + 20 = 140.
   */
  final double remainingDistance(int i, double currentOffset, boolean direction, double targetOffset) {
    // calculate distance from current pos to target
    double result;
    // if it is last track just take the difference, check correctness of the distance
    if (i == tracks.length - 1) {
      result = (direction) ? targetOffset - currentOffset : currentOffset - targetOffset;
      if (result < 0) {
        error("INTERNAL ERROR: distance to target < 0 ");
      }
    } else {
      // first track accounts for different track length and train offset on that track
      result = (direction) ? tracks[i].getLength() - currentOffset : currentOffset;
      // tracks in the middle take full length
      for (int j = i + 1; j < tracks.length - 1; j++) {
        result = result + tracks[j].getLength();
      }
      // last track also accounts for track length and target offset
      Track t = tracks[tracks.length - 1];
      // The last track was entered at its start when its start switch is the last route switch, so
      // the target offset is the distance. Otherwise the distance is measured back from the track
      // end. This branch runs only for routes of two or more tracks, so switches is not empty
      // here.
      if (t.getSwitch(false) == switches[switches.length - 1]) {
        result = result + targetOffset;
      } else {
        result = result + (t.getLength() - targetOffset);
      }
    }
    return result;
  }

  /**
   * Returns String representation
   */
  @Override
  public String toString() {
    String result = "Route requested by + " + train.hashCode() + " { ";
    for (int i = 0; i < tracks.length - 1; i++) {
      // Relies on switches[i] lying between tracks[i] and tracks[i + 1].
      result = result + tracks[i].getPolyline().getName() + ".." + switches[i].getOval().getName() + "..";
    }
    result = result + tracks[tracks.length - 1].getPolyline().getName() + " }";
    return result;
  }

  /**
   * Returns <code>true</code> if current state of the moving part is behind the target offset
   * on the curent track in the route
   */
  private static boolean isBehind(double currentOffset, boolean currentOrientation, double targetOffset) {
    if ((currentOrientation && targetOffset < currentOffset) || (!currentOrientation && targetOffset > currentOffset)) {
      return true;
    }
    return false;
  }

  /**
   * Reports error
   */
  private void error(String s) {
    train.reportError(s);
  }

  /**
   * Returns <code>true</code> if tracks contains polyLine
   */
  private static boolean containsLine(ShapePolyLine[] tracks, ShapePolyLine polyLine) {
    // A null list means nothing is excluded.
    if (tracks == null) {
      return false;
    }
    for (ShapePolyLine track : tracks) {
      if (track == polyLine) {
        return true;
      }
    }
    return false;
  }

}
