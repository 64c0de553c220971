package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.UtilitiesMath;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Paint;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Flexible markup representing a route along which a <i>fluid</i> resource flows, or potentially flows. 
 * <p>
 * Pipe markup is a sequence of line segments.
 * </p>
 */
public class Pipe extends AbstractFluidMarkup<PipeDataSource> implements HasCenterPoint {

  /**
   * Semi-transparent white, with an alpha of 0x40 (64 of 255).
   */
  private static final Color defaultColor = new Color(0x40FFFFFF, true);
  private static final long serialVersionUID = 1L;

  /**
   * Ties the curve to this pipe's lifecycle: any edit to the curve requires the pipe not yet
   * initialized, queries require it initialized, and errors are raised in the pipe's name.
   */
  private final CircularCurve curve = new CircularCurve() {
    private static final long serialVersionUID = 5783980319575335873L;

    @Override
    void ensureInitialized() {
      Pipe.this.ensureInitialized();
    }

    @Override
    void ensureNotInitialized() {
      Pipe.this.ensureNotInitialized();
    }

    @Override
    RuntimeException error2(String message) {
      return Pipe.this.error(message);
    }

    @Override
    RuntimeException formatError(String message, Object... args) {
      return Pipe.this.formatError(message, args);
    }
  };

  // Pipe specific
  private double diameter;
  private Color color2 = defaultColor;

  // Dynamic pipe rendering
  private int batchesHash = 0;
  private double phase = 0;
  /**
   * A negative value means "not computed yet". It is filled on the first computePhase and then
   * kept, which holds because the geometry cannot change after initialization.
   */
  private double cachedLength = -1;

  /**
   * Default constructor.
   */
  public Pipe() {
    this.color = UtilitiesColor.markupDefaultPipe;
  }

  /**
   * For internal use only.
   * 
   * @param owner owner agent
   * @param mode draw mode
   * @param visible flag specifying whether the markup is visible
   * @param diameter pipe diameter
   * @param color color of markup
   * @param segments pipe segments
   */
  @Deprecated
  public Pipe(Agent owner, ShapeDrawMode mode, boolean visible, double diameter, Paint color, MarkupSegment... segments) {
    super(owner, mode, visible, color);
    // Diameter is set before any segment is added.
    this.setDiameter(diameter);
    for (MarkupSegment segment : segments) {
      // Each segment must pass notifyChanged, so this works only before initialization.
      curve.addSegment(segment);
    }
  }

  /**
   * Adds a straight line segment to an existing curve.
   *
   * @param line a segment to add
   */
  public void addSegment(MarkupSegmentLine line) {
    curve.addSegment(line);
  }

  /**
   * Returns segment count.
   *
   * @return segment count
   */
  public int getSegmentCount() {
    return curve.getSegmentCount();
  }

  /**
   * Returns index-th segment of the curve.
   *
   * @param index the index
   * @return the curve segment at the specified position
   */
  public MarkupSegment getSegment(int index) {
    return curve.getSegment(index);
  }

  /**
   * Iterates segments of the Pipe.
   *
   * @return an iterator over the Pipe segments
   */
  public Iterator<MarkupSegment> iterator() {
    return curve.iterator();
  }

  /**
   * Returns the curve start point as stores by definition.
   *
   * @return the start point as it was provided on edition
   */
  public Point getStartPoint(Point out) {
    return curve.getStartPoint(out);
  }

  public Point getStartPoint() {
    return getStartPoint(null);
  }

  /**
   * Returns the curve end point as stores by definition.
   *
   * @return the end point as it was provided on edition
   */
  public Point getEndPoint(Point out) {
    return curve.getEndPoint(out);
  }

  public Point getEndPoint() {
    return getEndPoint(null);
  }

  public Position getStartPosition(Position out) {
    return curve.getStartPosition2(out);
  }

  public Position getStartPosition() {
    return getStartPosition(null);
  }

  public Position getEndPosition(Position out) {
    return curve.getEndPosition2(out);
  }

  public Position getEndPosition() {
    return getEndPosition(null);
  }

  /**
   * Returns length of the pipe measured along its central line in pixels.
   *
   * @return pipe length in pixels
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
  public final double length() {
    return curve.length();
  }

  /**
   * Returns length of the pipe measured along its central line in the specified units.
   *
   * @return pipe length in specified units
   */
  public final double length(LengthUnits units) {
    ensureInitialized();
    // getSpace needs an initialized markup, so the check comes first.
    return getSpace().toLengthUnits(length(), units);
  }

  /**
   * Returns positional point at the specified distance from the start of
   * markup.
   *
   * @param distance distance from start of markup, pixels
   * @param out position
   * @return position at the specified distance from the start of markup
   */
  public final Point getPointAtOffset(double distance, Point out) {
    return curve.getPointAtOffset(distance, out);
  }

