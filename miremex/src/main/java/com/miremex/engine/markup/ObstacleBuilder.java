/*
 * Collects level markup elements by category and turns them into one flat list of straight-segment
 * obstacles. Callers feed markups through the add methods, which sort each element into one of the
 * per-category lists held as builder state. They then call toObstacles, which runs a geometry
 * routine over each list and concatenates the results. Curved shapes such as arcs, ellipses and
 * conveyor bends become chains of chords, whose count grows with length and is clamped. Rectangles
 * are built in a local frame, rotated, then translated into place, and several categories are
 * filtered by their isObstacle flag before any geometry is built.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Pair;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.GeometryUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

class ObstacleBuilder
{
  /**
   * Five points per rectangle because each closed outline repeats its first corner at the end, so
   * polylineObstacles turns the five points into four edges.
   */
  private static final int POINTS_PER_RECT = 5;
  /**
   * Bounds on chord counts: closed circles and ellipses are clamped to
   * MIN_CIRCLE_SEGMENTS..MAX_SEGMENTS by segmentCount, while each half of an arc is clamped to
   * MIN_ARC_SEGMENTS..MAX_ARC_SEGMENTS.
   */
  private static final int MIN_CIRCLE_SEGMENTS = 8;
  private static final int MAX_SEGMENTS = 32; // max segments in polygon representation of circle
  private static final int MIN_ARC_SEGMENTS = 4;
  private static final int MAX_ARC_SEGMENTS = 32;
  /**
   * Exponent of the perimeter formula used below. For equal radii r the formula gives 4 * (2
   * r^e)^(1/e) = 4 * 2^(1/e) * r, and since 1/e = log(pi/2)/log 2 makes 2^(1/e) = pi/2, the result
   * is exactly 2 * pi * r.
   */
  private static final double SUPERELLIPSE_EXPONENT = Math.log(2) / Math.log(Math.PI / 2);
  private static final double SUPERELLIPSE_INVERSE_EXPONENT = 1 / SUPERELLIPSE_EXPONENT;

  /**
   * Per-category inputs, appended to by the add methods and read only by toObstacles. Nothing here
   * clears them, so a second toObstacles call rebuilds obstacles for everything added so far.
   */
  private List<AbstractWall> walls = new ArrayList<>();
  private List<EscalatorGroup> escalatorGroups = new ArrayList<>();
  private List<QueueSerpentine> serpentines = new ArrayList<>();
  private List<ConveyorPath<?>> conveyorPaths = new ArrayList<>();
  private List<ConveyorNode<?>> conveyorNodes = new ArrayList<>();
  private List<Crane<?>> cranes = new ArrayList<>();
  private List<Robot<?>> robots = new ArrayList<>();
  private List<Lift<?>> lifts = new ArrayList<>();
  private List<PalletRack> palletRacks = new ArrayList<>();
  private List<Storage> storages = new ArrayList<>();
  private List<Elevator<?>> elevators = new ArrayList<>();

  /**
   * Dispatches each markup to the first matching branch of this if-chain, so a type matching more
   * than one check is handled only by the earliest branch. Markups matching none are ignored.
   * Networks and conveyor networks are expanded into their contents rather than stored themselves.
   */
  ObstacleBuilder addMarkups(Collection<? extends LevelMarkup> markups)
  {
    for (LevelMarkup m : markups)
    {
      if (m instanceof Network)
      {
        addNetwork((Network)m);
      }
      else if (m instanceof ConveyorNetwork)
      {
        addConveyorNetwork((ConveyorNetwork)m);
      }
      else if (m instanceof AbstractWall)
      {
        addWall((AbstractWall)m);
      }
      else if (m instanceof EscalatorGroup)
      {
        addEscalatorGroup((EscalatorGroup)m);
      }
      else if (m instanceof ServiceBase<?, ?>)
      {
        addService((ServiceBase<?, ?>)m);
      }
      else if (m instanceof QueueSerpentine)
      {
        addSerpentine((QueueSerpentine)m);
      }
      else if (m instanceof ConveyorPath<?>)
      {
        addConveyorPath((ConveyorPath<?>)m);
      }
      else if (m instanceof ConveyorNode<?>)
      {
        addConveyorNode((ConveyorNode<?>)m);
      }
      else if (m instanceof Crane<?>)
      {
        addCrane((Crane<?>)m);
      }
      else if (m instanceof Lift<?>)
      {
        addLift((Lift<?>)m);
      }
      else if (m instanceof PalletRack)
      {
        addPalletRack((PalletRack)m);
      }
      else if (m instanceof Storage)
      {
        addStorage((Storage)m);
      }
      else if (m instanceof Elevator)
      {
        addElevator((Elevator<?>)m);
      }
      else if (m instanceof Robot<?>)
      {
        addRobot((Robot<?>)m);
      }
    }
    return this;
  }

  ObstacleBuilder addConveyorNetwork(ConveyorNetwork network)
  {
    // Each node and path is cast individually because the network hands them back with wider
    // element types. Both go straight into the conveyor lists without any obstacle filtering.
    network.nodes().forEach(n -> addConveyorNode((ConveyorNode<?>) n));
    network.paths().forEach(p -> addConveyorPath((ConveyorPath<?>) p));

    return this;
  }

  ObstacleBuilder addNetwork(Network network)
  {
    // Only the network's pallet racks are forwarded. The raw Collection cast lets them pass
    // through addMarkups' dispatch like any other markup.
    addMarkups((Collection)network.getPalletRacks());
    return this;
  }

  ObstacleBuilder addWalls(Collection<? extends AbstractWall> walls)
  {
    this.walls.addAll(walls);
    return this;
  }

  ObstacleBuilder addWall(AbstractWall wall)
  {
    this.walls.add(wall);
    return this;
  }

  ObstacleBuilder addEscalatorGroups(Collection<EscalatorGroup> escalatorGroups)
  {
    this.escalatorGroups.addAll(escalatorGroups);
    return this;
  }

  ObstacleBuilder addEscalatorGroup(EscalatorGroup group)
  {
    escalatorGroups.add(group);
    return this;
  }

  ObstacleBuilder addServices(Collection<ServiceBase<?, ?>> services)
  {
    services.forEach(this::addService);
    return this;
  }

  ObstacleBuilder addService(ServiceBase<?, ?> s)
  {
    // Only serpentine-shaped queues become obstacles; addQueueUnit drops every other queue unit
    // type. A ServiceWLine also contributes its reverse queues.
    addQueueUnits(s.getQueues());

    if(s instanceof ServiceWLine<?>)
    {
      ServiceWLine<?> serviceWLine = (ServiceWLine<?>)s;
      addQueueUnits(serviceWLine.getReverseQueues());
    }
    return this;
  }

  ObstacleBuilder addQueueUnits(Collection<? extends QueueUnit> queues)
  {
    queues.forEach(this::addQueueUnit);
    return this;
  }

  ObstacleBuilder addQueueUnit(QueueUnit q)
  {
    if (q instanceof QueueSerpentine)
    {
      addSerpentine((QueueSerpentine)q);
    }
    return this;
  }

  ObstacleBuilder addSerpentine(QueueSerpentine queue)
  {
    serpentines.add(queue);
    return this;
  }

  ObstacleBuilder addConveyorPaths(Collection<ConveyorPath<?>> conveyorPaths)
  {
    this.conveyorPaths.addAll(conveyorPaths);
    return this;
  }

  ObstacleBuilder addConveyorPath(ConveyorPath<?> conveyorPath)
  {
    this.conveyorPaths.add(conveyorPath);
    return this;
  }

  ObstacleBuilder addConveyorNodes(Collection<? extends ConveyorNode<?>> conveyorNodes)
  {
    this.conveyorNodes.addAll(conveyorNodes);
    return this;
  }

  ObstacleBuilder addConveyorNode(ConveyorNode<?> node)
  {
    this.conveyorNodes.add(node);
    return this;
  }

  ObstacleBuilder addCranes(Collection<? extends Crane<?>> cranes)
  {
    this.cranes.addAll(cranes);
    return this;
  }

  ObstacleBuilder addCrane(Crane<?> crane)
  {
    this.cranes.add(crane);
    return this;
  }

  ObstacleBuilder addRobot(Robot<?> robot)
  {
    this.robots.add(robot);
    return this;
  }

  ObstacleBuilder addLifts(Collection<Lift<?>> lifts)
  {
    this.lifts.addAll(lifts);
    return this;
  }

  ObstacleBuilder addLift(Lift<?> lift)
  {
    this.lifts.add(lift);
    return this;
  }

  ObstacleBuilder addPalletRacks(Collection<PalletRack> palletRacks)
  {
    this.palletRacks.addAll(palletRacks);
    return this;
  }

  ObstacleBuilder addPalletRack(PalletRack palletRack)
  {
    this.palletRacks.add(palletRack);
    return this;
  }

  ObstacleBuilder addElevator(Elevator<?> elevator)
  {
    elevators.add(elevator);
    return this;
  }

  ObstacleBuilder addNetworks(Collection<Network> networks)
  {
    // Each network is scanned through collectRacks, which keeps only the PalletRack elements of
    // elementsInternal.
    networks.forEach(this::collectRacks);
    return this;
  }

  ObstacleBuilder collectRacks(Network n)
  {
    n.elementsInternal().forEach(m -> {
      if (m instanceof PalletRack)
      {
        PalletRack r = (PalletRack)m;
        addPalletRack(r);
      }
    });
    return this;
  }

  ObstacleBuilder addConveyorNetworks(Collection<ConveyorNetwork> networks)
  {
    networks.forEach(this::collectConveyors);
    return this;
  }

  ObstacleBuilder collectConveyors(ConveyorNetwork n)
  {
    // Keeps only conveyor paths and nodes from the network's elements; anything else is skipped.
    n.elementsInternal().forEach(m -> {
      if (m instanceof ConveyorPath)
      {
        ConveyorPath<?> p = (ConveyorPath<?>)m;
        addConveyorPath(p);
      }
      else if (m instanceof ConveyorNode)
      {
        ConveyorNode<?> node = (ConveyorNode<?>)m;
        addConveyorNode(node);
      }
    });
    return this;
  }

  ObstacleBuilder addStorage(Storage storage)
  {
    storages.add(storage);
    return this;
  }

  /**
   * Builds a new list in fixed category order: walls, escalators, serpentines, conveyor paths,
   * conveyor nodes, cranes, robots, lifts, pallet racks, storages, elevators. Elevator conversion
   * throws if an elevator's shafts are not initialized, so every elevator must be set up before
   * this call.
   */
  List<Obstacle> toObstacles()
  {
    List<Obstacle> obstacles = new ArrayList<>();

    obstacles.addAll(wallObstacles(walls));
    obstacles.addAll(escalatorObstacles(escalatorGroups));
    obstacles.addAll(serpentineGroupObstacles(serpentines));
    obstacles.addAll(conveyorPathObstacles(conveyorPaths));
    obstacles.addAll(conveyorNodeObstacles(conveyorNodes));
    obstacles.addAll(craneObstacles(cranes));
    obstacles.addAll(robotObstacles(robots));
    obstacles.addAll(liftObstacles(lifts));
    obstacles.addAll(palletRackObstacles(palletRacks));
    obstacles.addAll(storageObstacles(storages));
    obstacles.addAll(elevatorObstacles(elevators));

    return obstacles;
  }

  private List<Obstacle> wallObstacles(Collection<? extends AbstractWall> walls)
  {
    List<Obstacle> obstacles = new ArrayList<>();

    // Each wall kind has its own builder. An AbstractWall that is none of the three listed
    // subclasses contributes nothing.
    for (AbstractWall wall : walls)
    {
      if (wall instanceof Wall)
      {
        obstacles.addAll(polylineWallObstacles((Wall)wall));
      }
      else if (wall instanceof RectangularWall)
      {
        obstacles.addAll(rectangularWallObstacles((RectangularWall)wall));
      }
      else if (wall instanceof CircularWall)
      {
        obstacles.addAll(circularWallObstacles((CircularWall)wall));
      }
    }

    return obstacles;
  }

  private List<Obstacle> escalatorObstacles(Collection<? extends EscalatorGroup> groups)
  {
    List<Obstacle> res = new ArrayList<>();
    groups.forEach(g -> res.addAll(escalatorGroupObstacles(g)));
    return res;
  }

  private List<Obstacle> serpentineGroupObstacles(Collection<? extends QueueSerpentine> serpentines)
  {
    List<Obstacle> res = new ArrayList<>();
    serpentines.forEach(g -> res.addAll(serpentineObstacles(g)));
    return res;
  }

  private List<Obstacle> polylineWallObstacles(Wall wall)
  {
    List<Obstacle> obstacles = new ArrayList<>(wall.getSegmentCount());

    // prev holds the end point of the last emitted obstacle, so each following straight segment
    // starts on that same Point and the polyline stays connected.
    Point prev = null;

    for (MarkupSegment segment : wall)
    {
      if (segment instanceof MarkupSegmentLine)
      {
        Obstacle o = lineObstacle((MarkupSegmentLine)segment, prev);
        obstacles.add(o);
      }
      else if (segment instanceof MarkupSegmentArc)
      {
        // Arcs are passed null, so they start from their own start coordinates instead of chaining
        // to prev; only line segments reuse prev.
        List<Obstacle> arc = arcObstacles((MarkupSegmentArc)segment, null);
        obstacles.addAll(arc);
      }
      else
      {
        // Unknown segment kinds are skipped before prev is updated, so the next line segment still
        // chains to the last emitted obstacle.
        continue;
      }

      // The list is non-empty here because both branches above add at least one obstacle;
      // arcObstacles falls back to a single chord when both arc parts are empty.
      prev = obstacles.get(obstacles.size() - 1).getP2();
    }

    return obstacles;
  }

  /**
   * With no previous point the obstacle starts at the line's own start. Otherwise the line's start
   * is ignored and prev is used, so any small gap between consecutive segments is closed.
   */
  private Obstacle lineObstacle(MarkupSegmentLine line, Point prev)
  {
    if (prev == null)
    {
      prev = new Point(line.startX, line.startY);
    }

    Point p1 = prev;
    Point p2 = new Point(line.endX, line.endY);

    return new Obstacle(p1, p2);
  }

  /**
   * Splits the arc at its join point into a before part, startArcLength long, and an after part,
   * the rest of the length. A part longer than 10 is sampled by arcSegmentObstacles, a part in (0,
   * 10] becomes one straight chord, and a part of zero length emits nothing. For example, a
   * 100-long arc with startArcLength 4 gives one chord from start to join plus four sampled chords
   * over the remaining 96.
   */
  private List<Obstacle> arcObstacles(MarkupSegmentArc arc, Point prev)
  {
    if (prev == null)
    {
      prev = new Point(arc.startX, arc.startY);
    }

    List<Obstacle> beforePoint = Collections.emptyList();

    if (arc.startArcLength > 10)
    {
      beforePoint = arcSegmentObstacles(arc, prev, true);
      // The sampled first part ends exactly on the join point, so the second part chains from
      // there.
      prev = beforePoint.get(beforePoint.size() - 1).getP2();
    }
    else if (arc.startArcLength > 0)
    {
      Point end = new Point(arc.joinX, arc.joinY);
      beforePoint = Collections.singletonList(new Obstacle(prev, end));
      prev = end;
    }

    List<Obstacle> afterPoint = Collections.emptyList();
    double afterLength = arc.length() - arc.startArcLength;
    if (afterLength > 10)
    {
      afterPoint = arcSegmentObstacles(arc, prev, false);
    }
    else if (afterLength > 0)
    {
      Point end = new Point(arc.endX, arc.endY);
      afterPoint = Collections.singletonList(new Obstacle(prev, end));
    }

    List<Obstacle> obstacles = new ArrayList<>(beforePoint.size() + afterPoint.size());
    obstacles.addAll(beforePoint);
    obstacles.addAll(afterPoint);

    // If neither part had positive length, a single chord from the current point to the arc end
    // keeps the wall continuous.
    if (obstacles.isEmpty())
    {
      obstacles.add(new Obstacle(prev, new Point(arc.endX, arc.endY)));
    }

    return obstacles;
  }

  // returns obstacle segments that cover one 'side' of the arc
  // side is determined by 'beforePoint' - if it's true then it signifies
  // the side which starts in the start point and ends in the mid point
  private List<Obstacle> arcSegmentObstacles(MarkupSegmentArc arc, Point prev, boolean beforePoint)
  {
    if (prev == null)
    {
      // A null prev defaults to the start point for the before side and to the join point for the
      // after side.
      prev = beforePoint ? new Point(arc.startX, arc.startY) : new Point(arc.joinX, arc.joinY);
    }

    double sideLength = beforePoint ? arc.startArcLength : arc.length() - arc.startArcLength;
    double beginOffset = beforePoint ? 0 : arc.startArcLength;

    int numberOfSegments;

    // Sides under 20 always get two chords. Longer sides get four chords per started 120 of
    // length, clamped to MIN_ARC_SEGMENTS..MAX_ARC_SEGMENTS. For example, 250 gives ceil(2.08) =
    // 3, so 12 chords; 50 gives 4; 1000 gives 36, cut to 32.
    if (sideLength < 20)
    {
      // hardcore approach
      numberOfSegments = 2;
    }
    else
    {
      // we will draw individual segments for every 120
      // model-units of arc and 4 segments per 120-units
      int arcs = (int)Math.ceil(sideLength / 120);
      numberOfSegments = 4 * arcs;
      // We don't want to draw too many anyways
      numberOfSegments = Math.max(MIN_ARC_SEGMENTS, Math.min(MAX_ARC_SEGMENTS, numberOfSegments));
    }

    double step = sideLength / numberOfSegments;
    List<Obstacle> res = new ArrayList<>(numberOfSegments);

    // One Position is reused for every sample. A new Point is made each time because p becomes the
    // end of one obstacle and the start of the next, so it must not be overwritten.
    Position pos = new Position();
    // Interior samples are taken at equal arc-length steps from beginOffset. The loop stops one
    // short so the last chord ends exactly on the join or end coordinates rather than on a
    // computed position.
    for (int i = 1; i < numberOfSegments; ++i)
    {
      arc.getPositionAtOffset(beginOffset + i * step, pos);
      Point p = new Point(pos.x, pos.y);
      res.add(new Obstacle(prev, p));
      prev = p;
    }

    Point endPoint = beforePoint ? new Point(arc.joinX, arc.joinY) : new Point(arc.endX, arc.endY);

    res.add(new Obstacle(prev, endPoint));

    return res;
  }

  private List<Obstacle> rectangularWallObstacles(RectangularWall wall)
  {
    List<Obstacle> obstacles = new ArrayList<>(4);
    // Corners run from (x, y) along width and height and are then rotated about that same corner,
    // so the wall's x and y mark a fixed corner rather than its center.
    Point[] points = {
      new Point(wall.x, wall.y),
      new Point(wall.x + wall.width, wall.y),
      new Point(wall.x + wall.width, wall.y + wall.height),
      new Point(wall.x, wall.y + wall.height)
    };

    GeometryUtils.rotatePoints(wall.x, wall.y, points, wall.rotation);

    obstacles.add(new Obstacle(points[0], points[1]));
    obstacles.add(new Obstacle(points[1], points[2]));
    obstacles.add(new Obstacle(points[2], points[3]));
    obstacles.add(new Obstacle(points[3], points[0]));

    return obstacles;
  }

  private List<Obstacle> circularWallObstacles(CircularWall wall)
  {
    // Samples the ellipse at equal angle steps, starting from the point at +radiusX. The chord
    // count comes from the estimated perimeter: radii 50 and 50 give 2 * pi * 50 ≈ 314, ceil(314 /
    // 120) = 3, so 12 chords. The last chord returns to first, closing the outline.
    int segments = segmentCount(approximatePerimeter(wall));
    Point first = new Point(wall.x + wall.radiusX, wall.y);
    Point prev = first;

    List<Obstacle> res = new ArrayList<>(segments);
    Point[] points = new Point[segments];
    points[0] = first;

    for (int i = 1; i <= segments - 1; ++i)
    {
      double angle = i * (2 * Math.PI) / segments;
      double x = wall.x + wall.radiusX * Math.cos(angle);
      double y = wall.y + wall.radiusY * Math.sin(angle);
      Point point = new Point(x, y);
      points[i] = point;

      res.add(new Obstacle(prev, point));
      prev = point;
    }

    res.add(new Obstacle(prev, first));

    GeometryUtils.rotatePoints(wall.x, wall.y, points, wall.rotation);

    return res;
  }

  private List<Obstacle> escalatorGroupObstacles(EscalatorGroup group)
  {
    // Builds the outer rectangle of the whole group in a local frame. Local x runs from 0 to lower
    // landing + length + upper landing, and local y runs from -leftBalustrade to totalAxisWidth.
    // Each edge is rotated about the local origin, translated to the group's x and y, and cloned
    // before the shared two-point array is refilled for the next edge.
    List<Obstacle> obstacles = new ArrayList<>(6 + 8 * group.getEscalators().size());

    double lowerLandingLength = group.getLowerLandingLength();
    double upperLandingLength = group.getUpperLandingLength();
    double length = group.getLength();

    double rightBalustrade = group.getRightBalustradeWidth();
    double leftBalustrade = group.getLeftBalustradeWidth();
    // Across-width: n escalators of equal width, plus n - 1 internal balustrades between them,
    // plus the right balustrade. For example, 2 escalators of width 100 with internal 20 and right
    // 15 give 200 + 20 + 15 = 235. The left balustrade is laid on the negative side instead.
    double totalAxisWidth = group.getEscalators().size() * group.getWidth() +
      (group.getEscalators().size() - 1) * group.getInternalBalustradeWidth() + rightBalustrade;

    Point[] points = {new Point(), new Point()};

    points[0].setLocation(0, -leftBalustrade);
    points[1].setLocation(0, totalAxisWidth);
    GeometryUtils.rotatePoints(0, 0, points, group.getRotation());
    translatePoints(points, group.getX(), group.getY());
    obstacles.add(new Obstacle(points[0].clone(), points[1].clone()));

    points[0].setLocation(0, totalAxisWidth);
    points[1].setLocation(length + upperLandingLength + lowerLandingLength, totalAxisWidth);
    GeometryUtils.rotatePoints(0, 0, points, group.getRotation());
    translatePoints(points, group.getX(), group.getY());
    obstacles.add(new Obstacle(points[0].clone(), points[1].clone()));

    points[0].setLocation(length + upperLandingLength + lowerLandingLength, totalAxisWidth);
    points[1].setLocation(length + upperLandingLength + lowerLandingLength, -leftBalustrade);
    GeometryUtils.rotatePoints(0, 0, points, group.getRotation());
    translatePoints(points, group.getX(), group.getY());
    obstacles.add(new Obstacle(points[0].clone(), points[1].clone()));

    points[0].setLocation(length + upperLandingLength + lowerLandingLength, -leftBalustrade);
    points[1].setLocation(0, -leftBalustrade);
    GeometryUtils.rotatePoints(0, 0, points, group.getRotation());
    translatePoints(points, group.getX(), group.getY());
    obstacles.add(new Obstacle(points[0].clone(), points[1].clone()));

    clearZ(obstacles);
    return obstacles;
  }

  /**
   * Outlines a serpentine queue as two side rails spaced by its width, plus short cross bridges
   * near its ends. At each bend both rails meet the corner's bisector, placed using turnAngle and
   * sideOfLine. Every queue segment is cast to MarkupSegmentLine and the owner to ServiceWLine, so
   * other types throw ClassCastException.
   */
  private List<Obstacle> serpentineObstacles(QueueSerpentine queue)
  {
    List<Obstacle> obstacles = new ArrayList<>();
    // Bridge length is half a meter converted to pixels through the owner level's space.
    double bridgeLength = ((ServiceWLine<?>)queue.getOwner()).getLevel().
      getSpace().toPixels(0.5, LengthUnits.METER);
    double currOffset;

    Position startPosition = queue.getStartPosition();
    Position endPosition = queue.getEndPosition();
    // Cross line at the queue start: a width-long segment centred on the start position and turned
    // by the start rotation.
    Point[] firstSegment = {
      new Point(0, -queue.getWidth() / 2, startPosition.getZ()),
      new Point(0, queue.getWidth() / 2, startPosition.getZ())
    };
    GeometryUtils.rotatePoints(0, 0, firstSegment, startPosition.rotation);
    translatePoints(firstSegment, startPosition.x, startPosition.y);

    Point[] currPts = { firstSegment[0], firstSegment[1] };
    Point[] beyondPts = new Point[2];

    MarkupSegmentLine segment1 = (MarkupSegmentLine)queue.getSegment(0);
    for (int currPathSegmentIdx = 1; currPathSegmentIdx < queue.getSegmentCount(); ++currPathSegmentIdx)
    {
      MarkupSegmentLine segment2 = (MarkupSegmentLine)queue.getSegment(currPathSegmentIdx);
      double angle = turnAngle(segment1, segment2);
      // Distance between the two miter points on the bisector. A straight continuation has angle =
      // pi, giving exactly the width. A right-angle turn has angle = pi/2, giving width /
      // sin(pi/4) ≈ 1.414 * width, which widens the corner so each rail stays width/2 from the
      // path.
      currOffset = Math.abs(queue.getWidth() / Math.sin(angle / 2));
      beyondPts[0] = new Point(-currOffset / 2, 0, segment2.getStartZ());
      beyondPts[1] = new Point(currOffset / 2, 0, segment2.getStartZ());

      // check if we are turning left or right
      int sign = sideOfLine(segment1.getStartX(), segment1.getStartY(), segment1.getEndX(), segment1.getEndY(),
        segment2.getEndX(), segment2.getEndY());
      // The position at offset equal to segment1's length is the corner point itself and carries
      // segment1's heading there.
      Position startOfTheSegment = segment1.getPositionAtOffset(segment1.length(), null);
      double segmentRotation = startOfTheSegment.rotation;
      // The miter line is turned from segment1's heading by half the interior angle, or by pi
      // minus that half when the turn goes the other way, so that index 0 and index 1 keep to the
      // same sides as currPts.
      if (sign < 0)
      {
        segmentRotation += 0.5 * angle;
      }
      else
      {
        segmentRotation += Math.PI - 0.5 * angle;
      }

      GeometryUtils.rotatePoints(0, 0, beyondPts, segmentRotation);
      translatePoints(beyondPts, startOfTheSegment.x, startOfTheSegment.y);

      obstacles.add(new Obstacle(currPts[0].clone(), beyondPts[0].clone()));
      obstacles.add(new Obstacle(currPts[1].clone(), beyondPts[1].clone()));

      // The start bridge is added once, after the first corner is known, because it needs the
      // point each rail heads to.
      if (currPathSegmentIdx == 1)
      {
        obstacles.add(bridgeObstacle(currPts, beyondPts, bridgeLength));
      }
      segment1 = segment2;
      // Corner points become the start of the next rail pieces. beyondPts receives new Points on
      // every pass, so these references are not overwritten.
      currPts[0] = beyondPts[0];
      currPts[1] = beyondPts[1];
    }
    Point[] lastSegment = {
      new Point(0, -queue.getWidth() / 2, endPosition.getZ()),
      new Point(0, queue.getWidth() / 2, endPosition.getZ())
    };
    GeometryUtils.rotatePoints(0, 0, lastSegment, endPosition.rotation);
    translatePoints(lastSegment, endPosition.x, endPosition.y);

    obstacles.add(new Obstacle(currPts[0].clone(), lastSegment[0].clone()));
    obstacles.add(new Obstacle(currPts[1].clone(), lastSegment[1].clone()));

    // With a single segment the loop never ran, so the start bridge is built here toward the end
    // cross line instead.
    if (queue.getSegmentCount() == 1)
    {
      obstacles.add(bridgeObstacle(firstSegment, lastSegment, bridgeLength));
    }
    // The end bridge runs from the end cross line back toward the last corner points, or toward
    // the start cross line when there was only one segment.
    obstacles.add(bridgeObstacle(lastSegment, currPts, bridgeLength));

    clearZ(obstacles);
    return obstacles;
  }

  /**
   * Sets z of both endpoints to zero in place, which also affects any Point shared with another
   * obstacle.
   */
  private void clearZ(List<Obstacle> obstacles)
  {
    obstacles.forEach(o -> {
      o.getP1().z = 0;
      o.getP2().z = 0;
    });
  }

  /**
   * Starts from copies of currSegment's two points. Each copy moves toward its counterpart in
   * nextSegment by bridgeLength only when that counterpart is farther away than bridgeLength;
   * otherwise it stays put. For example, rails 3 long with bridgeLength 1 yield a cross segment
   * one unit in from the ends.
   */
  private Obstacle bridgeObstacle(Point[] currSegment, Point[] nextSegment, double bridgeLength)
  {
    Point[] bridge = {currSegment[0].clone(), currSegment[1].clone()};
    if (currSegment[0].distance(nextSegment[0]) > bridgeLength)
    {
      bridge[0] = offsetPoint(currSegment[0], nextSegment[0], bridgeLength, bridge[0]);
    }

    if (currSegment[1].distance(nextSegment[1]) > bridgeLength)
    {
      bridge[1]  = offsetPoint(currSegment[1], nextSegment[1], bridgeLength, bridge[1]);
    }

    return new Obstacle(bridge[0], bridge[1]);
  }

  /**
   * Perimeter 100 gives 4 chords, raised to 8; 300 gives ceil(2.5) = 3, so 12; 5000 gives
   * ceil(41.7) = 42, so 168, cut to 32.
   */
  private int segmentCount(double perimeter)
  {
    // we will draw individual segments for every 120
    // model-units of perimeter and 4 segments per 120-units
    int perimeters = (int)Math.ceil(perimeter / 120);
    int segments = 4 * perimeters;

    // We don't want to draw too many anyways
    return Math.max(MIN_CIRCLE_SEGMENTS, Math.min(MAX_SEGMENTS, segments));
  }

  private static double approximatePerimeter(CircularWall wall)
  {
    // For equal radii this is exact (see SUPERELLIPSE_EXPONENT); for unequal radii it is an
    // estimate that only feeds the chord count.
    return 4 * Math.pow(Math.pow(wall.getRadiusX(), SUPERELLIPSE_EXPONENT)
      + Math.pow(wall.getRadiusY(), SUPERELLIPSE_EXPONENT), SUPERELLIPSE_INVERSE_EXPONENT);
  }

  /**
   * Moves each point in place; the caller's Point objects are mutated.
   */
  private static void translatePoints(Point[] points, double dx, double dy)
  {
    Point temp;
    for (Point point : points)
    {
      temp = point;
      point.setLocation(temp.x + dx, temp.y + dy);
    }
  }

  /**
   * The first vector points backward along the first segment and the second points forward along
   * the second, so the result is the interior corner angle: pi for a straight continuation, pi/2
   * for a right-angle turn, near 0 for a hairpin. The cosine is clamped to [-1, 1] so rounding
   * cannot push acos outside its domain.
   */
  private double turnAngle(MarkupSegmentLine firstSegment, MarkupSegmentLine secondSegment)
  {
    double x1 = firstSegment.getStartX() - firstSegment.getEndX();
    double y1 = firstSegment.getStartY() - firstSegment.getEndY();
    double x2 = secondSegment.getEndX() - secondSegment.getStartX();
    double y2 = secondSegment.getEndY() - secondSegment.getStartY();
    return Math.acos(Math.max(-1.0, Math.min(1.0, (x1 * x2 + y1 * y2) / (firstSegment.length() * secondSegment.length()))));
  }

  /**
   * Method responsible for position of point shifted from start in direction of second point with appropriate offset.
   * Offset value is smaller than distance between mentioned points.
   * @param pointStart start point
   * @param pointTo destination point
   * @param offset value of point offset, has to be smaller than distance between given points otherwise returned point
   * will be in direction of <b>pointTo</b>
   * @param reuse point to be reused.
   * @return offset point
   */
  public static Point offsetPoint(Point pointStart, Point pointTo, double offset, Point reuse)
  {
    // Direction components are dx, dy and dz divided by the 3D distance. For example, from (0,0,0)
    // toward (3,4,0) with offset 1 the result is (0.6, 0.8, 0). Coincident points give distance 0
    // and NaN coordinates.
    double distance = pointStart.distance(pointTo);
    double dx = pointTo.x - pointStart.x;
    double dy = pointTo.y - pointStart.y;
    double dz = pointTo.z - pointStart.z;
    double cos = dx / distance;
    double sin = dy / distance;
    double sinz = dz / distance;

    double x = pointStart.x + cos * offset;
    double y = pointStart.y + sin * offset;
    double z = pointStart.z + sinz * offset;

    if (reuse == null)
    {
      return new Point(x, y, z);
    }
    else
    {
      reuse.setLocation(x, y, z);
      return reuse;
    }
  }

  /**
   * Returns the sign of the cross product of (x1-x0, y1-y0) and (x2-x0, y2-y0): 1 on one side of
   * the directed line from (x0, y0) to (x1, y1), -1 on the other, and 0 on the line. Lines within
   * EPS of vertical or horizontal compare a single coordinate instead of using a steep or tiny
   * slope.
   */
  public static int sideOfLine(double x0, double y0, double x1, double y1, double x2, double y2)
  {
    final double EPS = 1e-06;
    if(Math.abs(x1 - x0) < EPS)
    {
      if(x2 < x1)
      {
        return y1 > y0 ? 1 : -1;
      }
      else if(x2 > x1)
      {
        return y1 > y0 ? -1 : 1;
      }
      else
      {
        return 0;
      }
    }

    if(Math.abs(y1 - y0) < EPS)
    {
      if(y2 < y1)
      {
        return x1 > x0 ? -1 : 1;
      }
      else if(y2 > y1)
      {
        return x1 > x0 ? 1 : -1;
      }
      else
      {
        return 0;
      }
    }

    // Compares the point's y with the line's y at x2. The x1 > x0 test flips the answer for lines
    // drawn right to left, matching the cross-product sign.
    double k = (y1 - y0) / (x1 - x0);
    double offset = y0 - k * x0;
    double y_add = k * x2 + offset;
    if(k != 0)
    {
      if(y2 > y_add)
      {
        return x1 > x0 ? 1 : -1;
      }
      else if(y2 < y_add)
      {
        return x1 > x0 ? -1 : 1;
      }
      else
      {
        return 0;
      }
    }
    return 0;
  }

  private List<Obstacle> conveyorPathObstacles(Collection<ConveyorPath<?>> paths)
  {
    List<Obstacle> obstacles = new ArrayList<>();
    paths.stream().
      filter(p -> p.isObstacle()).
      forEach(p -> obstacles.addAll(pathObstacles(p)));
    return obstacles;
  }

  /**
   * Turns every path segment into one or more left/right rail pairs. It emits a cap across the
   * very first pair's start and both rails of every pair. Between consecutive pairs it adds a
   * filler wherever a rail's end and the next rail's start differ, as at bends. It closes with a
   * cap across the very last pair's end. Width is the path width in meters converted to pixels
   * through the path's space.
   */
  private List<Obstacle> pathObstacles(ConveyorPath<?> path)
  {
    List<Obstacle> obstacles = new ArrayList<>();

    Agent space = path.getSpace();

    double width = space.toPixels(path.getWidth(LengthUnits.METER), LengthUnits.METER);
    // prev carries across segment boundaries, so the junction between the last pair of one segment
    // and the first pair of the next is filled too.
    Pair<Obstacle, Obstacle> prev = null;

    for (int i = 0; i < path.getSegmentCount(); ++i)
    {
      List<Pair<Obstacle, Obstacle>> pairs = segmentPairs(path.getSegment(i), width);

      for (int j = 0; j < pairs.size(); ++j)
      {
        Pair<Obstacle, Obstacle> current = pairs.get(j);
        Obstacle cl = current.getFirst();
        Obstacle cr = current.getSecond();

        //region Begin caps

        if (i == 0 && j == 0)
        {
          obstacles.add(new Obstacle(cl.getP1(), cr.getP1()));
        }

        //endregion

        //region Segments

        obstacles.add(cl);
        obstacles.add(cr);

        //endregion

        //region Junctions between segments

        if (prev != null)
        {
          Obstacle pl = prev.getFirst();
          // A filler is added only when Point.equals reports the ends as different, so joins that
          // already meet add no extra obstacle.
          if (!cl.getP1().equals(pl.getP2()))
          {
            obstacles.add(new Obstacle(pl.getP2(), cl.getP1()));
          }
          Obstacle pr = prev.getSecond();
          if (!cr.getP1().equals(pr.getP2()))
          {
            obstacles.add(new Obstacle(pr.getP2(), cr.getP1()));
          }
        }

        //endregion

        //region End caps

        if (i == path.getSegmentCount() - 1 && j == pairs.size() - 1)
        {
          obstacles.add(new Obstacle(cl.getP2(), cr.getP2()));
        }

        //endregion

        prev = current;
      }
    }

    return obstacles;
  }

  /**
   * Returns pairs of obstacles that cover markup segment at two extremes so that
   * cross-section of the markup segment is also the imaginary line connecting
   * the two obstacles, through which agents cannot move.
   *
   * @param segment is assumed to be from markup element that forms a path
   * @param width path width
   * @return pair of obstacles
   */
  private List<Pair<Obstacle, Obstacle>> segmentPairs(MarkupSegment segment, double width)
  {
    // Unknown segment types give an empty list; pathObstacles then emits nothing for them and prev
    // keeps the last real pair.
    if (segment instanceof MarkupSegmentLine)
    {
      Pair<Obstacle, Obstacle> pair = linePair((MarkupSegmentLine)segment, width);

      return Collections.singletonList(pair);
    }
    else if (segment instanceof MarkupSegmentArc)
    {
      return arcPairs((MarkupSegmentArc)segment, width);
    }

    return Collections.emptyList();
  }

  private Pair<Obstacle, Obstacle> linePair(MarkupSegmentLine line, double width)
  {
    return pairAt(line.getStart(new Position()), line.getEnd(new Position()), width);
  }

  /**
   * Before-join pairs come first, then after-join pairs, so the list follows the arc from start to
   * end.
   */
  private List<Pair<Obstacle, Obstacle>> arcPairs(MarkupSegmentArc arc, double width)
  {
    List<Pair<Obstacle, Obstacle>> res = new ArrayList<>();
    res.addAll(arcHalfPairs(arc, width, true));
    res.addAll(arcHalfPairs(arc, width, false));

    return res;
  }

  private List<Pair<Obstacle, Obstacle>> arcHalfPairs(MarkupSegmentArc arc, double width, boolean beforePoint)
  {
    // Uses the same chord-count rule as arcSegmentObstacles, but each chord between two sampled
    // positions becomes a rail pair. A zero-length half still gets two pairs over coincident
    // positions, since 0 < 20.
    double side1length = beforePoint ? arc.startArcLength : arc.length() - arc.startArcLength;
    double beginOffset = beforePoint ? 0 : arc.startArcLength;
    int numberOfSegments;

    if (side1length < 20) // hardcore approach
    {
      numberOfSegments = 2;
    }
    else
    {
      // we will draw individual segments for every 120
      // model-units of arc and 4 segments per 120-units
      int arcs = (int)Math.ceil(side1length / 120);
      numberOfSegments = 4 * arcs;

      // We don't want to draw too many anyways
      numberOfSegments = Math.max(MIN_ARC_SEGMENTS, Math.min(MAX_ARC_SEGMENTS, numberOfSegments));
    }

    double step = side1length / numberOfSegments;
    List<Pair<Obstacle, Obstacle>> res = new ArrayList<>(numberOfSegments);

    // Positions are fetched with null so each sample is a new Position, still valid when it
    // becomes pos for the next pair.
    Position pos = beforePoint ? arc.getStart(null) : arc.getPositionAtOffset(arc.startArcLength, null);
    for (int i = 1; i < numberOfSegments; ++i)
    {
      Position next = arc.getPositionAtOffset(beginOffset + i * step, null);
      res.add(pairAt(pos, next, width));

      pos = next;
    }

    res.add(pairAt(pos, beforePoint ? arc.getPositionAtOffset(arc.startArcLength, null) : arc.getEnd(null), width));
    return res;
  }

  /**
   * Each end gets a width-long cross line centred on its position and turned a quarter turn back
   * from that position's rotation. The first points of the two cross lines form one rail, and the
   * second points form the other.
   */
  private Pair<Obstacle, Obstacle> pairAt(Position left, Position right, double width)
  {
    Point[] p1 = {new Point(-width * 0.5, 0), new Point(width * 0.5, 0)};
    GeometryUtils.rotatePoints(0, 0, p1, left.rotation - Math.PI / 2);
    translatePoints(p1, left.x, left.y);

    Point[] p2 = {new Point(-width * 0.5, 0), new Point(width * 0.5, 0)};
    GeometryUtils.rotatePoints(0, 0, p2, right.rotation - Math.PI / 2);
    translatePoints(p2, right.x, right.y);

    return new Pair<>(new Obstacle(p1[0], p2[0]), new Obstacle(p1[1], p2[1]));
  }

  private List<Obstacle> conveyorNodeObstacles(Collection<ConveyorNode<?>> nodes)
  {
    List<Obstacle> obstacles = new ArrayList<>();
    nodes.forEach(n -> obstacles.addAll(nodeObstacles(n)));
    return obstacles;
  }

  private List<Obstacle> nodeObstacles(ConveyorNode<?> node)
  {
    // Only the three listed node kinds with their obstacle flag set produce geometry; every other
    // node yields an empty list.
    if (node instanceof ConveyorTransferTable && ((ConveyorTransferTable)node).isObstacle())
    {
      return transferTableObstacles((ConveyorTransferTable<?>)node);
    }
    else if (node instanceof ConveyorTurnStation && ((ConveyorTurnStation)node).isObstacle())
    {
      return turnStationObstacles((ConveyorTurnStation<?>)node);
    }
    else if (node instanceof ConveyorTurntable && ((ConveyorTurntable)node).isObstacle())
    {
      return turntableObstacles((ConveyorTurntable<?>)node);
    }

    return Collections.emptyList();
  }

  private List<Obstacle> transferTableObstacles(ConveyorTransferTable<?> table)
  {
    // A circle centred on the node, reaching its farthest connected path end.
    return circleObstacles(table.getXYZ(null), maxConnectionDistance(table));
  }

  private List<Obstacle> turnStationObstacles(ConveyorTurnStation<?> station)
  {
    return circleObstacles(station.getXYZ(null), maxConnectionDistance(station));
  }

  private List<Obstacle> turntableObstacles(ConveyorTurntable<?> table)
  {
    return circleObstacles(table.getXYZ(null), maxConnectionDistance(table));
  }

  private List<Obstacle> craneObstacles(Collection<Crane<?>> cranes)
  {
    List<Obstacle> obstacles = new ArrayList<>();
    cranes.stream().forEach(c -> obstacles.addAll(craneObstacle(c)));
    return obstacles;
  }

  private List<Obstacle> craneObstacle(Crane<?> crane)
  {
    // Only jib and overhead cranes with the obstacle flag set produce geometry; any other crane
    // contributes nothing.
    if (crane instanceof JibCrane && ((JibCrane)crane).isObstacle())
    {
      return jibCraneObstacles((JibCrane<?>) crane);
    }
    else if (crane instanceof OverheadCrane && ((OverheadCrane)crane).isObstacle())
    {
      return overheadCraneObstacles((OverheadCrane<?>)crane);
    }

    return Collections.emptyList();
  }

  private List<Obstacle> jibCraneObstacles(JibCrane<?> crane)
  {
    // A fixed 10-by-10 square centred on the crane's x and y, with no rotation applied.
    double width = 5;
    Point[] poly = {
      new Point(-width, -width),
      new Point(width, -width),
      new Point(width, width),
      new Point(-width, width),
      new Point(-width, -width)
    };

    translatePoints(poly, crane.getX(), crane.getY());

    return polylineObstacles(crane, poly);
  }

  private List<Obstacle> overheadCraneObstacles(OverheadCrane<?> crane)
  {
    // Two thin rectangles along the runway. The first runs from the crane origin for runwayLength
    // and is 2 * bridgeWidth thick, with 0.2 m converted to pixels on each side. The second is a
    // copy shifted sideways by craneWidth in the crane's rotated frame.
    Agent space = crane.getSpace();
    double bridgeWidth = space.toPixels(0.2, LengthUnits.METER);
    double runwayLength = crane.getRunwayLength();
    Point[] runway = {
      new Point(0, -bridgeWidth),
      new Point(runwayLength, -bridgeWidth),
      new Point(runwayLength, bridgeWidth),
      new Point(0, bridgeWidth),
      new Point(0, -bridgeWidth)
    };

    GeometryUtils.rotatePoints(0, 0, runway, crane.getRotation());
    translatePoints(runway, crane.getX(), crane.getY());

    List<Obstacle> res = polylineObstacles(crane, runway);

    // Copied so that moving the second rectangle leaves the points used by the first rectangle's
    // obstacles where they are.
    Point[] bridge = copyPoints(runway);
    Point bridgeOffset = new Point(0, crane.getCraneWidth());
    GeometryUtils.rotatePoint(0, 0, bridgeOffset, crane.getRotation());
    translatePoints(bridge, bridgeOffset.x, bridgeOffset.y);

    res.addAll(polylineObstacles(crane, bridge));
    return res;
  }

  private List<Obstacle> robotObstacles(Collection<Robot<?>> robots)
  {
    List<Obstacle> obstacles = new ArrayList<>();
    robots.stream().
      filter(r -> r.isObstacle()).
      forEach(r -> obstacles.addAll(robotObstacle(r)));
    return obstacles;
  }

  private List<Obstacle> robotObstacle(Robot<?> robot)
  {
    // The same fixed 10-by-10 unrotated square as a jib crane, centred on the robot position.
    double width = 5;
    Point[] poly = {
      new Point(-width, -width),
      new Point(width, -width),
      new Point(width, width),
      new Point(-width, width),
      new Point(-width, -width)
    };

    translatePoints(poly, robot.getX(), robot.getY());

    return polylineObstacles(robot, poly);
  }

  private static Point[] copyPoints(Point[] arr)
  {
    Point[] copy = new Point[arr.length];
    for (int i = 0; i < copy.length; ++i)
    {
      copy[i] = arr[i].clone();
    }
    return copy;
  }

  private List<Obstacle> palletRackObstacles(Collection<PalletRack> palletRacks)
  {
    List<Obstacle> obstacles = new ArrayList<>();
    palletRacks.stream().
      filter(PalletRack::isObstacle).
      forEach(r -> obstacles.addAll(palletRackObstacle(r)));
    return obstacles;
  }

  private List<Obstacle> palletRackObstacle(PalletRack rack)
  {
    // The outline starts at the rack's own corner, spans length by depth and is rotated about that
    // corner.
    Point[] rack1 = {
      new Point(0, 0),
      new Point(rack.getLength(), 0),
      new Point(rack.getLength(), rack.getDepth()),
      new Point(0, rack.getDepth()),
      new Point(0, 0)
    };

    GeometryUtils.rotatePoints(0, 0, rack1, rack.getRotation());
    translatePoints(rack1, rack.getX(), rack.getY());

    List<Obstacle> res = polylineObstacles(rack, rack1);

    if (rack.getType() == PalletRackType.PALLET_RACK_TWO_PALLET_RACKS)
    {
      // The second rack sits behind an aisle: with depth 100 and aisleDepth 300 it spans y from
      // 400 to 400 + depthRight in the local frame, before the same rotation and translation.
      double dy = rack.getDepth() + rack.getAisleDepth();
      Point[] rack2 = {
        new Point(0, dy),
        new Point(rack.getLength(), dy),
        new Point(rack.getLength(), dy + rack.getDepthRight()),
        new Point(0, dy + rack.getDepthRight()),
        new Point(0, dy)
      };

      GeometryUtils.rotatePoints(0, 0, rack2, rack.getRotation());
      translatePoints(rack2, rack.getX(), rack.getY());
      res.addAll(polylineObstacles(rack, rack2));
    }

    return res;
  }

  /**
   * Connects consecutive points, so n points yield n - 1 obstacles, each tagged with markup m; a
   * closed outline must repeat its first point. At least one point is required because poly[0] is
   * read.
   */
  private List<Obstacle> polylineObstacles(AbstractMarkup m, Point... poly)
  {
    List<Obstacle> res = new ArrayList<>();

    Point prev = poly[0];
    for (int i = 1; i < poly.length; ++i)
    {
      Point current = poly[i];
      res.add(new Obstacle(prev, current, m));
      prev = current;
    }
    return res;
  }

  private List<Obstacle> liftObstacles(Collection<Lift<?>> lifts)
  {
    List<Obstacle> obstacles = new ArrayList<>();
    lifts.stream().filter(Lift::isObstacle).forEach(l -> obstacles.addAll(liftObstacle(l)));
    return obstacles;
  }

  private List<Obstacle> liftObstacle(Lift<?> lift)
  {
    Agent space = lift.getSpace();
    // Width and depth are converted from meters and halved, so the rectangle is centred on the
    // lift position and rotated about that centre.
    double width = space.toPixels(lift.getWidth(LengthUnits.METER), LengthUnits.METER) * .5;
    double depth = space.toPixels(lift.getDepth(LengthUnits.METER), LengthUnits.METER) * .5;

    Point[] liftRect = {
      new Point(-width, -depth),
      new Point(width, -depth),
      new Point(width, depth),
      new Point(-width, depth),
      new Point(-width, -depth)
    };

    GeometryUtils.rotatePoints(0, 0, liftRect, lift.getRotation());
    translatePoints(liftRect, lift.getX(), lift.getY());

    return polylineObstacles(lift, liftRect);
  }

  private List<Obstacle> elevatorObstacles(Collection<Elevator<?>> elevators)
  {
    List<Obstacle> obstacles = new ArrayList<>();
    // No obstacle-flag filter is applied here; every added elevator is converted.
    elevators.stream().forEach(e -> obstacles.addAll(elevatorObstacle(e)));
    return obstacles;
  }

  private List<Obstacle> elevatorObstacle(Elevator<?> elevator)
  {
    if (!elevator.isShaftsInitialized_xjal())
    {
      // The formatted error is thrown instead of building geometry, which aborts the whole
      // toObstacles call.
      throw elevator.formatError(ErrorMessages.ELEVATOR_SHAFTS_NOT_INITIALIZED, elevator.getName());
    }

    Agent space = elevator.getSpace();

    double width = space.toPixels(elevator.getWidth(LengthUnits.METER), LengthUnits.METER) * .5;
    double depth = space.toPixels(elevator.getDepth(LengthUnits.METER), LengthUnits.METER) * .5;

    Point[] elevatorRect = {
      new Point(-width, -depth),
      new Point(width, -depth),
      new Point(width, depth),
      new Point(-width, depth),
      new Point(-width, -depth)
    };

    GeometryUtils.rotatePoints(0, 0, elevatorRect, elevator.getRotation());
    translatePoints(elevatorRect, elevator.getX(), elevator.getY());

    List<Obstacle> res = polylineObstacles(elevator, elevatorRect);
    return res;
  }

  private List<Obstacle> storageObstacles(Collection<Storage> storages)
  {
    List<Obstacle> obstacles = new ArrayList<>();
    storages.stream().
      filter(Storage::isObstacle).
      forEach(s -> obstacles.addAll(storageObstacle(s)));
    return obstacles;
  }

  private List<Obstacle> storageObstacle(Storage s)
  {
    // Lays racks out along x from the storage origin, with an aisle after each one and each
    // rectangle narrowSide tall. Stand-alone placement never merges racks. Otherwise a rack is
    // merged with the next one into a rectangle twice as wide, unless it is the last rack, or it
    // is the first while isSingleUnitFirst is set. Four racks without single-first give two double
    // rectangles; with single-first they give single, double, single.
    RackPlacement placement = s.getRackPlacement();

    double columnWidth = s.getSlotDepth();
    double aisleWidth = s.getAisleWidth();
    double narrowSide = s.getUnitLength();

    double storageX = s.getX();
    double storageY = s.getY();

    int numberOfRacks = s.getNumberOfRacks();
    // Room for five points per rectangle, with the rectangle count taken as one more than the
    // number of aisles.
    Point[] rect = new Point[POINTS_PER_RECT * (1 + s.getNumberOfAisles())];

    int i = 0;
    double dx = columnWidth;
    for (int number = 0; number < numberOfRacks; ++number)
    {
      dx = columnWidth;

      if (placement != RackPlacement.RACK_PLACEMENT_STAND_ALONE
        && (number > 0 || !s.isSingleUnitFirst()) && number < numberOfRacks - 1)
      {
        ++number; // back-to-back units with no aisle between them form one rectangle
        dx += columnWidth;
      }

      rect[i++] = new Point(storageX, storageY);
      rect[i++] = new Point(storageX + dx, storageY);
      rect[i++] = new Point(storageX + dx, storageY + narrowSide);
      rect[i++] = new Point(storageX, storageY + narrowSide);
      rect[i++] = new Point(storageX, storageY);

      // The next rectangle starts after this one's width plus one aisle.
      storageX += dx + aisleWidth;
    }

    // All corners are rotated together about the storage origin, so the whole layout turns as one.
    GeometryUtils.rotatePoints(s.getX(), s.getY(), rect, s.getRotation());

    List<Obstacle> res = new ArrayList<>();
    // Reads the rectangles back from the last filled slot to the first, five points at a time; i
    // reaches exactly zero because it advanced by five per rectangle.
    while (i > 0)
    {
      i -= POINTS_PER_RECT;
      Point[] r = new Point[POINTS_PER_RECT];
      System.arraycopy(rect, i, r, 0, POINTS_PER_RECT);
      List<Obstacle> obstacles = polylineObstacles(s, r);
      res.addAll(obstacles);
    }

    return res;
  }

  private List<Obstacle> circleObstacles(Point center, double radius)
  {
    // Same sampling as circularWallObstacles with equal radii. A zero radius, from a node with no
    // matching connections, still gives eight zero-length chords at the centre because
    // segmentCount raises 0 to 8.
    int segments = segmentCount(approximateCircleLength(center, radius));
    Point first = new Point(center.x + radius, center.y);
    Point prev = first;

    List<Obstacle> res = new ArrayList<>(segments);
    Point[] poly = new Point[segments];
    poly[0] = first;

    for (int i = 1; i <= segments - 1; ++i)
    {
      double angle = i * (2 * Math.PI) / segments;
      double x = center.x + radius * Math.cos(angle);
      double y = center.y + radius * Math.sin(angle);
      Point point = new Point(x, y);
      poly[i] = point;

      res.add(new Obstacle(prev, point));
      prev = point;
    }

    res.add(new Obstacle(prev, first));

    return res;
  }

  private double approximateCircleLength(Point center, double radius)
  {
    // Equals 2 * pi * radius by construction of the exponent; center does not enter the result.
    return 4 * Math.pow(Math.pow(radius, SUPERELLIPSE_EXPONENT) + Math.pow(radius, SUPERELLIPSE_EXPONENT), SUPERELLIPSE_INVERSE_EXPONENT);
  }

  private double maxConnectionDistance(ConveyorNode<?> node)
  {
    // Takes the largest distance from the node to the start point of each path it is the source of
    // and to the end point of each path it is the target of. Connections naming the node as
    // neither are skipped, and no qualifying connection leaves 0.
    Point nodeLocation = node.getXYZ(null);

    double maxDistance = 0;
    for (ConveyorPath<?> p : node.getConnections())
    {
      Point end = null;
      if (p.getSource() == node)
      {
        end = p.getStartPoint();
      }
      else if (p.getTarget() == node)
      {
        end = p.getEndPoint();
      }
      else
      {
        continue;
      }

      double distance = nodeLocation.distance(end);
      if (maxDistance < distance)
      {
        maxDistance = distance;
      }
    }

    return maxDistance;
  }
}
