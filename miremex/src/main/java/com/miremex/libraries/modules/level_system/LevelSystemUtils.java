package com.miremex.libraries.modules.level_system;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.AreaNode;
import com.miremex.engine.markup.IMarkupSegment;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.MarkupSegmentArc;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.Node;
import com.miremex.engine.markup.ServiceBase;
import com.miremex.engine.markup.ServiceWArea;
import com.miremex.engine.markup.ServiceWLine;
import com.miremex.engine.routing.PlainMovement;
import com.miremex.libraries.modules.core.JTSUtils;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Polygon;

/**
 * Static helpers for collecting level areas and for the geometry of movements and markup segments.
 */
public class LevelSystemUtils {

  /**
   * Extracts {@link AreaNode}'s from all parts of level system.
   *
   * @param level the level from where to extract {@link AreaNode}'s
   * @return the list of collected {@link AreaNode}'s
   */
  public static List<AreaNode<?>> collectAllAreaNodes(Level level) {
    // Order is level areas, then service areas, then area nodes from networks. Nothing is
    // de-duplicated, so a node reachable in two ways appears twice.
    List<AreaNode<?>> result = new ArrayList<>();

    for (AreaNode<?> areaNode: level.getAreas()) {
      result.add(areaNode);
    }

    for (ServiceBase servicePoint : level.getServices()) {
      // Both checks are separate ifs, so a service of both types contributes both of its areas.
      if (servicePoint instanceof ServiceWArea) {
        ServiceWArea serviceWArea = (ServiceWArea) servicePoint;
        result.add(serviceWArea.getQueueArea());
      }
      if (servicePoint instanceof ServiceWLine) {
        ServiceWLine<?> serviceWLine = (ServiceWLine<?>) servicePoint;

        // A group waiting area is optional; null is skipped so the list holds no nulls.
        AreaNode<?> groupWaitingArea = serviceWLine.getGroupWaitingArea();
        if (groupWaitingArea != null) {
          result.add(groupWaitingArea);
        }
      }
    }

    for (Network network : level.getNetworks()) {
      for (Node node : network.nodes()) {
        if (node instanceof AreaNode) {
          result.add((AreaNode<?>) node);
        }
      }
    }
    return result;
  }

  /**
   * Finds intersections of {@code PlainMovement} with {@code RestrictedAreaData} with a {@code
   * tolerance}. Each intersection point can have a type:
   * <ul>
   *   <li>{@code ENTER} - the movement enters the restricted area at this point</li>
   *   <li>{@code EXIT} - the movement exits the restricted area at this point</li>
   * </ul>
   *
   * @param movement    the movement to find intersections
   * @param data        the restricted area this movement intersects
   * @param tolerance   the half-size of local movement interval around each intersecting point in which the type of intersection is determined
   * @param lengthUnits the length units of {@code tolerance}
   * @return the list of intersection data objects
   */
  public static List<RestrictedAreaMovementIntersection> findIntersections(PlainMovement movement, RestrictedAreaData data, double tolerance,
                                                                           LengthUnits lengthUnits) {
    // The straight source-target line is intersected with this line string, not with the polygon,
    // so the results are crossing points on the polygon outline.
    LineString movementGeometry = data.getLineString();
    Polygon restricedAreaGeometry = data.getGeometry();
    Point movementStart = movement.getSource();
    Position movementEnd = movement.getTarget();
    Agent space = movement.getSpace();
    // No crossing gives an empty array and so an empty result.
    Coordinate[] intersectionCoordinates = JTSUtils.createLineString(movementStart, movementEnd)
        .intersection(movementGeometry).getCoordinates();

    List<RestrictedAreaMovementIntersection> result = new ArrayList<>();

    for (Coordinate coordinate : intersectionCoordinates) {
      // The offset is the straight-line distance from the source, with z taken as 0, converted to
      // the caller's units.
      double offset = space
          .toLengthUnits(
              movementStart.distance(new Position(coordinate.x, coordinate.y, 0)),
              lengthUnits);

      // The movement is sampled just before and just after the crossing. With offset 10 and
      // tolerance 0.5, the samples are at 9.5 and 10.5.
      Position locationInMovementOffset = movement
          .getLocationAtOffset(offset - tolerance, lengthUnits).getPosition();

      Position locationInMovementInverseOffset = movement
          .getLocationAtOffset(offset + tolerance, lengthUnits).getPosition();

      org.locationtech.jts.geom.Point jtsRouteOffset = JTSUtils.createPoint(locationInMovementOffset);
      org.locationtech.jts.geom.Point jtsRouteInverseOffset = JTSUtils
          .createPoint(locationInMovementInverseOffset);

      // intersects() treats the boundary as inside, so a sample lying on the outline counts as
      // contained.
      boolean routeOffsetContains = jtsRouteOffset.intersects(restricedAreaGeometry);
      boolean routeInverseOffsetContains = jtsRouteInverseOffset.intersects(restricedAreaGeometry);

      // A point is kept only if one sample is inside and the other outside. A touch where both
      // sides match yields no entry.
      if (routeOffsetContains != routeInverseOffsetContains) {
        RestrictedAreaIntersectionType intersectionType;
        // Inside before and outside after means the movement is leaving the area.
        if (routeOffsetContains) {
          intersectionType = RestrictedAreaIntersectionType.EXIT;
        } else {
          intersectionType = RestrictedAreaIntersectionType.ENTER;
        }
        result.add(new RestrictedAreaMovementIntersection(data, movement, offset, lengthUnits, intersectionType));
      }
    }
    return result;
  }

