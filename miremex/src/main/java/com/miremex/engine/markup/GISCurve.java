/*
 * Builds a GIS curve from latitude/longitude points: lineTo appends an initialized line segment,
 * and both drawing calls are rejected once the curve is initialized.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Point;

@MireMexInternalAPI
public abstract class GISCurve extends AbstractNetworkCurve<GISMarkupSegment> {
  private static final long serialVersionUID = 4838948544744300141L;

  public void lineTo(double lat, double lon) {
    ensureNotInitialized();
    GISMarkupSegmentLine el = new GISMarkupSegmentLine();
    addSegment2(el);
    el.setEnd(lat, lon);
    // Runs after setEnd because initialize derives the segment's length and projections from both
    // end points.
    el.initialize();
    segments.add(el);
  }

  public void startDrawing(double lat, double lon) {
    ensureNotInitialized();
    cumulativeLengths = new double[] {lat, lon, 0};
  }

  @Override
  public void startDrawing(Point startPoint) {
    // Point x is used as latitude and y as longitude.
    startDrawing(startPoint.x, startPoint.y);
  }

  @Override
  public void lineTo(Point point) {
    lineTo(point.x, point.y);
  }
}
