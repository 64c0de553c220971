/*
 * Models one rail track built from a polyline. The constructor splits the polyline into straight
 * segments that carry cumulative offsets in metres, and pointAt, getDistanceToEnd and
 * intersectionToOffset use these segments to convert between positions along the track and drawing
 * coordinates. The track keeps an ordered list of cars: insertCar places a car by its offset,
 * while addCar puts one at either end, and every change recolours the line by occupancy.
 * getCarBound works out a car's span on this track, and getFreeSpace, insertCar and findNearestCar
 * build on it. Switches are attached after construction through setSwitch.
 */
package com.miremex.libraries.rail6;

import com.miremex.engine.Agent;
import com.miremex.engine.Path3D;
import com.miremex.engine.Utilities;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.UtilitiesColor;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.ListIterator;

public class Track implements Serializable {

  /**
   * Slack in metres, so that touching cars or equal offsets are not counted as overlapping in
   * insertCar or as behind in findNearestCar.
   */
  private static final double TOLERANCE = 0.001;

  private RailYard railYard;
  private ShapePolyLine polyline;
  private double length;
  /**
   * Stays 0 unless the rail yard is 3D.
   */
  private double topZ = 0;
  /**
   * Kept in polyline order; each startOffset is the summed length of the earlier segments, so
   * start offsets rise and the last segment ends at length.
   */
  private Segment[] segments;
  private Switch startSwitch;
  private Switch endSwitch;
  /**
   * Ordered from offset 0 toward length, because insertCar puts each car before the first car
   * lying wholly beyond it; addCar relies on the caller to pick the right end.
   */
  private LinkedList<RailCar> cars;

  private static final long serialVersionUID = 1L;

  public boolean isEmpty() {
    return cars.isEmpty();
  }

  public int getNCars() {
    return cars.size();
  }

  public RailCar getFirstCar() {
    if (cars.isEmpty())
      return null;
    return cars.getFirst();
  }

  public RailCar getLastCar() {
    if (cars.isEmpty())
      return null;
    return cars.getLast();
  }

  /**
   * Only an index past the end returns null; a negative index goes on to LinkedList.get, which
   * throws.
   */
  public RailCar getCar(int i) {
    if (i >= cars.size())
      return null;
    return cars.get(i);
  }

  /**
   * Returns the live list, so changes made through it skip updateLineColor.
   */
  public LinkedList<RailCar> getCars() {
    return cars;
  }

  /**
   * At the front, the lower bound of the first car is its distance from offset 0. At the back it
   * is length minus the last car's rear bound: for a length of 100 and a rear at 85, the result is
   * 15.
   */
  public double getFreeSpace(boolean front) {
    if (cars.isEmpty())
      return Double.POSITIVE_INFINITY;

    if (front) {
      RailCar firstCar = cars.getFirst();
      double firstCarFront = getCarBound(firstCar, true);
      return firstCarFront;
    } else {
      RailCar lastCar = cars.getLast();
      double lastCarRear = getCarBound(lastCar, false);
      double distance = length - lastCarRear;
      return distance;
    }
  }

  public Switch getSwitch(boolean endSwitch) {
    if (endSwitch) {
      return this.endSwitch;
    } else {
      return startSwitch;
    }
  }

  public double getLength() {
    return length;
  }

  public double getTopZ() {
    return topZ;
  }

  public void highlight() {
    polyline.setLineStyle(Agent.LINE_STYLE_SOLID);
    polyline.setLineWidth(3);
    polyline.setLineColor(UtilitiesColor.red);
  }

  public ShapePolyLine getPolyline() {
    return polyline;
  }

  /**
   * Finds the offset of the intersection of the track with the given line.
   * The found offset is stored in the intersectionsCache and returned on subsequent calls.
   * 
   * @param line any geometry line to find the intersection with
   * @return offset of the intersection of the track with the given geometry line or -1 if there is no intersection
   */
  public double intersectionToOffset(ShapeLine line) {

    // check the cache
    for (RailYard.Intersection i : railYard.intersectionsCache) {
      // Entries match by identity of both track and line, and the first match wins.
      if (i.track != this || i.line != line) {
        continue;
      }
      return i.offset;
    }

    // do the calculation if the result is not in the cache
    ShapeGroup gp = polyline.getGroup();
    // all the calculations in this method are done in the coordinate system of the group that contains the track
    double x1Group = line.getX() - gp.getX(), y1Group = line.getY() - gp.getY();
    double x2Group = x1Group + line.getDx(), y2Group = y1Group + line.getDy();
    RailYard.Point tempPoint = new RailYard.Point();
    // Returns at the first segment that intersects, so when the line crosses several segments the
    // earliest along the track is used.
    for (Segment s : segments) {
      if (RailYard.intersectSegments(tempPoint, x1Group, y1Group, x2Group, y2Group, s.startX, s.startY, s.endX,
              s.endY) == null)
        continue;
      double dx = tempPoint.x - s.startX, dy = tempPoint.y - s.startY;
      double dr = Math.sqrt(dx * dx + dy * dy);
      // Pixel distance from the segment start, turned into metres and added to startOffset: a
      // start of 40 plus 5 m gives 45.
      double offset = s.startOffset + railYard.pxToMeters(dr);
      // Only hits are cached, so a miss (-1) is recomputed on every call.
      railYard.intersectionsCache.add(new RailYard.Intersection(this, line, offset));
      return offset;
    }
    return -1;
  }

