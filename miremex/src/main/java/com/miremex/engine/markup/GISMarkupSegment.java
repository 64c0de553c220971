package com.miremex.engine.markup;

import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;
import com.miremex.engine.elements.GISMarkupSegmentDescriptor;
import com.miremex.engine.elements.GISMarkupSegmentLineDescriptor;

/**
 * Base class for markup segment on GIS space plane.
 */
public abstract class GISMarkupSegment extends AbstractMarkupSegment {
  private static final long serialVersionUID = -6867202907922458019L;
  /**
   * Start latitude.
   */
  double startLat;

  /**
   * Start longitude.
   */
  double startLon;

  /**
   * End latitude.
   */
  double endLat;

  /**
   * End longitude.
   */
  double endLon;

  /** Whether directed segment (oriented) */
  boolean oriented;

  /**
   * Constructor which creates a new empty instance of {@code GISMarkupSegment}.
   */
  GISMarkupSegment() {}

  /**
   * Constructor which creates a new instance of {@code GISMarkupSegment} between the specified
   * points.
   *
   * @param sLat
   *         segment start latitude
   * @param sLon
   *         segment start longitude
   * @param eLat
   *         segment end latitude
   * @param eLon
   *         segment end longitude
   */
  GISMarkupSegment(double sLat, double sLon, double eLat, double eLon) {
    startLat = sLat;
    startLon = sLon;
    endLat = eLat;
    endLon = eLon;
  }

  /**
   * Constructor which creates a new instance of {@code GISMarkupSegment} between the specified
   * points.
   *
   * @param sLat
   *         segment start latitude
   * @param sLon
   *         segment start longitude
   * @param eLat
   *         segment end latitude
   * @param eLon
   *         segment end longitude
   * @param oriented
   *         whether the segment is oriented (unidirectional)
   */
  GISMarkupSegment(double sLat, double sLon, double eLat, double eLon, boolean oriented) {
    startLat = sLat;
    startLon = sLon;
    endLat = eLat;
    endLon = eLon;
    this.oriented = oriented;
  }

  /**
   * {@inheritDoc}
   *
   * @param prev
   *         the previous segment take coordinates from
   */
  @Override
  public final void setStartNextTo(IMarkupSegment prev) {
    GISMarkupSegment p = (GISMarkupSegment) prev;
    setStart(p.endLat, p.endLon);
  }

  /**
   * Sets the start point of the segment.
   *
   * @param lat
   *         latitude
   * @param lon
   *         longitude
   */
  public final void setStart(double lat, double lon) {
    ensureNotInitialized();
    startLat = lat;
    startLon = lon;
  }

  /**
   * Moves the end point of the markup segment to the new location.
   *
   * @param lat
   *         the new latitude
   * @param lon
   *         the new longitude
   */
  public final void setEnd(double lat, double lon) {
    ensureNotInitialized();
    endLat = lat;
    endLon = lon;
  }

  /** Sets the start point. */
  @SuppressWarnings("deprecation")
  @Override
  public void setStart(com.miremex.engine.Point p) {
    setStart(p.x, p.y);
  }

  @SuppressWarnings("deprecation")
  @Override
  public void setEnd(com.miremex.engine.Point end) {
    setEnd(end.x, end.y);
  }

  /**
   * Gets the length of path.
   *
   * @return the length of path, in meters
   */
  @Override
  @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
  public double length() {
    return super.length();
  }

  /**
   * Creates new segment instance by descriptor.
   *
   * @param src
   *         segment descriptor by the result of which new segment should be constructed
   *
   * @return segment instance matching passed descriptor
   */
  @MireMexInternalAPI
  static GISMarkupSegment create(GISMarkupSegmentDescriptor src) {
    if (src instanceof GISMarkupSegmentLineDescriptor) {
      return new GISMarkupSegmentLine(src.sLat, src.sLon, src.eLat, src.eLon, src.length);
    }

    throw new IllegalArgumentException("Internal error: unsupported descriptor: " + src);
  }
}