  /**
   * Returns positional point at the specified distance from the start of
   * markup.
   *
   * @param distance distance from start of markup
   * @param units distance units to use
   * @param out position
   * @return position at the specified distance from the start of markup
   */
  public final Point getPointAtOffset(double distance, LengthUnits units, Point out) {
    // Reads the space field directly, with no ensureInitialized check, unlike length(units).
    return getPointAtOffset(owner.toPixels(distance, units), out);
  }

  /**
   * Returns positional point at the specified distance from the start of
   * markup.
   *
   * @param distance distance from start of markup, pixels
   * @param out position to store the result
   * @return position at the specified distance from the start of markup
   */
  public final Position getPositionAtOffset(double distance, Position out) {
    return curve.getPositionAtOffset(distance, out);
  }

  /**
   * Returns positional point at the specified distance from the start of
   * markup.
   *
   * @param distance distance from start of markup
   * @param units distance units to use
   * @param out position to store the result
   * @return position at the specified distance from the start of markup
   */
  public final Position getPositionAtOffset(double distance, LengthUnits units, Position out) {
    return getPositionAtOffset(owner.toPixels(distance, units), out);
  }

  /**
   * Returns pipe diameter in pixels.
   *
   * @return pipe diameter in pixels
   */
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
  public double getDiameter() {
    return diameter;
  }

  /**
   * Sets pipe diameter.
   *
   * @param diameter new pipe diameter in pixels
   */
  public void setDiameter(double diameter) {
    this.diameter = diameter;
  }

  @Override
  void doInitialize() {
    super.doInitialize();
    curve.initialize();
  }

  @Override
  public boolean contains(double x, double y)
  {
    // 1e-8 is a squared tolerance, about 1e-4 pixel from the curve.
    return containsSq(x, y, 1e-8);
  }

  /**
   * Indicates whether some point is "inside" the circular curve segments with the tolerance
   * equal to the specified value.
   *
   * @param x x coordinate of the point
   * @param y y coordinate of the point
   * @param distance distance from the point to the circular curve
   * @return true if this circular curve contains the specified point
   */
  public boolean contains(double x, double y, double distance) {
    // The tolerance is squared to match containsSq; a distance of 3 becomes 9.
    return containsSq(x, y, UtilitiesMath.sqr(distance));
  }

  /**
   * Indicates whether some point is "inside" the circular curve segments with the tolerance
   * equal to the specified value.
   *
   * @param x x coordinate of the point
   * @param y y coordinate of the point
   * @param distanceSq square of the distance from point to the circular curve segments
   * @return true if this circular curve contains the specified point
   */
  public boolean containsSq(double x, double y, double distanceSq) {
    return curve.containsSq(x, y, distanceSq);
  }

  /**
   * Starts drawing the pipe from the provided position.
   *
   * @param x x coordinate of the start point in pixels
   * @param y y coordinate of the start point in pixels
   * @param diameter Pipe diameter in pixels
   */
  public void startDrawing(double x, double y, double diameter) {
    curve.startDrawing(x, y, diameter);
  }

  @Override
  protected String getSvgElementName() {
    return "MarkupPipe";
  }

  @Override
  protected void collectAttributes(List<String> names, List<String> values) {
    super.collectAttributes(names, values);
    if (hasFlag(PresentationUtils.WIDTH)) {
      PresentationUtils.addAttribute(names, values, "width", getDiameter());
    }
    if (hasFlag(PresentationUtils.COLOR)) {
      Paint c = color;
      if (c instanceof Color) {
        // Only a plain Color is brightened for the inner color; any other Paint is passed
        // unchanged.
        c = ((Color) c).brighter();
      }

      PresentationUtils.addAttribute(names, values, "inner-color", c);
    }
    if (hasFlag(PresentationUtils.GEOMETRY)) {
      PresentationUtils.addAttribute(names, values, "d", curve.buildSvgPath());
      PresentationUtils.addAttribute(names, values, "3d-d", curve.buildSegmentString());
      PresentationUtils.addAttribute(names, values, "3d-z", getOutsideLevelZ());
    }
    if (hasFlag(PresentationUtils.BATCHES) && dataSource != null) {
      final int k = dataSource.numberOfBatches();
      PresentationUtils.addAttribute(names, values, "newbatches", k);

      double startPercent = 0;
      final double capacity = dataSource.getCapacity();

      // Batches are written from the last index to the first, each starting where the previous one
      // ended, as a share of capacity. With capacity 10 and sizes [2, 3], batch 1 gives start 0
      // and fraction 0.3, then batch 0 gives start 0.3 and fraction 0.2.
      for (int i = k - 1; i >= 0; --i) {
        final double fraction = dataSource.getBatchSize(i) / capacity;
        final Color batchColor = dataSource.getBatchColor(i);

        final String batch = i + " " + SVGUtils.svgNumberFormat(startPercent) + " " + SVGUtils.svgNumberFormat(fraction) + " " + SVGUtils.svgColor(batchColor);
        PresentationUtils.addAttribute(names, values, "batch", batch);

        startPercent += fraction;
      }
    }

    if (hasFlag(PresentationUtils.PHASE)) {
      if (dataSource != null) {
        PresentationUtils.addAttribute(names, values, "phase", computePhase());
      }
    }
  }