  /**
   * Moves {@code point} by {@code distance} in the direction {@code theta} (radians)
   * and stores the result to {@code out}.
   *
   * @param point    the point to extrapolate
   * @param theta    the direction angle in radians
   * @param distance the distance from {@code point} to result
   * @param out      the extrapolation result
   * @return {@code out}
   */
  public static Point extrapolate(Point point, double theta, double distance, Point out) {
    // Only x and y are written, and z in out is left as is. out may be point itself, since each
    // coordinate is read before it is written. Example: (1, 2) with theta 0 and distance 5 gives
    // (6, 2).
    out.x = point.x + Math.cos(theta) * distance;
    out.y = point.y + Math.sin(theta) * distance;
    return out;
  }

  /**
   * Extrapolates {@code point} outside the line defined by {@code p1} and {@code p2}
   * and stores result to {@code out}. {@code distance} gives the distance from {@code point}
   * to {@code out}.
   *
   * @param point    the point to extrapolate
   * @param p1       the start of the line
   * @param p2       the end of the line
   * @param distance the distance from {@code point} to result
   * @param out      the extrapolation
   * @return {@code out}
   */
  public static Point extrapolate(Point point, Point p1, Point p2, double distance, Point out) {
    // The direction runs from p1 to p2. If p1 equals p2, atan2(0, 0) is 0, so the point moves
    // along +x.
    double theta = Math.atan2(p2.y - p1.y, p2.x - p1.x);
    return extrapolate(point, theta, distance, out);
  }

  /**
   * Extrapolates {@code point} outside the line defined by {@code x1}, {@code y1}
   * and {@code x2}, {@code y2} and stores result to {@code out}. {@code distance} gives
   * the distance from {@code point} to {@code out}.
   *
   * @param point    the point to extrapolate
   * @param x1       the x position of the line start
   * @param y1       the y position of the line start
   * @param x2       the x position of the line end
   * @param y2       the y position of the line end
   * @param distance the distance from {@code point} to result
   * @param out      the extrapolation result
   * @return {@code out}
   */
  public static Point extrapolate(Point point, double x1, double y1, double x2, double y2, double distance, Point out) {
    double theta = Math.atan2(y2 - y1, x2 - x1);
    return extrapolate(point, theta, distance, out);
  }

  /**
   * Extrapolates the start point of {@code segment} outside of it and stores the result to {@code out}.
   *
   * @param segment  the segment whose start point we extrapolate
   * @param distance the distance from original point to extrapolated point
   * @param out      the point to write extrapolated point, if {@code null} a new point will be allocated
   * @return {@code out}
   */
  public static Point extrapolateStart(IMarkupSegment segment, double distance, Point out) {
    if (out == null) {
      out = new Point();
    }
    if (segment instanceof MarkupSegmentLine) {
      MarkupSegmentLine line = (MarkupSegmentLine) segment;
      // getStart fills out with the start, and extrapolate then reads and overwrites it. The
      // direction from end to start pushes the point beyond the start.
      return extrapolate(line.getStart(out), line.getEndX(), line.getEndY(),
          line.getStartX(), line.getStartY(), distance, out);
    } else if (segment instanceof MarkupSegmentArc) {
      MarkupSegmentArc line = (MarkupSegmentArc) segment;
      // This is the start angle plus a quarter turn. A start angle of 0 moves the point along +y.
      double angle = line.getStartAngle() - Math.PI / 2 + Math.PI;
      return extrapolate(line.getStart(out), angle, distance, out);
    } else {
      // Other segment types get the start point only, and distance is ignored.
      segment.getStart(out);
    }
    return out;
  }

  /**
   * Extrapolates the end point of {@code segment} outside of it and stores the result to {@code out}.
   *
   * @param segment  the segment whose end point we extrapolate
   * @param distance the distance from original point to extrapolated point
   * @param out      the point to write extrapolated point, if {@code null} a new point will be allocated
   * @return {@code out}
   */
  public static Point extrapolateEnd(IMarkupSegment segment, double distance, Point out) {
    if (out == null) {
      out = new Point();
    }
    if (segment instanceof MarkupSegmentLine) {
      MarkupSegmentLine line = (MarkupSegmentLine) segment;
      // The direction from start to end pushes the point beyond the end. out is filled with the
      // end before it is read.
      return extrapolate(line.getEnd(out), line.getStartX(), line.getStartY(),
          line.getEndX(), line.getEndY(), distance, out);
    } else if (segment instanceof MarkupSegmentArc) {
      MarkupSegmentArc line = (MarkupSegmentArc) segment;
      // This is the end angle minus a quarter turn, the start's rotation without the reversal.
      double angle = line.getEndAngle() - Math.PI / 2;
      return extrapolate(line.getEnd(out), angle, distance, out);
    } else {
      // Other segment types get the end point only, and distance is ignored.
      segment.getEnd(out);
    }
    return out;
  }
}
