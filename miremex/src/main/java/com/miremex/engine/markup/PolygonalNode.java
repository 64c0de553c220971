package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.AreaUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.UtilitiesMath;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.descriptors.IAreaNodeDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Paint;
import java.util.List;
import java.util.Random;

/**
 * Area node represented by an arbitrary polygon. 
 */
public class PolygonalNode<T extends Agent> extends AreaNode<T> implements HasBoundingRectangle {

  private static final long serialVersionUID = -2294940773211731233L;

  /**
   * The node is passed in so that polygon validation errors are raised as errors of this node.
   */
  private final Polygon2D polygon = new Polygon2D(this);

  public PolygonalNode() {}

  public PolygonalNode(Agent agent) {
    super(agent);
  }
 
  /**
   * Creates a polygon node using given attributes.
   */
  @Deprecated
  public PolygonalNode(
    Agent owner,
    ShapeDrawMode drawMode,
    boolean showName,
    double x, double y, double z,
    double[] dx, double[] dy,
    Slope slope,
    Paint fillPaint, Paint borderPaint, double borderLineWidth, LineStyle borderLineStyle,
    PositionChoiceMode positionMode,
    PathEnd<Path> pathEnd[],
    Attractor... attractors) 
  {
    // Uses the defaults manuallySetPositions = false and positionJitter = 10.0.
    this(owner, drawMode, showName, x, y, z, dx, dy, slope, fillPaint, borderPaint, borderLineWidth,
         borderLineStyle, positionMode, false, 10.0, pathEnd, attractors); 
  }

  /**
   * Creates a polygon node using given attributes.
   */
  @Deprecated
  public PolygonalNode(
    Agent owner,
    ShapeDrawMode drawMode,
    boolean showName,
    double x, double y, double z,
    double dx[], double dy[],
    Paint fillPaint, Paint borderPaint, double borderLineWidth, LineStyle borderLineStyle,
    PositionChoiceMode positionChoiceMode,
    PathEnd<Path> pathEnd[],
    Attractor... attractors)
  {
    this(owner, drawMode, showName, x, y, z, dx, dy, null, fillPaint, borderPaint, borderLineWidth, borderLineStyle,
         positionChoiceMode, pathEnd, attractors);
  }

  /**
   * Creates a polygon node using given attributes. This constructor is not part of public API.
   */
  @MireMexInternalCodegenAPI
  public PolygonalNode(
      Agent owner,
      ShapeDrawMode drawMode,
      boolean showName,
      IAreaNodeDescriptor<T> libraryDescriptor,
      double x, double y, double z,
      double dx[], double dy[],
      Slope slope,
      Paint fillPaint, Paint borderPaint, double borderLineWidth, LineStyle borderLineStyle,
      PositionChoiceMode positionChoiceMode,
      PathEnd<Path> pathEnd[],
      Attractor... attractors)
  {
    super(owner, drawMode, showName, libraryDescriptor, x, y, z, slope, fillPaint, borderPaint, borderLineWidth,
        borderLineStyle, positionChoiceMode, pathEnd, attractors);
    // Only null, empty and unequal arrays are rejected here. The minimum of 3 vertices,
    // self-intersection and zero area are checked later, in doInitialize. The arrays are stored
    // without copying, so later writes to them change the polygon.
    if (dx == null || dy == null || dx.length == 0 || dx.length != dy.length) {
      throw formatError(ErrorMessages.INVALID_ARGUMENT, "dx/dy/dz", ErrorMessages.NULL_EMPTY_OR_DIFFERENT_LENGTH);
    }
    this.polygon.setPoints(dx, dy);
  }

