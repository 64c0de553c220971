/*
 * Converts parsed DXF drawing data (layers of groups, each holding items of points) into model
 * shapes placed relative to a CAD drawing element. getPreciseBounds and getTotalRotation work out
 * the drawing's placement by combining its own rotation with the rotation and offset of every
 * enclosing group, and transformGroup maps item points from a viewport into that placement. The
 * cleanup steps change items in place: removeShortSegments drops points, mergeNearbyItems joins
 * polylines whose ends nearly touch, and joinOpenPaths chains open groups that share exact
 * endpoints. createShapes turns the final items into polylines, polygons and point nodes under a
 * parent container.
 */
package com.miremex.actions.convert;

import com.miremex.dxf.DrawGroup;
import com.miremex.dxf.DrawItem;
import com.miremex.dxf.DrawLayer;
import com.miremex.dxf.DrawPoint;
import com.miremex.dxf.DrawType;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.ui.ElementCreator;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

class DxfShapeConverter {

  /**
   * Rotates all four corners of the unrotated rectangle by the given rotation around its own
   * top-left corner, then passes them through the enclosing groups. Only the transformed first
   * corner (bounds[0], bounds[1]) is written back, so the returned width and height stay
   * unrotated.
   */
  static GPrecisionRectangle getPreciseBounds(OMCADDrawing drawing, float rotation) {
    double minX = drawing.getX();
    double maxX = drawing.getX() + drawing.getWidth();
    double minY = drawing.getY();
    double maxY = drawing.getY() + drawing.getHeight();
    // Corners as x,y pairs in the order (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY).
    double[] bounds = {minX, minY, maxX, minY, maxX, maxY, minX, maxY};

    GPrecisionRectangle rectangle = new GPrecisionRectangle(
        drawing.getX(),
        drawing.getY(),
        drawing.getWidth(),
        drawing.getHeight()
    );

    rotatePoints(bounds, rotation, drawing.getX(), drawing.getY());

    applyGroupTransforms(bounds, drawing.getGroup());

    rectangle.setPreciseX(bounds[0]);
    rectangle.setPreciseY(bounds[1]);
    return rectangle;
  }

  /**
   * Adds the rotation of the drawing to that of each ancestor group up to the outermost; for
   * example, 30 on the drawing inside groups of 45 and -15 gives 60.
   */
  static float getTotalRotation(OMCADDrawing drawing) {
    float rotation = drawing.getRotation();
    OMGroup group = drawing.getGroup();
    while (group != null) {
      rotation += group.getRotation();
      group = group.getGroup();
    }
    return rotation;
  }

  /**
   * Thins each item's point list in place. Whenever the segment from point i to i+1 is shorter
   * than minLength, one of its two points is dropped and the same index is checked again. At i ==
   * 0 the second point is removed, so the first point is kept. The last point is never removed,
   * and thinning stops once two points remain.
   */
  static void removeShortSegments(List<DrawItem> draw, double minLength) {
    for (DrawItem d : draw) {
      List<DrawPoint> points = d.getValue();
      for (int i = 0; i < points.size() - 1 && points.size() > 2; i++) {
        if (points.get(i).getDistance(points.get(i + 1)) < minLength) {
          if (i == 0) {
            points.remove(i + 1);
          } else {
            points.remove(i);
          }
          // Steps back so the loop's increment checks index i against its new neighbour; at i == 0
          // this gives -1, which becomes 0 again.
          i--;
        }
      }
    }
  }

  /**
   * Compares each item with every later one and absorbs the later item into the earlier one
   * whenever tryJoinItems succeeds. The absorbed item leaves the group's list, and j is
   * decremented so the element shifted into slot j is not skipped.
   */
  static void mergeNearbyItems(DrawGroup group, double mergeRadius) {
    List<DrawItem> items = group.getItems();
    if (items.size() <= 1) {
      return;
    }

    for (int i = 0; i < items.size(); i++) {
      DrawItem drawItem = items.get(i);
      for (int j = i + 1; j < items.size(); j++) {
        DrawItem nextDrawItem = items.get(j);
        if (tryJoinItems(drawItem, nextDrawItem, mergeRadius)) {
          items.remove(j--);
        }
      }
    }
  }

  /**
   * Concatenates the items of every group in the layer, in group order, into one new group; the
   * item objects themselves are shared with the layer.
   */
  static DrawGroup flattenLayer(DrawLayer layer) {
    List<DrawItem> groupItems = layer.getGroups()
        .stream()
        .flatMap(g -> g.getItems().stream())
        .collect(Collectors.toList());
    return new DrawGroup(groupItems);
  }

