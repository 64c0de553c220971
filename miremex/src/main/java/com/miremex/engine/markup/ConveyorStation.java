/*
 * Builds the outline of a conveyor section for 3D export: a closed polygon covering the stretch of
 * belt that ends at the part's offset and reaches back by the station length. The length is kept
 * in meters and converted to pixels only when the outline is built. The outline is built lazily
 * the first time attributes are collected with the 3D flag set, then reused. Point queries return
 * fixed values, so the station never reports a nearest point, a random point or a hit.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A linear station occupying a section of a conveyor.
 */
public abstract class ConveyorStation<T extends Agent> extends ConveyorPathPart<T> {

  /** serialVersionUID */
  private static final long serialVersionUID = 9029088080410190179L;

  /**
   * Held in meters: setLength converts into meters and validateParameters reads it as meters,
   * while the constructors store the value as passed.
   */
  private double length;
  /** Empty here, used to hold area polyline. */
  private List<MarkupSegment> segments;

  public ConveyorStation(ConveyorPath<? extends T> conveyor) {
    super(conveyor);
  }

  public ConveyorStation(ConveyorPath<? extends T> conveyor, final double offset,
    final double length) {
    this(conveyor, ShapeDrawMode.SHAPE_DRAW_2D3D, true, offset, length);
  }

  public ConveyorStation(ConveyorPath<? extends T> conveyor, ShapeDrawMode drawMode,
    boolean visible, final double offset, final double length) {
    super(conveyor, drawMode, visible, offset);
    this.length = length;
  }

  @Override
  public void setNetwork(ConveyorNetwork network) {
    this.network = network;
  }

  /**
   * Sets the station length.
   *
   * @param length station length in the given units
   */
  public void setLength(double length, LengthUnits unit) {
    // The length can change only before initialization, since the built outline depends on it.
    ensureNotInitialized();
    this.length = unit.convertTo(length, LengthUnits.METER);
  }

  public double getLength(LengthUnits unit) {
    return LengthUnits.METER.convertTo(this.length, unit);
  }

  /**
   * The station has no hit area of its own: the distance is always 0, the random point null, and
   * contains always false.
   */
  @Override
  public double getNearestPoint(Point pt, Point contains) {
    return 0;
  }

  @Override
  public Point randomPointInside(Random rng, Point laidPoint) {
    return null;
  }

  @Override
  public boolean contains(double x, double y) {
    return false;
  }

  @Override
  protected String getSvgElementName() {
    return "MarkupConveyorStation";
  }

  @Override
  protected void collectAttributes(List<String> attrNameBuffer, List<String> attrValueBuffer) {
    super.collectAttributes(attrNameBuffer, attrValueBuffer);
    
    if (hasFlag(PresentationUtils.FLAG_3D)) {
      // Built once on first 3D export, then reused by every later call.
      if (segments == null) {
        validateParameters();
      }
      PresentationUtils.addAttribute(attrNameBuffer, attrValueBuffer, "d", MarkupGeometry.buildPathString(segments));
      PresentationUtils.addAttribute(attrNameBuffer, attrValueBuffer, "3d-d", MarkupGeometry.buildPathString3D(segments));
      PresentationUtils.addAttribute(attrNameBuffer, attrValueBuffer, "3d-area", MarkupGeometry.buildPathString3D(segments));
      PresentationUtils.addAttribute(attrNameBuffer, attrValueBuffer, "3d-z", conveyor.getBaseZ());
    }
  }

  private void validateParameters() {
    double lineWidth = conveyor.getLineWidth();

    // The station ends at the offset and extends backwards; if toPixels gives 20 for the length
    // and the offset is 100, the section spans 80 to 100.
    double stationLength = owner.toPixels(length, LengthUnits.METER);
    double toOffset = getOffset();
    double fromOffset = toOffset - stationLength;

    // Copied into a new list so the offset and trim helpers work on a list separate from the
    // conveyor's own.
    List<MarkupSegment> tempSegments = new ArrayList<>();
    for (int i = 0; i < conveyor.getSegmentCount(); i++) {
      tempSegments.add(conveyor.getSegment(i));
    }

    // Each boundary lies 0.8 line widths from the centreline, so the outline is 1.6 line widths
    // across, wider than the belt.
    List<MarkupSegment> f = MarkupGeometry.offsetSegments(tempSegments, lineWidth * 0.8);
    List<MarkupSegment> r = MarkupGeometry.offsetSegments(tempSegments, lineWidth * -0.8);
    CircularCurveImpl segs = new CircularCurveImpl(tempSegments);

    // On a bend the parallel boundaries differ in length from the centreline, so each end is
    // projected onto each boundary instead of reusing the centreline offset.
    double fromOffsetInFront = projectOffset(fromOffset, segs, f);
    double toOffsetInFront = projectOffset(toOffset, segs, f);
    double fromOffsetInBack = projectOffset(fromOffset, segs, r);
    double toOffsetInBack = projectOffset(toOffset, segs, r);

    f = MarkupGeometry.trimSegments(f, fromOffsetInFront, toOffsetInFront);
    r = MarkupGeometry.trimSegments(r, fromOffsetInBack, toOffsetInBack);

    // Entry joins the back start to the front start and exit joins the front end to the back end;
    // with the back boundary reversed, the loop runs front, exit, back, entry and closes.
    MarkupSegmentLine entry =  MarkupGeometry.connectLine(r.get(0).getStart(null), f.get(0).getStart(null));
    MarkupSegmentLine exit = MarkupGeometry.connectLine(f.get(f.size()-1).getEnd(null), r.get(r.size()-1).getEnd(null));

    List<MarkupSegment> rr = MarkupGeometry.reverseSegments(r);

    segments = new ArrayList<>();
    segments.addAll(f);
    MarkupGeometry.appendLine(segments, exit);
    segments.addAll(rr);
    MarkupGeometry.appendLine(segments, entry);
  }

  /**
   * Maps a centreline offset to a curve offset, takes the point there, and returns that point's
   * offset along the given boundary.
   */
  private double projectOffset(double toOffset, CircularCurveImpl segs, List<MarkupSegment> f) {
    double offsetInSegment = MarkupGeometry.toCurveOffset(segs, toOffset);
    Point toPoint3In = segs.getPointAtOffset(offsetInSegment, null);
    return MarkupGeometry.offsetAtPoint(f, toPoint3In);
  }

}
