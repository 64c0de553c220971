/*
 * Base preview for GIS objects defined by a point list; subclasses only decide how the prepared
 * points are drawn. getBounds refreshes those points: without a projection it takes the model's
 * point list, with one it takes every point during a create operation or else the editable's index
 * subset, converts them to screen XY and records the GIS map's scaled bounds. The points are then
 * scaled in place, and paintFigure clips to the map bounds when a map exists, translates to the
 * element position and calls drawPoints, so getBounds runs first.
 */
package com.miremex.graphicaleditor.feedbacks.markup.gis;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.gis.AbstractEditablePointableGIS;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.operations.PointableCreateOperation;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.util.EclipseGeometry;
import com.miremex.util.EclipsePrecisionPointList;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public abstract class AbstractPointableGISFeedback extends AbstractFeedback
{
  /**
   * Set by subclass constructors.
   */
  protected AbstractEditablePointableGIS<? extends AbstractPointableGIS> editable;
  protected PrecisionRectangle preciseBounds = new PrecisionRectangle();
  /**
   * Scaled GIS map rectangle used as the paint clip, so drawing stays inside the map.
   */
  protected PrecisionRectangle gisMapBounds = new PrecisionRectangle();
  protected PointList points = new PointList();

  /**
   * Point count when the indexes were last rebuilt; updateIndexes reruns only when the count
   * changes.
   */
  private int lastPointsCount = 0;

  @Override
  protected void paintFigure(Graphics graphics)
  {
    if (editable.getGISMap() != null)
    {
      graphics.setClip(gisMapBounds);
    }

    graphics.translate(Utilities.doubleToInteger(editable.getX() * scale),
            Utilities.doubleToInteger(editable.getY() * scale));

    drawPoints(graphics);
  }

  protected abstract void drawPoints(Graphics graphics);

  @Override
  public Rectangle getBounds()
  {
    OMPointList pointList = editable.getModel().getPointList();
    if (editable.getProjection() != null)
    {
      editable.updateProjection();

      // While a PointableCreateOperation or subclass is running, every model point is used and the
      // index list is bypassed.
      boolean creating = (operationClass != null) && PointableCreateOperation.class.isAssignableFrom(operationClass);
      if (creating)
      {
        points = EclipseGeometry.fromPointList(pointList);
      }
      else
      {
        if (lastPointsCount != editable.getPointsCount())
        {
          editable.updateIndexes();
          lastPointsCount = editable.getPointsCount();
        }

        // Indexed points are copied one by one into a fresh list, reusing one pair of temporary
        // points for every lookup.
        if (!editable.getIndexes().isEmpty())
        {
          points = new EclipsePrecisionPointList();
          PrecisionPoint pPoint = EclipseGeometry.newEPrecisionPoint();
          GPrecisionPoint oPoint = EclipseGeometry.newOMPrecisionPoint();
          for (Integer index : editable.getIndexes())
          {
            //get the point
            EclipseGeometry.getPoint(pPoint, oPoint, pointList, index);
            points.addPoint(pPoint);
          }
        }
        else
        {
          points = EclipseGeometry.fromPointList(pointList);
        }
      }

      // Projected coordinates replace the point values in place.
      Utilities.convertToXY(points, editable.getProjection());

      GISMap gisMap = editable.getGISMap();
      Utilities.findPreciseBounds(gisMapBounds, gisMap);
      gisMapBounds.scale(scale);
    }
    else
    {
      points = EclipseGeometry.fromPointList(pointList);
    }

    PrecisionPoint tmp = new PrecisionPoint();
    // Each point is multiplied by scale in place, after projection when there is one.
    for (int i = 0; i < points.size(); i++)
    {
      points.getPoint(tmp, i);
      tmp.scale(scale);
      points.setPoint(tmp, i);
    }
    Utilities.findBoundsOfPoints(preciseBounds, points);
    // Bounds are moved to the scaled element position and padded by 5 per side.
    preciseBounds.translate(editable.getX() * scale, editable.getY() * scale);
    preciseBounds.expand(5, 5);
    bounds.setBounds(preciseBounds);

    return bounds;
  }
}