  /**
   * Rotates each x,y pair in place by angle degrees around (rotateX, rotateY): it converts the
   * pair to polar form, adds the angle and converts back. For example, (1, 0) rotated around the
   * origin by 90 gives about (0, 1). An angle of zero leaves the array untouched.
   */
  private static void rotatePoints(double[] points, float angle, double rotateX, double rotateY) {
    if (angle != 0.0F) {
      for (int i = 0; i < points.length; i += 2) {
        double dx = points[i] - rotateX;
        double dy = points[i + 1] - rotateY;
        double rad = Math.atan2(dy, dx) + Math.toRadians(angle);
        double length = Math.sqrt(dx * dx + dy * dy);
        points[i] = rotateX + length * Math.cos(rad);
        points[i + 1] = rotateY + length * Math.sin(rad);
      }
    }
  }

  /**
   * Walks from the innermost group outwards. For each group it rotates the points about the origin
   * by that group's rotation, then shifts them by the group's x,y offset. Any element that is not
   * a Group leaves the points unchanged.
   */
  private static void applyGroupTransforms(double[] bounds, OMAbstractModelElement group) {
    if (group instanceof Group) {
      Group groupToCheck = (Group) group;
      while (groupToCheck != null) {
        rotatePoints(bounds, groupToCheck.getRotation(), 0, 0);
        translatePoints(bounds, groupToCheck.getX(), groupToCheck.getY());
        groupToCheck = groupToCheck.getGroup();
      }
    }
  }

  private static void translatePoints(double[] points, double h, double v) {
    for (int i = 0; i < points.length; i += 2) {
      points[i] += h;
      points[i + 1] += v;
    }
  }

  /**
   * Joins the subsidiary polyline to whichever end of the primary lies strictly within mergeRadius
   * of one of its ends, reversing it when needed so the touching ends meet, then empties the
   * subsidiary's list. The four end pairs are tried in a fixed order and the first match wins.
   * Items that are not both polylines are never joined.
   */
  private static boolean tryJoinItems(DrawItem primaryItem, DrawItem subsidiaryItem, double mergeRadius) {
    if (primaryItem.getType() != DrawType.POLYLINE || subsidiaryItem.getType() != DrawType.POLYLINE) {
      return false;
    }

    List<DrawPoint> primaryPoints = primaryItem.getValue();
    DrawPoint firstPrimaryPoint = primaryPoints.get(0);
    DrawPoint lastPrimaryPoint = primaryPoints.get(primaryPoints.size() - 1);

    List<DrawPoint> nextPoints = subsidiaryItem.getValue();
    DrawPoint firstNextPoint = nextPoints.get(0);
    DrawPoint lastNextPoint = nextPoints.get(nextPoints.size() - 1);

    // If the subsidiary is C-D and C lies near A in primary A-B, the subsidiary is reversed to D-C
    // and prepended, giving D-C-A-B.
    if (firstPrimaryPoint.getDistance(firstNextPoint) < mergeRadius) {
      Collections.reverse(nextPoints);
      primaryPoints.addAll(0, nextPoints);
      nextPoints.clear();
    } else if (firstPrimaryPoint.getDistance(lastNextPoint) < mergeRadius) {
      primaryPoints.addAll(0, nextPoints);
      nextPoints.clear();
    } else if (lastPrimaryPoint.getDistance(firstNextPoint) < mergeRadius) {
      primaryPoints.addAll(nextPoints);
      nextPoints.clear();
    } else if (lastPrimaryPoint.getDistance(lastNextPoint) < mergeRadius) {
      Collections.reverse(nextPoints);
      primaryPoints.addAll(nextPoints);
      nextPoints.clear();
    } else {
      return false;
    }

    return true;
  }

  /**
   * Scales every coordinate about the origin and stores each changed point back into the list at
   * the same index.
   */
  private static void scalePoints(GPrecisionPointList points, double scale) {
    for (int i = 0; i < points.size(); i++) {
      GPrecisionPoint point = points.getPrecisePoint(i);
      point.setPreciseX(point.preciseX() * scale);
      point.setPreciseY(point.preciseY() * scale);
      points.setPoint(point, i);
    }
  }