  /**
   * Creates a polygon node using given attributes. This constructor is not part of public API.
   */
  @MireMexInternalCodegenAPI
  public PolygonalNode(
      Agent owner,
      ShapeDrawMode drawMode,
      boolean showName,
      IAreaNodeDescriptor<T> libraryDescriptor,
      double x, double y, double z,
      double dx[], double dy[],
      Paint fillPaint, Paint borderPaint, double borderLineWidth, LineStyle borderLineStyle,
      PositionChoiceMode positionChoiceMode,
      PathEnd<Path> pathEnd[],
      Attractor... attractors)
  {
    super(owner, drawMode, showName, libraryDescriptor, x, y, z, null, fillPaint, borderPaint, borderLineWidth,
        borderLineStyle, positionChoiceMode, pathEnd, attractors);
    if (dx == null || dy == null || dx.length == 0 || dx.length != dy.length) {
      throw formatError(ErrorMessages.INVALID_ARGUMENT, "dx/dy/dz", ErrorMessages.NULL_EMPTY_OR_DIFFERENT_LENGTH);
    }
    this.polygon.setPoints(dx, dy);
  }

 /**
  * Creates a polygon node using given attributes.
  */
  @Deprecated
  public PolygonalNode(
    Agent owner,
    ShapeDrawMode drawMode,
    boolean showName,
    double x, double y, double z,
    double dx[], double dy[], 
    Slope slope,
    Paint fillPaint, Paint borderPaint, double borderLineWidth, LineStyle borderLineStyle,
    PositionChoiceMode positionMode,
    boolean manuallySetPositions,
    double positionJitter,
    PathEnd<Path> pathEnd[],
    Attractor... attractors)
  {
    super(owner, drawMode, showName, x, y, z, slope, fillPaint, borderPaint, borderLineWidth,
        borderLineStyle, positionMode, manuallySetPositions, positionJitter, pathEnd, attractors);
    if (dx == null || dy == null || dx.length == 0 || dx.length != dy.length) {
      throw formatError(ErrorMessages.INVALID_ARGUMENT, "dx/dy/dz", ErrorMessages.NULL_EMPTY_OR_DIFFERENT_LENGTH);
    }
    this.polygon.setPoints(dx, dy);  
  }

  /**
   * Creates a polygon node using given attributes.
   */
  @Deprecated
  public PolygonalNode(
    Agent owner,
    ShapeDrawMode drawMode,
    boolean showName,
    double x, double y, double z,
    double[] dx, double[] dy,
    Paint fillPaint, Paint borderPaint, double borderLineWidth, LineStyle borderLineStyle,
    PositionChoiceMode positionMode, 
    boolean manuallySetPositions,
    double positionJitter,
    PathEnd<Path>[] pathEnd,
    Attractor... attractors)
  {
    this(owner, drawMode, showName, x, y, z, dx, dy, null, fillPaint, borderPaint, borderLineWidth,
         borderLineStyle, positionMode, manuallySetPositions, positionJitter, pathEnd, attractors); 
  }

  /**
   * Creates a polygon with the given points and point generation mode.
   */
  @Deprecated
  public PolygonalNode(
      Agent owner,
      ShapeDrawMode drawMode,
      boolean showName,
      double x, double y, double z,
      double[] dx, double[] dy,
      Slope slope,
      Paint fillPaint, Paint borderPaint, double borderLineWidth, LineStyle borderLineStyle,
      PositionChoiceMode positionMode, 
      Attractor... attractors)
  {
    this(owner, drawMode, showName, x, y, z, dx, dy, slope, fillPaint, borderPaint, borderLineWidth,
        borderLineStyle, positionMode, NO_ENDS, attractors);
  }

  /**
   * Creates a polygon with the given points and point generation mode.
   */
  @Deprecated
  public PolygonalNode(
      Agent owner,
      ShapeDrawMode drawMode,
      boolean showName,
      double x, double y, double z,
      double[] dx, double[] dy,
      Paint fillPaint, Paint borderPaint, double borderLineWidth, LineStyle borderLineStyle,
      PositionChoiceMode positionMode, 
      Attractor... attractors)
  {
    this(owner, drawMode, showName, x, y, z, dx, dy, null, fillPaint, borderPaint, borderLineWidth,
        borderLineStyle, positionMode, attractors);
  }

  /**
   * Vertices are offsets from the node's x, y. They can only be added before initialization,
   * because initialize unpacks the vertices and builds the path once.
   */
  public void addVertex(double dx, double dy) {
    ensureNotInitialized();
    polygon.addVertex(dx, dy);
  }