  @Override
  public String toString() {
    String str = "Track " + this.hashCode() + " (" + getPolyline().getName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    str += " Length: " + length; //$NON-NLS-1$
    String startSwitchStr = startSwitch == null ? "null" : startSwitch.hashCode() + " (" + startSwitch.getOval().getName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    str += " Start switch: " + startSwitchStr; //$NON-NLS-1$
    String endSwitchStr = endSwitch == null ? "null" : endSwitch.hashCode() + " (" + endSwitch.getOval().getName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    str += " End switch: " + endSwitchStr; //$NON-NLS-1$
    str += " Cars: " + cars.size(); //$NON-NLS-1$
    return str;
  }

  Track(RailYard railYard, ShapePolyLine polyline) {
    this.railYard = railYard;
    this.polyline = polyline;
    this.length = 0;
    // A polyline with n points gives n-1 segments.
    segments = new Segment[polyline.getNPoints() - 1];
    for (int i = 0; i < segments.length; i++) {
      Segment s = new Segment();
      s.startX = polyline.getX() + polyline.getPointDx(i);
      s.startY = polyline.getY() + polyline.getPointDy(i);
      s.endX = polyline.getX() + polyline.getPointDx(i + 1);
      s.endY = polyline.getY() + polyline.getPointDy(i + 1);
      s.dxMeters = railYard.pxToMeters(s.endX - s.startX);
      s.dyMeters = railYard.pxToMeters(s.endY - s.startY);
      // Taken before this segment's length is added: segments of 10 and 6 m get start offsets 0
      // and 10, and a total length of 16.
      s.startOffset = length;
      s.segmentLength = Math.sqrt(s.dxMeters * s.dxMeters + s.dyMeters * s.dyMeters);
      segments[i] = s;
      length += s.segmentLength;
    }
    if (railYard.is3D()) {
      Path3D polyline3D = polyline;
      topZ = polyline3D.getZ() + polyline3D.getZOffset();
    }
    cars = new LinkedList<>();
    // The width is configured in metres, and the line needs pixels.
    this.polyline.setLineWidth(railYard.metersToPx(railYard.trackLineWidth));
    this.polyline.setLineColor(railYard.trackColorEmpty);
  }

  final void setSwitch(boolean endSwitch, Switch sw) {
    if (endSwitch) {
      this.endSwitch = sw;
    } else {
      this.startSwitch = sw;
    }
  }

  private int segmentCount() {
    return segments.length;
  }

  /**
   * Walks back from the last segment to the last one whose startOffset is not above offset.
   * Negative offsets give segment 0, and offsets past length give the last segment. With starts 0
   * and 10, both 10 and 12 map to index 1.
   */
  private int segmentIndexAt(double offset) {
    if (offset < 0)
      return 0;
    int segIndex = segments.length - 1;
    while (offset < segments[segIndex].startOffset) {
      segIndex--;
    }
    return segIndex;
  }

  final void pointAt(double offset, RailYard.Point pt) {
    int segIndex = segmentIndexAt(offset);
    Segment s = segments[segIndex];
    double segmentOffset = offset - s.startOffset;
    // Interpolates linearly, so offsets outside the track extrapolate along the first or last
    // segment.
    pt.x = s.startX + railYard.metersToPx(segmentOffset * s.dxMeters / s.segmentLength);
    pt.y = s.startY + railYard.metersToPx(segmentOffset * s.dyMeters / s.segmentLength);
  }

  /**
   * Gives the distance to the end of the segment holding offset. For a segment starting at 10 with
   * length 6 and an offset of 12, this is 4 going up and 2 going down.
   */
  private double getDistanceToEnd(double offset, boolean up) {
    int segIndex = segmentIndexAt(offset);
    Segment s = segments[segIndex];
    if (up) {
      return s.startOffset + s.segmentLength - offset;
    } else {
      return offset - s.startOffset;
    }
  }