  /**
   * Replaces each item's points with the result of four steps in this order: shift so the viewport
   * corner becomes the origin, scale, rotate by angle degrees about the origin, then shift to the
   * bounds corner. For example, with angle 0, point (110, 60), viewport at (100, 50), scale 2 and
   * bounds at (5, 5) gives (10, 10), then (20, 20), then (25, 25).
   */
  static void transformGroup(DrawGroup group, Rectangle2D viewport, double scale, GPrecisionRectangle bounds, float angle) {
    for (DrawItem item : group.getItems()) {
      GPrecisionPointList points = new GPrecisionPointList();
      item.getValue().forEach(point -> points.addPoint(point.x, point.y));

      points.performTranslate(-viewport.getX(), -viewport.getY());
      scalePoints(points, scale);
      // rotatePoints works on a flat x,y array, so the list is converted to one, rotated and
      // copied back pair by pair.
      double[] coords = points.toDoubleArray();
      rotatePoints(coords, angle, 0.0, 0.0);
      for (int i = 0; i < points.size(); i++) {
        GPrecisionPoint point = points.getPrecisePoint(i);
        point.setPreciseX(coords[2 * i]);
        point.setPreciseY(coords[2 * i + 1]);
        points.setPoint(point, i);
      }
      points.performTranslate(bounds.x(), bounds.y());

      List<DrawPoint> updatedPoints = new ArrayList<>();
      for (int i = 0; i < points.size(); i++) {
        updatedPoints.add(new DrawPoint(points.getPrecisePoint(i).preciseX(), points.getPrecisePoint(i).preciseY()));
      }
      item.setValue(updatedPoints);
    }
  }

  @SneakyThrows
  static Collection<AbstractLevelElement> createShapes(DrawGroup group, IContainer parent, double minLength) {
    Collection<AbstractLevelElement> shapes = new ArrayList<>(group.size());
    for (DrawItem item : group.getItems()) {
      switch (item.getType()) {
        case POLYLINE: {
          if (item.getLength() >= minLength) {
            Polyline polyline = ElementCreator.create(Polyline.class, parent);
            GPrecisionPointList points = new GPrecisionPointList();
            item.getValue().forEach(point -> points.addPoint(point.x, point.y));
            polyline.setPointList(points);
            shapes.add(polyline);
          }
          break;
        }
        case CLOSED_POLYLINE: {
          if (item.getLength() >= minLength) {
            PolygonNode polygon = ElementCreator.create(PolygonNode.class, parent);
            GPrecisionPointList points = new GPrecisionPointList();
            item.getValue().forEach(point -> points.addPoint(point.x, point.y));
            polygon.setPointList(points);
            shapes.add(polygon);
          }
          break;
        }
        case POINT: {
          PointNode point = ElementCreator.create(PointNode.class, parent);
          DrawPoint drawPoint = item.getValue().get(0);
          point.setX(drawPoint.x);
          point.setY(drawPoint.y);
          shapes.add(point);
          break;
        }
        default:
          throw new Exception("Unsupported Type from dxf parser");
      }
    }
    return shapes;
  }

  /**
   * Drops empty groups and splits the rest into closed groups, whose first and last points are
   * equal, and open ones. The open groups are chained together at exactly shared endpoints. The
   * new layer holds the merged open paths followed by the closed groups.
   */
  static DrawLayer joinOpenPaths(DrawLayer layer) {
    List<DrawGroup> closedPaths = new ArrayList<>();
    List<DrawGroup> openPaths = new ArrayList<>();
    for (DrawGroup group : layer.getGroups()) {
      if (group.size() == 0) {
        continue;
      }
      // The cast makes the call resolve to equals(Object), the same equality the HashMap indexes
      // rely on.
      if (((Object) group.getFirstPoint()).equals(group.getLastPoint())) {
        closedPaths.add(group);
      } else {
        openPaths.add(group);
      }
    }

    // Maps each endpoint to the open groups ending there; the size of a point's list is the number
    // of path ends meeting at it.
    Map<DrawPoint, List<DrawGroup>> groups = indexByEndpoints(openPaths);
    Map<DrawPoint, List<DrawGroup>> chains = buildChains(groups);
    // Each chain is indexed under both of its endpoints, so the set removes the duplicate; because
    // it is a HashSet, the open paths come out in no fixed order.
    Set<DrawGroup> mergedOpenPaths = new HashSet<>();
    for (Map.Entry<DrawPoint, List<DrawGroup>> entry : chains.entrySet()) {
      entry.getValue().forEach(mergedOpenPaths::add);
    }

    DrawLayer outputLayer = new DrawLayer();
    mergedOpenPaths.stream().forEach(outputLayer::add);
    closedPaths.stream().forEach(outputLayer::add);
    return outputLayer;
  }

  private static Map<DrawPoint, List<DrawGroup>> indexByEndpoints(List<DrawGroup> groups) {
    Map<DrawPoint, List<DrawGroup>> groupsByPoint = new HashMap<>();
    for (DrawGroup g : groups) {
      groupsByPoint.computeIfAbsent(g.getFirstPoint(), (point) -> new ArrayList<>()).add(g);
      groupsByPoint.computeIfAbsent(g.getLastPoint(), (point) -> new ArrayList<>()).add(g);
    }
    return groupsByPoint;
  }