  /**
   * The superclass is initialized first, then the polygon is validated. The polygon throws if it
   * has fewer than 3 vertices, a self-intersecting outline or zero area.
   */
  @Override
  void doInitialize() {
    super.doInitialize();
    polygon.initialize();
  }

  @Override
  public Point randomPointInside(Random generator, Point point) {
    ensureInitialized();
    point = polygon.randomPointInside(generator, point);
    localToGlobal(point);
    return point;
  }
 
  /**
   * Converts point from "local" to "global" coordinates by adding node coordinates (origin is at node centre).
   * 
   * @param p point which is changed and result is stored into.
   */
  private void localToGlobal(Point p) {
    // slopeHeight receives the local coordinates, so it must run before the shift. Moving it after
    // the shift would pass global ones.
    p.z = this.slopeHeight(p.x, p.y);
    p.x += this.x;
    p.y += this.y;
  }

  /**
   * Finds the point of the polygon (inside it or on its outline) nearest to the given point.<br/>
   * If the given point is inside the polygon, it is returned itself.<br/>
   * 
   * @param dx x - coordinate of external point for which nearest point is searched.
   * @param dy y - coordinate of external point for which nearest point is searched.
   * @param point instance of point, where result is stored (in agent space coordinates).
   * @return squared distance to the found point. 
   */
  @Override
  public double getNearestPoint(double dx, double dy, Point point) {
    ensureInitialized();
    // convert to "local" coordinates, relative to node centre.
    dx -= this.x;
    dy -= this.y;
    double result = this.polygon.getNearestPoint(point, dx, dy);
    // convert back to "global" coordinates
    localToGlobal(point);
    return result;
  }

  /**
   * Adds the squared vertical offset from the base height to the planar squared distance.
   * Initialization is ensured by the 2D overload.
   */
  @Override
  public double getNearestPoint(double dx, double dy, double z, Point point) {
    double result = this.getNearestPoint(dx, dy, point) + UtilitiesMath.sqr(z - baseHeight());
    return result;
  }

  /**
   * maxPositions caps the arranged position cache. The two hash constants are used only by hash().
   */
  private final static int maxPositions = 1000;
  private final static int hashModulus = 46337;
  private final static int hashMultiplier = 46327;
  private Position[] positions = null;

  /**
   * Builds arranged positions in three passes: a centred grid, then a grid shifted by half a cell,
   * then random points for whatever is still missing. Each pass stops once the array is full.
   */
  private Position[] ensurePositions(int number) {
    double xmin, xmax, ymin, ymax, height, side, width, deltaX, deltaY;
    Position[] result;
    // A count of 0 or less, or above 1000, is replaced by 1000.
    if ((number <= 0) || (number > maxPositions)) number = maxPositions;
    // The cache is rebuilt whenever the requested number differs from the number it holds. Its entries
    // already include the node offset and slope height as they were at build time.
    if ((result = positions) == null || result.length != number) {
      result = new Position[number];
      for (int i=0; i < result.length; i++)
        result[i] = new Position();
      xmin = polygon.getXMin();
      xmax = polygon.getXMax();
      ymin = polygon.getYMin();
      ymax = polygon.getYMax();
      width = xmax-xmin;
      height = ymax-ymin;
      // The grid cells come out square, with side sqrt(area / number), so about number of them
      // fall inside the polygon. For a 10 x 5 rectangle and 8 positions: side = sqrt(8 * 1 / 2) =
      // 2 and deltaX = deltaY = 2.5, which gives 4 x 2 points.
      side = Math.sqrt(number*((width)*(height)/polygon.getArea())/(width/height));
      deltaX = width / ((width/height) * side);
      deltaY = height / side;
      int i = 0;
      // Starting half a cell in puts each point at a cell centre.
      for (double dy = ymin+0.5*deltaY; dy < ymax && i < result.length; dy += deltaY)
        for (double dx = xmin+0.5*deltaX; dx < xmax && i < result.length; dx += deltaX)
          if (polygon.contains(dx, dy)) result[i++].setLocation(dx, dy);
      if (i < result.length) // not filled yet: try a shifted grid, then fill remainder randomly
        for (double dy = ymin+deltaY; dy < ymax && i < result.length; dy += deltaY)
          for (double dx = xmin+deltaX; dx < xmax && i < result.length; dx += deltaX)
            if (polygon.contains(dx, dy)) result[i++].setLocation(dx, dy);
      // The remainder is drawn from the owner's default generator, so the result depends on that
      // generator's state.
      while (i < result.length)
        polygon.randomPointInside(owner.getDefaultRandomGenerator(), result[i++]);
      for (Position rp : result) {
        localToGlobal(rp);
        rp.verticalRotation = Double.NaN;
        rp.rotation = Double.NaN;
      }
      positions = result;
    }
    return result;
  }