  final void insertCar(RailCar car, double frontOffset, boolean dirFromFrontToBack, double lengthAhead) {
    double existingCarFront, existingCarRear, thisCarFront, thisCarRear;

    // With dirFromFrontToBack, frontOffset is the upper bound. With frontOffset 30 and lengthAhead
    // 12, the span is 18 to 30; otherwise it is 30 to 42.
    thisCarFront = dirFromFrontToBack ? frontOffset - lengthAhead : frontOffset;
    thisCarRear = dirFromFrontToBack ? frontOffset : frontOffset + lengthAhead;

    ListIterator<RailCar> it = cars.listIterator();

    while (it.hasNext()) {

      RailCar c = it.next();

      existingCarFront = getCarBound(c, true);
      existingCarRear = getCarBound(c, false);

      // Steps back so that it.add inserts before this car. If no car qualifies, the iterator ends
      // up at the tail and the car is appended.
      if (thisCarRear < existingCarFront + TOLERANCE) {
        it.previous();
        break;
      } else if (!(existingCarRear - TOLERANCE < thisCarFront)) {
        // found intersection
        this.highlight();
        railYard.error("The car being added on the track '" + polyline.getName() + "' intersects with another car"); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
    it.add(car);
    updateLineColor();
  }

  final void addCar(RailCar car, boolean first) {
    if (first) {
      cars.addFirst(car);
    } else {
      cars.addLast(car);
    }
    updateLineColor();
  }

  final void removeCar(RailCar car) {
    // Removal uses equals; the line colour is refreshed whether or not the car was found.
    if (!cars.remove(car)) {
      this.highlight();
      railYard.error("Car exiting the track '" + polyline.getName() + "' was not on the track"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    updateLineColor();
  }

  /**
   * Finds the nearest end of another car at or ahead of offset in the given direction, skipping
   * parkingOnTrackCar. It checks both ends, i = 0 and 1, and keeps only ends whose getTrack(i ==
   * 0) is this track. Going forward from 50 with ends at 48, 55 and 70, it picks 55 with distance
   * 5. An end at 49.9995 would count, with its distance clamped to 0. On an empty track, res is
   * left untouched.
   */
  final RailCar findNearestCar(double offset, boolean forward, RailCar.NearCarResult res, RailCar parkingOnTrackCar) {

    if (cars.isEmpty())
      return null;

    res.car = null;
    res.distance = Double.POSITIVE_INFINITY;

    for (RailCar otherCar : cars) {

      if (otherCar == parkingOnTrackCar)
        continue;

      for (int i = 0; i < 2; i++) {
        if (otherCar.getTrack(i == 0) != this)
          continue;
        double candOffs = otherCar.endOffset(i);
        double distance = forward ? (candOffs - offset) : (offset - candOffs);
        if ((forward && offset - TOLERANCE <= candOffs || !forward && candOffs <= offset + TOLERANCE)
                && distance < res.distance) {
          res.car = otherCar;
          res.distance = Utilities.limitMin(0.0, distance);
          res.index = i;
        }
      }
    }

    return res.car;
  }

  /**
   * Uses whichever end of the car lies on this track, and that end's orientation decides which way
   * the car extends. For an offset of 40 and a length of 15, the front end gives 25 to 40; the
   * other end gives 40 to 55 when the orientation is true.
   */
  private double getCarBound(RailCar car, boolean front) {
    boolean onSameTrack = car.getTrack(true) == this;
    boolean orientationFromFrontToRear = car.getOrientation(onSameTrack);
    double carLength = car.getLength();
    double carFront, carRear;
    if (onSameTrack) {
      double offset = car.getOffset(true);
      carFront = orientationFromFrontToRear ? offset - carLength : offset;
      carRear = orientationFromFrontToRear ? offset : offset + carLength;
    } else {
      double offset = car.getOffset(false);
      carFront = orientationFromFrontToRear ? offset : offset - carLength;
      carRear = orientationFromFrontToRear ? offset + carLength : offset;
    }
    if (front) {
      return carFront;
    } else {
      return carRear;
    }
  }

  private void updateLineColor() {
    // Derived only from whether the track has cars, so it must run after each change to the list.
    if (!cars.isEmpty()) {
      polyline.setLineColor(railYard.trackColorNonEmpty);
    } else {
      polyline.setLineColor(railYard.trackColorEmpty);
    }
  }

  /**
   * Coordinates are in pixels; deltas, lengths and offsets are in metres.
   */
  private static final class Segment implements Serializable {
    double startX, startY;
    double endX, endY;
    double dxMeters, dyMeters;
    double startOffset, segmentLength;

    private static final long serialVersionUID = 1L;
  }
}
