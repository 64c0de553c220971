package com.miremex.engine.markup;

import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.gis.BasicGISUtils;
import com.miremex.engine.internal.GeoMath;

import java.awt.geom.Path2D;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Line segment of a markup path in GIS space.
 */
public class GISMarkupSegmentLine extends GISMarkupSegment {
  private static final long serialVersionUID = 8730348091371353008L;
  private static final boolean enabled = true;
  /** Cached azimuth of the segment */
  private double azimuth;
  /**
   * Cache factor describing the difference between geographical distance and length of the
   * segment. Needed to adjust nearest point/distance computations as user can change segment
   * length at will.
   */
  double scale = 1;
  /** Cached projector for the segment end points. */
  private transient GeoMath.Projector projector;

  /** Cached value of projection of {@link #endLat} to Mercator Y. */
  private double endMercatorY;
  /** Cached value of projection of {@link #startLat} to Mercator Y. */
  private double startMercatorY;

  /** Cached wrapped longitude delta, degrees */
  private double deltaLon;

  /** Cached angle of straight vector in degrees used to estimate tangent. */
  private double bearingDegrees;

  /** Constructor. */
  public GISMarkupSegmentLine() {}

  /**
   * Creates new instance of {@code GISMarkupSegmentLine} from starting and ending coordinates.
   *
   * @param startLatitude
   *         path start point latitude
   * @param startLongitude
   *         path start  point longitude
   * @param endLatitude
   *         path end point latitude
   * @param endLongitude
   *         path end point longitude
   */
  public GISMarkupSegmentLine(double startLatitude, double startLongitude,
                              double endLatitude, double endLongitude) {
    this(startLatitude, startLongitude, endLatitude, endLongitude, -1, true);
  }

  /**
   * Creates new instance of {@code GISMarkupSegmentLine} from starting and ending coordinates.
   *
   * @param startLatitude
   *         path start point latitude
   * @param startLongitude
   *         path start  point longitude
   * @param endLatitude
   *         path end point latitude
   * @param endLongitude
   *         path end point longitude
   * @param oriented
   *         whether the segment is oriented (unidirectional) or not
   */
  public GISMarkupSegmentLine(double startLatitude, double startLongitude,
                              double endLatitude, double endLongitude,
                              boolean oriented) {
    this(startLatitude, startLongitude, endLatitude, endLongitude, -1, oriented);
  }

  /**
   * Creates new instance of {@code GISMarkupSegmentLine} with the same end points and orientation
   * as the specified segment.
   *
   * @param src
   *         specified segment, which end points will be copied
   * @param length
   *         the length for the new segment
   */
  public GISMarkupSegmentLine(GISMarkupSegment src, double length) {
    this(src.startLat, src.startLon, src.endLat, src.endLon, length, src.oriented);
  }

  /**
   * Creates new instance of {@code GISMarkupSegmentLine} with the same end points as the specified
   * segment.
   *
   * @param src
   *         specified segment, which end points will be copied
   * @param length
   *         the length for the new segment
   * @param oriented
   *         whether the segment is oriented (unidirectional) or not
   */
  public GISMarkupSegmentLine(GISMarkupSegment src, double length, boolean oriented) {
    this(src.startLat, src.startLon, src.endLat, src.endLon, length, oriented);
  }

  /**
   * Creates new instance of {@code GISMarkupSegmentLine} from starting and ending coordinates.
   *
   * @param startLatitude
   *         path start point latitude
   * @param startLongitude
   *         path start  point longitude
   * @param endLatitude
   *         path end point latitude
   * @param endLongitude
   *         path end point longitude
   * @param length
   *         the length of the segment, can be any non-negative value or -1 for the default length
   */
  public GISMarkupSegmentLine(double startLatitude, double startLongitude,
                              double endLatitude, double endLongitude,
                              double length) {
    this(startLatitude, startLongitude, endLatitude, endLongitude, length, true);
  }

  /**
   * Creates new instance of {@code GISMarkupSegmentLine} from starting and ending coordinates.
   *
   * @param startLatitude
   *         path start point latitude
   * @param startLongitude
   *         path start  point longitude
   * @param endLatitude
   *         path end point latitude
   * @param endLongitude
   *         path end point longitude
   * @param length
   *         the length of the segment, can be any non-negative value or -1 for the default length
   * @param oriented
   *         whether the segment is oriented (unidirectional) or not
   */
  @SuppressWarnings("WeakerAccess")
  public GISMarkupSegmentLine(double startLatitude, double startLongitude,
                              double endLatitude, double endLongitude,
                              double length, boolean oriented) {
    super(startLatitude, startLongitude, endLatitude, endLongitude, oriented);
    this.cachedLength = length;
    initialize();
  }

