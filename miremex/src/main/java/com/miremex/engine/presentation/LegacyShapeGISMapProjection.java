/*
 * Converts between map coordinates and screen coordinates for a ShapeGISMap through an OpenMap
 * Projection. The projection is built lazily from the map's center, scale and size, and is
 * discarded by resetProjection or by a change of additionalScale. Forward results are multiplied
 * by additionalScale, and inverse inputs are divided by it. The cached conversion paths keep only
 * the most recent forward result and the most recent inverse result, each tagged with the input
 * pair it came from. The overloads that take a result object bypass the caches. Both projection
 * and caches are transient and are recreated after deserialization.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.gis.BasicGISUtils;
import com.miremex.engine.gis.GISGeneralizationUtils;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;

@Deprecated
@MireMexInternalAPI
public class LegacyShapeGISMapProjection {

  private final ShapeGISMap map;

  private transient Projection projection;

  /**
   * Volatile single-entry caches; each miss replaces the whole CachedPoint, so a reader always
   * sees a key and value that belong together.
   */
  private transient volatile CachedPoint forwardCache;
  private transient volatile CachedPoint inverseCache;


  @Deprecated
  private double additionalScale = 1.;

  public LegacyShapeGISMapProjection(ShapeGISMap map) {
    this.map = map;
    initCaches();
  }

  /**
   * Pans the center by reading the coordinate at the relevant screen edge. For dx, longitude moves
   * by half the center-to-edge span times |dx|: center 10, right edge 30, dx 1 gives 20.
   */
  void adjustCenter(double dx, double dy) {
    Point screenPoint = new Point();
    LatLonPoint latLon = new LatLonPoint.Double();

    double alternativeLng = map.getCenterLongitude();
    double alternativeLat = map.getCenterLatitude();
    double lng = alternativeLng;
    double lat = alternativeLat;

    Projection projection = this.getProjection();
    if (dx != 0.0) {
      double xx = dx > 0. ? map.getWidth() - 1. : 0.;
      double yy = map.getHeight() / 2.;
      screenPoint.setLocation(xx, yy);
      projection.inverse(screenPoint, latLon);
      double centerLng = latLon.getLongitude();
      double delta = centerLng - lng;
      // Handles the antimeridian: with center 170 and right edge reading -170, delta -340 becomes
      // 20.
      if (dx > 0.0 && delta < 0.0) {
        delta += 360.0;
      } else if (dx < 0.0 && delta > 0.0) {
        delta -= 360.0;
      }
      lng += delta / 2. * Math.abs(dx);
    }
    // Positive dy samples the top row (y 0), negative dy the bottom row; latitude is not wrapped.
    if (dy != 0.0) {
      double xx = map.getWidth() / 2.;
      double yy = dy > 0.0 ? 0. : map.getHeight() - 1.;
      screenPoint.setLocation(xx, yy);
      projection.inverse(screenPoint, latLon);
      double centerLat = latLon.getLatitude();
      lat += (centerLat - lat) / 2. * Math.abs(dy);
    }

    map.setProjectionCenter(lat, lng);
  }

  /**
   * Settings come from the population's owner for an agent in a population, else from the agent's
   * owner. Above the fixed-size threshold the agent gets scale 0. Below the real-size threshold it
   * gets metres-per-pixel divided by half of mapScale over display PPM. Otherwise, or with no
   * settings, it gets 1.
   */
  public double getPresentationScaleOnOwnerSpace(Agent a) {
    AgentAnimationSettings animSettings;
    AgentList population = a.getPopulation();
    if (population != null) {
      animSettings = population.getOwner().getAnimationSettingsOf(population);
    } else {
      animSettings = a.getOwner().getAnimationSettingsOf(a);
    }

    if (animSettings != null) {
      // Reciprocal of the map's scale; the fixed-size check runs first, so it wins if both
      // thresholds are crossed.
      double mapScale = 1 / map.getMapScale();
      if (mapScale > animSettings.getFixedSizeScaleValue()) {
        return 0;
      }
      if (mapScale < animSettings.getRealSizeScaleValue()) {
        double scale = a.getScale().pixelsPerUnit(LengthUnits.METER);
        return (1 / scale) / (mapScale / GISGeneralizationUtils.getDisplayPPM() / 2);
      }
    }
    return 1;
  }

  /**
   * Swaps the projection's output, putting src.y into result.x and src.x into result.y, so the
   * result has the same component order as forwardInto's inputs.
   */
  private void inverseInto(double xx, double yy, com.miremex.engine.Point result) {
    java.awt.geom.Point2D.Double src = new java.awt.geom.Point2D.Double();

    Projection projection = getProjection();
    projection.inverse(xx, yy, src);

    result.x = src.y;
    result.y = src.x;
  }

  private void forwardInto(double xx, double yy, com.miremex.engine.Point result) {
    java.awt.geom.Point2D.Double dest = new java.awt.geom.Point2D.Double();
    Projection projection = getProjection();
    projection.forward(xx, yy, dest);


    result.x = dest.x;
    result.y = dest.y;
  }

  /**
   * These forward getters read from the shared forward cache, so alternating calls for the same
   * point compute the projection only once.
   */
  @Deprecated
  public double convertXForward(double xx, double yy) {
    CachedPoint result = forwardCached(xx, yy);
    return result.x * additionalScale;
  }

  @Deprecated
  public double convertYForward(double xx, double yy) {
    CachedPoint result = forwardCached(xx, yy);
    return result.y * additionalScale;
  }

  @Deprecated
  public com.miremex.engine.Point convertForward(double xx, double yy) {
    com.miremex.engine.Point res = forwardCached(xx, yy);
    return new com.miremex.engine.Point(res.x * additionalScale, res.y * additionalScale);
  }

  /**
   * Uses no cache and writes into res, allocating a new one when res is null.
   */
  @Deprecated
  public com.miremex.engine.Point convertForward(double xx, double yy, com.miremex.engine.Point res) {
    if (res == null) {
      res = new com.miremex.engine.Point();
    }
    forwardInto(xx, yy, res);
    res.x *= additionalScale;
    res.y *= additionalScale;
    return res;
  }

  /**
   * The angle is only negated; the position arguments are not used.
   */
  @Deprecated
  public double convertRotationAngleForward(double xx, double yy, double angRadians) {
    return -angRadians;
  }

  @Deprecated
  public double convertXInverse(double xx, double yy) {
    CachedPoint result = toInverseCached(xx, yy);
    return result.x;
  }

  @Deprecated
  public double convertYInverse(double xx, double yy) {
    CachedPoint result = toInverseCached(xx, yy);
    return result.y;
  }

  /**
   * Input is divided by additionalScale and then converted through the cache; the returned point
   * is a new copy, not the cached object.
   */
  @Deprecated
  public com.miremex.engine.Point convertInverse(double x, double y) {
    return new com.miremex.engine.Point(toInverseCached(x, y));
  }

  @Deprecated
  public com.miremex.engine.Point convertInverse(double x, double y, com.miremex.engine.Point dest) {
    if (dest == null) {
      dest = new com.miremex.engine.Point();
    }
    inverseInto(x / additionalScale, y / additionalScale, dest);
    return dest;
  }

  private CachedPoint toInverseCached(double x, double y) {
    return inverseCached(x / additionalScale, y / additionalScale);
  }

  @Deprecated
  public double convertRotationAngleInverse(double xx, double yy, double angRadians) {
    return -angRadians;
  }

  @Deprecated
  public boolean projectionContains(double xx, double yy) {
    com.miremex.engine.Point pos = forwardCached(xx, yy);
    Projection projection = getProjection();
    return pos.x >= 0 && pos.x < projection.getWidth() && pos.y >= 0 && pos.y < projection.getHeight();
  }

  /**
   * A hit needs an exact match on both keys; the NaN keys set by clearCaches never compare equal,
   * so the first forward call always computes.
   */
  private CachedPoint forwardCached(double xx, double yy) {
    CachedPoint result = this.forwardCache;
    if (!result.matches(xx, yy)) {
      result = new CachedPoint(xx, yy);
      forwardInto(xx, yy, result);
      this.forwardCache = result;
    }
    return result;
  }

  private CachedPoint inverseCached(double xx, double yy) {
    CachedPoint result = this.inverseCache;
    if (!result.matches(xx, yy)) {
      result = new CachedPoint(xx, yy);
      inverseInto(xx, yy, result);
      this.inverseCache = result;
    }
    return result;
  }

  /**
   * The pixel size is the map size divided by additionalScale and truncated, and the scale is
   * raised by the same ratio: width 800 with additionalScale 2 gives 400 pixels and double the
   * scale. The caches are cleared because old results belong to the previous projection.
   */
  public Projection getProjection() {
    if (projection == null) {
      int iWidth = (int) (map.getWidth() / additionalScale);
      int iHeight = (int) (map.getHeight() / additionalScale);

      double mapScale = 1 / map.getMapScale();
      mapScale *= map.getWidth() / iWidth;

      projection = BasicGISUtils.makeProjection(
        map.getCenterLatitude(), map.getCenterLongitude(), mapScale,
        iWidth, iHeight);
      clearCaches();
    }
    return projection;
  }

  /**
   * Drops the projection so that the next getProjection call rebuilds it from the map's current
   * center, scale and size.
   */
  void resetProjection() {
    projection = null;
    clearCaches();
  }

  /**
   * Restores the caches after deserialization; the projection stays null until first use.
   */
  private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
    ois.defaultReadObject();
    initCaches();
  }

  private void initCaches() {
    clearCaches();
  }

  private void clearCaches() {
    forwardCache = new CachedPoint(Double.NaN, Double.NaN);
    inverseCache = new CachedPoint(Integer.MIN_VALUE, Integer.MIN_VALUE);
  }

  @MireMexInternalAPI
  @Deprecated
  public double getAdditionalScale() {
    return additionalScale;
  }

  /**
   * Ignores equal values so that an unchanged scale does not force a projection rebuild.
   */
  public void setAdditionalScale(double additionalScale) {
    if (additionalScale == this.additionalScale) {
      return;
    }
    this.additionalScale = additionalScale;
    resetProjection();
  }

  /**
   * A point that also stores the input pair it was computed from, so a cache lookup can check
   * whether it still applies.
   */
  private static class CachedPoint extends com.miremex.engine.Point {

    private static final long serialVersionUID = 5617126723210331856L;

    private final double keyX;
    private final double keyY;

    private CachedPoint(double keyX, double keyY) {
      this.keyX = keyX;
      this.keyY = keyY;
    }

    private boolean matches(double keyX, double keyY) {
      return this.keyX == keyX && this.keyY == keyY;
    }
  }
}
