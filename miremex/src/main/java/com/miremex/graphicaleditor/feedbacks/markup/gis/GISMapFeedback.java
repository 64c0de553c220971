/*
 * Previews a GIS map element. With no map figure or no running operation it only outlines the map
 * rectangle, rotated to a 45-degree step; during an operation it paints the figure's image over a
 * gray backdrop, clipped to the figure bounds and, when the origin's scale differs from the edited
 * scale, zoomed about the zoom location within the projection's allowed scale range. With a
 * figure, no operation and locked search bounds, it also draws the search area as dashed
 * outline(s) and a small circle-and-line marker. getBounds unions the rotated rectangle with the
 * figure bounds and adds a wide margin.
 */
package com.miremex.graphicaleditor.feedbacks.markup.gis;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISMap;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.markup.gis.GISMapFigure;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.ui.CoordinateRounder;
import com.bbn.openmap.proj.Projection;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class GISMapFeedback extends AbstractFeedback
{
  private EditableGISMap map;

  /**
   * Receives the clip in effect before the image preview is drawn.
   */
  PrecisionRectangle savedClip = new PrecisionRectangle();

  public GISMapFeedback(EditableGISMap map)
  {
    this.map = map;
  }

  @Override
  protected void paintFigure(Graphics graphics)
  {
    GISMapFigure canvas = map.getFigure();
    double preciseWidth = map.getWidth() * scale;
    double preciseHeight = map.getHeight() * scale;

    // The image preview needs both a figure and a running operation; otherwise only the outline is
    // drawn.
    if (canvas == null || operationClass == null)

    {
      // просто рисуем контур
      graphics.translate(Utilities.doubleToInteger(map.getX() * scale),
              Utilities.doubleToInteger(map.getY() * scale));
      graphics.rotate(Utilities.getFixed45Angle(map.getRotation()));
      graphics.drawRectangle(0, 0, Utilities.doubleToInteger(Math.round(preciseWidth)),
              Utilities.doubleToInteger(Math.round(preciseHeight)));
    }
    else
    {
      graphics.getClip(savedClip);

      // рисуем прямоугольник
      Rectangle bounds = canvas.getBounds().getCopy();
      // Figure bounds are in unscaled units; they are scaled and widened by 1 so the gray fill
      // reaches just past the image edge.
      bounds.scale(scale);
      bounds.expand(1, 1);

      PrecisionRectangle clipRectangle = new PrecisionRectangle(bounds);
      graphics.setBackgroundColor(ColorConstants.gray);
      graphics.fillRectangle(clipRectangle);

      graphics.setClip(bounds);

      // смещаем Graphics на разницу между bounds (местоположением карты) и проекции
      graphics.translate(Utilities.doubleToInteger(map.getX() * scale), Utilities.doubleToInteger(map.getY() * scale));

      int xOffset = 0;
      int yOffset = 0;
      double scaleFactor = 1.0;
      PrecisionPoint zoomLocation = map.getZoomLocation();

      // An origin scale different from the map's current scale means a zoom is being previewed.
      if (map.getOrigin().getScale() != map.getScale())
      {
        // происходит операция зуммирования
        Projection mapProjection = map.getProjection();
        double maxScale = mapProjection.getMaxScale();
        double coef = canvas.getBorderCoef();
        // The upper limit divides the projection's maximum by 2 * coef + 1: maximum 1000 with coef
        // 1 gives about 333.3.
        double maxAllowedScale = maxScale * 1 / (2 * coef + 1);
        double minAllowedScale = mapProjection.getMinScale();

        double desiredScale = map.getOrigin().getScale();
        desiredScale = Math.max(desiredScale, minAllowedScale);
        desiredScale = Math.min(desiredScale, maxAllowedScale);
        // Factor is the clamped origin scale over the current scale: origin 2000 and current 1000
        // give 2.
        scaleFactor = desiredScale * 1 / (double)map.getScale();

        // сдвигаем фигуру на точку зума
        double dZoom = scaleFactor - 1;
        // Shifting by the zoom location times (factor - 1) keeps that location fixed on screen as
        // the image grows: factor 2 and location (100, 50) at scale 1 shift by (100, 50).
        xOffset = (int)(zoomLocation.preciseX() * dZoom * scale);
        yOffset = (int)(zoomLocation.preciseY() * dZoom * scale);
      }
      // The shift is applied before scaling, so it is in canvas pixels; scale and factor then
      // multiply the image coordinates.
      graphics.translate(-xOffset, -yOffset);
      graphics.scale(scale);
      graphics.scale(scaleFactor);
      canvas.paintImage(graphics, true, scaleFactor);

      // Undoes only the zoom shift; the map translation and both scales stay on the Graphics.
      graphics.translate(xOffset, yOffset);
    }

    // The search area is drawn only in the outline branch, when a figure exists and search bounds
    // are locked.
    if (canvas != null && operationClass == null && map.getModel().getSearchParameters().isLockSearchBounds())
    {
      Projection projection = map.getProjection();
      if (projection != null)
      {
        // Clip to the map rectangle in the translated, rotated local coordinates, widened by 1
        // pixel.
        Rectangle clipRect = new PrecisionRectangle(0, 0, preciseWidth, preciseHeight);
        clipRect.expand(1, 1);
        graphics.setClip(clipRect);

        GISMap origin = map.getOrigin();

        double latitudeTop = origin.getSearchParameters().getAreaTopLatitude();
        double latitudeBottom = origin.getSearchParameters().getAreaBottomLatitude();
        double longtitudeLeft = origin.getSearchParameters().getAreaLeftLongitude();
        double longtitudeRight = origin.getSearchParameters().getAreaRightLongitude();

        // Bottom-left and top-right corners of the search area, each built with latitude first and
        // then converted by the projection.
        PrecisionPoint ppgMin = new PrecisionPoint(latitudeBottom, longtitudeLeft);
        PrecisionPoint ppgMax = new PrecisionPoint(latitudeTop, longtitudeRight);
        Utilities.convertToXY(ppgMin, projection);
        Utilities.convertToXY(ppgMax, projection);

        ppgMin.performScale(scale);
        ppgMax.performScale(scale);

        // dr and ur pair min X with max Y and max X with min Y, giving the other two corners of
        // the area.
        PrecisionPoint dr = new PrecisionPoint(ppgMin.preciseX(), ppgMax.preciseY());
        PrecisionPoint ur = new PrecisionPoint(ppgMax.preciseX(), ppgMin.preciseY());

        Path path = new Path(null);
        // When min X is left of max X the area is drawn as one closed shape; otherwise as two open
        // shapes running to the left edge (x 0) and the right edge (preciseWidth).
        if (ppgMin.preciseX() < ppgMax.preciseX())
        {
          // 1 полигон в поле зрения

          DrawUtilities.pathMoveTo(path, ppgMin);
          DrawUtilities.pathLineTo(path, dr, ppgMax, ur);

          path.close();
        }
        else
        {
          // два полигона в поле зрения

          PrecisionPoint ppgMinLower = new PrecisionPoint(0, ppgMin.preciseY());
          PrecisionPoint ppgMaxUpper = new PrecisionPoint(0, ppgMax.preciseY());
          PrecisionPoint ppgMinUpper = new PrecisionPoint(preciseWidth, ppgMin.preciseY());
          PrecisionPoint ppgMaxLower = new PrecisionPoint(preciseWidth, ppgMax.preciseY());

          DrawUtilities.pathMoveTo(path, ppgMinLower);
          DrawUtilities.pathLineTo(path, ur, ppgMax, ppgMaxUpper);

          DrawUtilities.pathMoveTo(path, ppgMinUpper);
          DrawUtilities.pathLineTo(path, ppgMin, dr, ppgMaxLower);
        }


        // Marker placed near the top-right corner clamped into the map rectangle: a radius-3
        // circle 8 pixels left and 6 down, with a 5-pixel diagonal line from its centre.
        int radius = 3;
        int x = (int)(Math.max(0, Math.min(preciseWidth, ppgMax.x)) - 2 * radius - 2);
        int y = (int)(Math.max(0, Math.min(preciseHeight, ppgMax.y)) + 2 * radius);
        // Antialiasing is on only for the marker; it is turned off before the 1-pixel dashed area
        // outline.
        graphics.setAntialias(SWT.ON);
        graphics.drawLine(x, y, x + 2 * radius - 1, y + 2 * radius - 1);
        graphics.fillOval(x - radius, y - radius, 2 * radius, 2 * radius);
        graphics.drawOval(x - radius, y - radius, 2 * radius, 2 * radius);
        graphics.setAntialias(SWT.OFF);
        graphics.setLineWidth(1);
        graphics.setLineStyle(SWT.LINE_DASH);
        graphics.drawPath(path);
        path.dispose();
      }
    }

  }

  @Override
  public Rectangle getBounds()
  {
    float rotation = map.getRotation();
    boolean rotated = (rotation != 0);

    double width = map.getWidth() * scale;
    double height = map.getHeight() * scale;

    double sinus = 0;
    double cosinus = 0;

    PrecisionRectangle preciseBounds = new PrecisionRectangle();

    // Corners of the width by height rectangle are rotated about the origin and unioned into a
    // rectangle that starts at the origin, so corner (0, 0) is also covered.
    PrecisionPoint p11 = new PrecisionPoint(width, height);
    if (rotated)
    {
      double angle = Math.toRadians((double)rotation);
      sinus = Math.sin(angle);
      cosinus = Math.cos(angle);
      CoordinateRounder.rotate(p11, sinus, cosinus);
    }
    preciseBounds.union(p11);

    p11.setPreciseLocation(0, height);
    if (rotated)
    {
      CoordinateRounder.rotate(p11, sinus, cosinus);
    }
    preciseBounds.union(p11);

    p11.setPreciseLocation(width, 0);
    if (rotated)
    {
      CoordinateRounder.rotate(p11, sinus, cosinus);
    }
    preciseBounds.union(p11);

    // The rotated box is then moved to the scaled map position.
    p11.setPreciseLocation(map.getX() * scale, map.getY() * scale);
    preciseBounds.translate(p11);

    preciseBounds.expand(1, 1);

    if (map.getFigure() != null)
    {
      // Figure bounds are shrunk by 2 and scaled, then unioned so the image area is repainted as
      // well.
      Rectangle canvasBounds = new PrecisionRectangle(map.getFigure().getBounds());
      canvasBounds.shrink(2, 2);
      canvasBounds.scale(scale);

      preciseBounds.union(canvasBounds);
    }

    // A 500-pixel margin per side, then converted to whole-pixel bounds by getCeilBounds.
    preciseBounds.expand(500, 500);
    bounds = Utilities.getCeilBounds(preciseBounds);

    return bounds;
  }
}