  @Override
  public void initialize() {
    double gisDistance = BasicGISUtils.getDistanceGIS(startLat, startLon, endLat, endLon);
    if (cachedLength == -1) {
      cachedLength = gisDistance;
    } else {
      scale = gisDistance / cachedLength;
    }

    // Compute azimuth and projection metrics
    azimuth = BasicGISUtils.getSphericalAzimuth(startLat, startLon, endLat, endLon);
    startMercatorY = GeoMath.mercatorY(startLat);
    endMercatorY = GeoMath.mercatorY(endLat);
    deltaLon = GeoMath.wrapValue(endLon - startLon, 360);
    final double deltaY = endMercatorY - startMercatorY;
    bearingDegrees = deltaLon == 0 && deltaY == 0 ? 0 : Math.toDegrees(-Math.atan2(deltaY, deltaLon));

    initProjector();
  }

  // Restores the transient projector after deserialization
  private void readObject(ObjectInputStream inputStream)
      throws IOException, ClassNotFoundException {
    inputStream.defaultReadObject();
    if (enabled) {
      initProjector();
    }
  }

  private void initProjector() {
    if (enabled) {
      projector = new GeoMath.Projector(startLat, startLon, endLat, endLon);
    }
  }

  /**
   * Obtains segment point nearest to specified location
   *
   * @param lat
   *         latitude of specified location
   * @param lon
   *         longitude of specified location
   * @param result
   *         optional output argument for storing segment point closest to specified location
   *
   * @return square of the distance from the specified location to the nearest point, in square
   *     meters
   */
  public double getNearestPoint(double lat, double lon, Point result) {
    result = GeoMath.nearestPointOnSegment(result, startLat, startLon, endLat, endLon, lat, lon);

    double dist = BasicGISUtils.getDistanceGIS(result.x, result.y, lat, lon);

    return dist * dist;
  }

  @Override
  public double getNearestPoint(Point pos, Point result) {
    return getNearestPoint(pos.x, pos.y, result);
  }

  @Override
  public double getOffsetOfPoint(double latitude, double longitude) {
    return BasicGISUtils.getDistanceGIS(startLat, startLon, latitude, longitude) / scale;
  }

  @Override
  public Point getStart(Point pos) {
    if (pos == null) {
      pos = new Point();
    }

    pos.setLocation(startLat, startLon);

    return pos;
  }

  @Override
  public Point getEnd(Point pos) {
    if (pos == null) {
      pos = new Point();
    }

    pos.setLocation(endLat, endLon);

    return pos;
  }

  @Override
  public double getNearestPointOnRay2D(double lat, double lon, double lat1, double lon1,
                                       Point pos) {
    return projector.nearestPointOnRay(startLat, startLon, endLat, endLon, lat, lon, lat1, lon1,
                                       pos);
  }

  @Override
  public void addTo(Path2D result) {
    result.lineTo(endLat, endLon);
  }

  @Override
  public void setStart(Point start) {
    setStart(start.x, start.y);
  }

  @Override
  public double getDistanceSq(double lat, double lon) {
    return getNearestPoint(lat, lon, null);
  }

  @Override
  public double getDistanceSq(Point pos) {
    return getNearestPoint(pos.x, pos.y, null);
  }

  @Override
  void locateAtOffset(double offset, Position pos) {
    pos.verticalRotation = Double.NaN;

    if (cachedLength == 0) {
      pos.setLocation(endLat, endLon);
      pos.rotation = Double.NaN;
      return;
    }

    locateAtOffset(offset, (Point) pos);

    double rotation;
    double rot = bearingDegrees;
    if (oriented) {
      if (pos.getLatitude() == endLat && pos.getLongitude() == endLon) {
        rotation = Math.PI + GeoMath.toRotation(BasicGISUtils.getSphericalAzimuth(endLat, endLon, startLat, startLon));
      } else {
        rotation = GeoMath.toRotation(
            BasicGISUtils.getSphericalAzimuth(pos.getLatitude(), pos.getLongitude(), endLat, endLon));
      }
    } else {
      rotation = Math.toRadians(rot);
    }

    pos.setRotation(rotation);
  }

  @Override
  void locateAtOffset(double offset, Point pos) {
    if (oriented) {
      projector.locateAtDistance(GeoMath.metersToAngle(offset) * scale, azimuth, pos);
    } else {
      double ratio = offset / cachedLength;
      if (ratio > 1.0) {
        ratio = 1.0;
      }

      pos.setLocation(GeoMath.latitudeFromMercatorY(startMercatorY + (endMercatorY - startMercatorY) * ratio),
                      GeoMath.wrapValue(startLon + deltaLon * ratio, 360));
    }
  }

  @Override
  public Position getStart(Position pos) {
    if (pos == null) {
      pos = new Position();
    }

    pos.setPosition(startLat, startLon, 0.0, GeoMath.toRotation(azimuth), 0.0);

    return pos;
  }

  @Override
  public Position getEnd(Position pos) {
    if (pos == null) {
      pos = new Position();
    }

    pos.setPosition(endLat, endLon, 0.0, GeoMath.toRotation(azimuth), 0.0);

    return pos;
  }
}