  /**
   * Uses long arithmetic so that index * 46337 cannot overflow int. For a positive pmax the result
   * lies in 0 .. pmax - 1.
   */
  static int hash(int index, int count, int pmax) {
    return (int)((long)index*hashModulus/count*hashMultiplier%hashModulus*pmax/hashModulus);
  }

  /**
   * Returns nth position for a given number of objects in the node.
   */
  @Override
  public Position getPosition(int index, int count, Position result) {
    // A negative index is treated as 0. An index past the cached positions wraps modulo their
    // count, so with more than 1000 objects positions repeat. The result is copied into result,
    // not shared.
    if (index < 0)
      index = 0;
    switch (positionChoiceMode) {
      case POSITION_CHOICE_ARRANGED:
        if (count < 1) count = 1;
        Position[] positions = ensurePositions(count);
        result = positions[index % positions.length].clone(result);
        break;
      default:
        result = super.getPosition(index, count, result);
        break;
    }
    return result;
  }

  /**
   * Local polygon bounds plus the node offset. These are meaningful only after initialization.
   */
  public double getXMin() {
    return x + polygon.getXMin();
  } 

  public double getXMax() {
    return x + polygon.getXMax();
  } 

  public double getYMin() {
    return y + polygon.getYMin();
  } 

  public double getYMax() {
    return y + polygon.getYMax();
  }

  public int getNPoints() {
    return polygon.getNPoints();
  }

  public double getPointDx(int i) {
    return polygon.getPointDx(i);
  }

  public double getPointDy(int i) {
    return polygon.getPointDy(i);
  }

  @Override
  public boolean contains(double dx, double dy) {
    ensureInitialized();
    dx -= this.x;
    dy -= this.y;
    return polygon.contains(dx, dy);
  }

  @Override
  @MireMexInternalAPI
  public BoundingRectangle getBoundingRectangle() {
    return new BoundingRectangle(getXMin(), getYMin(), getXMax(), getYMax());
  }

  /**
   * Area grows with the square of length, so the polygon area is scaled by the square of the
   * length factor. The result is treated as square meters and converted to units.
   */
  @Override
  @MireMexInternalAPI
  public double area(AreaUnits units) {
    final double baseArea = polygon.getArea();
    final double areaUnit = getSpace().toLengthUnits(1.0, AgentConstants.METER);
    return AreaUnits.SQ_METER.convertTo(baseArea * areaUnit * areaUnit, units);
  }
  
  @Override
  protected String getSvgElementName() {
    return "MarkupPolygonalNode"; // $NON-NLS-1$
  }

  @Override
  protected void collectAttributes(List<String> attributeNames, List<String> attributeValues) {
    super.collectAttributes(attributeNames, attributeValues);
    if( hasFlag(PresentationUtils.FLAG_POSITION) ) {
      PresentationUtils.addPosition(attributeNames, attributeValues, getX(), getY());
    }
    // Points are written as local offsets in "x,y " pairs, each followed by a space, including the
    // last.
    if( hasFlag(PresentationUtils.FLAG_GEOMETRY) ) {
      StringBuilder sb = new StringBuilder(""); // $NON-NLS-1$
      for( int i = 0; i < polygon.getNPoints(); i++ ) {
        sb.append( SVGUtils.svgNumberFormat(polygon.getPointDx(i)) + "," + SVGUtils.svgNumberFormat(polygon.getPointDy(i)) ).append(" "); // $NON-NLS-1$
      }
      PresentationUtils.addAttribute(attributeNames, attributeValues, "points", sb.toString() ); // $NON-NLS-1$
    }
  }

}