  /**
   * Puts every open group into exactly one chain, using done to skip groups already taken. After
   * the first pass, only groups with both ends at points joining exactly two groups can remain, so
   * the second pass picks up closed rings.
   */
  private static Map<DrawPoint, List<DrawGroup>> buildChains(Map<DrawPoint, List<DrawGroup>> groups) {
    Map<DrawPoint, List<DrawGroup>> chains = new HashMap<>();
    Set<DrawGroup> done = new HashSet<>();

    // first, start chains at free ends and at junctions so that each chain runs between them
    for (Map.Entry<DrawPoint, List<DrawGroup>> entry : groups.entrySet()) {
      DrawPoint cpt = entry.getKey();
      List<DrawGroup> cgroups = entry.getValue();
      int regularity = cgroups.size();
      if (regularity == 1 || regularity > 2) {
        collectChain(chains, groups, cpt, cgroups, done);
      }
    }

    // now add the remainders
    for (Map.Entry<DrawPoint, List<DrawGroup>> entry : groups.entrySet()) {
      collectChain(chains, groups, entry.getKey(), entry.getValue(), done);
    }

    return chains;
  }

  /**
   * Starts one chain from each group at cpt that is not yet done. The walk continues while the
   * point reached joins exactly two groups, and stops at a free end, at a junction, or on
   * returning to a taken group, which closes a ring. A chain of several groups is merged into one,
   * oriented from cpt. The result is indexed under cpt and under the point where the walk stopped.
   */
  private static void collectChain(
      Map<DrawPoint, List<DrawGroup>> chains, Map<DrawPoint, List<DrawGroup>> groups,
      DrawPoint cpt, List<DrawGroup> cgroups, Set<DrawGroup> done
  ) {
    for (DrawGroup start : cgroups) {
      if (done.contains(start)) {
        continue;
      }

      List<DrawGroup> chain = new ArrayList<>();
      chain.add(start);
      done.add(start);

      DrawPoint next = otherEndpoint(start, cpt);
      // Never null, because every endpoint of every open group was indexed.
      List<DrawGroup> nextGroups = groups.get(next);

      DrawGroup current = start;

      while (nextGroups.size() == 2) {
        // Identity comparison picks the neighbour. For example, ring A p-q, B q-r, C r-p started
        // at p walks A, B and C, then finds A done at p and stops with next at p.
        current = nextGroups.get(0) == current ? nextGroups.get(1) : nextGroups.get(0);
        if (done.contains(current)) {
          break;
        }
        chain.add(current);
        done.add(current);
        next = otherEndpoint(current, next);
        nextGroups = groups.get(next);
      }

      if (chain.size() > 1) {
        start = concatGroups(chain, cpt);
      }

      addToIndex(chains, cpt, start);
      addToIndex(chains, next, start);
    }
  }

  /**
   * Returns the end of start opposite point; a point matching neither end yields the first point.
   */
  private static DrawPoint otherEndpoint(DrawGroup start, DrawPoint point) {
    if (((Object) start.getFirstPoint()).equals(point)) {
      return start.getLastPoint();
    }
    return start.getFirstPoint();
  }

  /**
   * Joins the chain into one new group starting at point. A group that does not start where the
   * previous one ended has its items taken in reverse order and each item's points reversed, which
   * changes the original items. For example, A p-q then B r-q, starting from p, gives p-q followed
   * by q-r.
   */
  private static DrawGroup concatGroups(List<DrawGroup> chain, DrawPoint point) {
    DrawGroup output = new DrawGroup();
    DrawPoint sp = point;
    for (DrawGroup g : chain) {
      DrawPoint exit = otherEndpoint(g, sp);
      if (!((Object) g.getFirstPoint()).equals(sp)) {
        for (int i = g.size() - 1; i >= 0; i--) {
          DrawItem item = g.getItems().get(i);
          item.reverse();
          output.add(item);
        }
      } else {
        g.getItems().forEach(output::add);
      }
      sp = exit;
    }
    return output;
  }

  /**
   * Creates the point's list on first use, then appends to it, so a ring that starts and ends at
   * one point is listed there twice.
   */
  private static void addToIndex(Map<DrawPoint, List<DrawGroup>> chains, DrawPoint point, DrawGroup group) {
    List<DrawGroup> cchain = chains.get(point);
    if (cchain == null) {
      cchain = new ArrayList<>();
      chains.put(point, cchain);
    }
    cchain.add(group);
  }
}