  @MireMexInternalCodegenAPI
  @Override
  public void updateDynamicProperties() {
    // Check if markup needs update
    if (dataSource != null) {
      {
        // Recalculate batch hash
        final int k = dataSource.numberOfBatches();
        // The first k slots hold sizes and the next k hold colors, so a change in either changes
        // the hash. With zero batches the hash is 1, which differs from the initial 0.
        Object[] data = new Object[2 * k];
        for (int i = 0; i < k; ++i) {
          data[i] = dataSource.getBatchSize(i);
          data[i + k] = dataSource.getBatchColor(i);
        }
        final int newHash = Objects.hash(data);

        // Has changes, request new presentation content draw
        if (batchesHash != newHash) {
          batchesHash = newHash;
          setFlag(PresentationUtils.BATCHES);
        }
      }

      {
        // Recalculate marker shift
        final double newPhase = computePhase();

        // Exact comparison: any change in phase raises the PHASE flag.
        if (this.phase != newPhase) {
          this.phase = newPhase;
          setFlag(PresentationUtils.PHASE);
        }
      }
    }

    super.updateDynamicProperties();
  }

  private double computePhase() {
    if (cachedLength < 0) {
      cachedLength = computeLength();
    }

    final double tileLength = 12.0;
    final double speed = 3.0;
    // With a 12-pixel tile and speed 3, the argument is 4 / length; a 120-pixel pipe passes 1/30.
    final double displacement = dataSource.calculateMarkupShift(tileLength / cachedLength / speed);

    // Java % keeps the dividend's sign, so the phase lies in (-12, 12).
    return (displacement * cachedLength) % tileLength;
  }

  // Length of the pipe's central line with the corners between segments rounded
  private double computeLength() {
    // A single segment has no corners, so its total length is used. With no segments the loop is
    // skipped and 0 is returned.
    final int segmentCount = curve.segments.size();
    if (segmentCount == 1) {
      return curve.totalLength;
    }

    double res = 0;
    final double fr = getDiameter() * 2.0;
    for (int i = 1; i < segmentCount; ++i) {
      final MarkupSegment prev = curve.getSegment(i - 1);
      final MarkupSegment next = curve.getSegment(i);
      final double prevLength = prev.length();
      final double nextLength = next.length();
      // Here "radius" is the distance from the corner at which the rounding starts. It is capped
      // at twice the diameter and at half of each adjacent segment. For diameter 5 and segments of
      // 30 and 100: min(50, min(15, 10)) = 10.
      double radius = Math.min(nextLength / 2.0, Math.min(prevLength / 2.0, fr));

      // A zero-length neighbour or a zero diameter leaves a sharp corner, so the full previous
      // length is added.
      if (radius == 0) {
        res += prevLength;
      } else {
        Point startPoint = prev.getStart(null);
        Position o = prev.getEnd(null);
        Point endPoint = next.getEnd(null);

        // These are vectors from the corner to the far ends; their dot product divided by both
        // lengths gives the cosine of the corner angle.
        startPoint.translate(-o.x, -o.y, -o.z);
        endPoint.translate(-o.x, -o.y, -o.z);

        double angle = Math.acos(Math.max(-1.0, Math.min(1.0, (startPoint.x * endPoint.x + startPoint.y * endPoint.y + startPoint.z * endPoint.z) / prevLength / nextLength)));
        double turn = Math.PI - angle;

        // Cuts radius from each side of the corner and adds the arc between them, with arc radius
        // radius·tan(angle/2) spanning π − angle. For a right angle and radius 10, about 15.71
        // replaces the straight 20.
        res += prevLength - 2 * radius + (turn == 0 ? 2 * radius : radius * Math.tan(angle/2) * turn);
      }

      // The next segment's start trim is already subtracted above, so the last segment is added in
      // full only once.
      if (i == segmentCount - 1) {
        res += nextLength;
      }
      
    }

    return res;
  }

  @Override
  @MireMexInternalAPI
  public Position getCenter(Position o) {
    return getPositionAtOffset(length() / 2.0, o);
  }
}
