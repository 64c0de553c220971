/*
 * Renders a RectangleArea as a rotated rectangle with optional fill and outline, and hit-tests it.
 * paintFigure moves the origin to the element position, rotates by the angle from
 * Utilities.getFixed45Angle, and draws a path from (0, 0) of the element's width and height,
 * building and disposing it on each paint. update finds bounds from the four corners of the
 * rectangle, grown by 1 on each side and rotated about the element position. containsPoint maps
 * the query point into the rectangle's own unrotated frame, then picks a hit rule from the fill
 * and line settings.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.RectangleArea;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

/**
 * <p/>
 * <b> Figures are drawn in float coordinates.</b><br/>
 */

public class RectangleAreaFigure extends AbstractShapeFigure
{
   private RectangleArea rectangleArea;

   private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet( new String[]{
   "x", "y",
   "Line Color",
   "Line Width",
   "Line Style",
   "Fill Color",
   "Height",
   "Width",
   "Rotation"
   } );

   public RectangleAreaFigure( RectangleArea rectangleArea )
   {
      super( rectangleArea );
      this.rectangleArea = rectangleArea;
   }

   @Override
   public Set<String> getRelevantProperties()
   {
      return RELEVANT_PROPERTIES;
   }

   @Override
   protected void paintFigure( Graphics graphics )
   {
      graphics.translate( ( float )rectangleArea.getX(), ( float )rectangleArea.getY() );
      // Rotation goes through getFixed45Angle for drawing, while update and containsPoint use
      // getRotation as it is.
      graphics.rotate( Utilities.getFixed45Angle( rectangleArea.getRotation() ) );
      graphics.setAntialias( SWT.ON );

      Path path = new Path( Display.getCurrent() );
      // The path is laid out in the translated and rotated frame, so its corner sits at the
      // element position and its sides follow the rotated axes.
      path.addRectangle( 0, 0, ( float )rectangleArea.getWidth(), ( float )rectangleArea.getHeight() );

      // A fill material takes precedence over the fill color, and a line material likewise over
      // the line color below.
      if( rectangleArea.getFillMaterial() != null )
      {
         graphics.setBackgroundPattern( Utilities.getPatternForMaterial( rectangleArea.getFillMaterial(), getAlpha() ) );
         graphics.fillPath( path );
      }
      else if( fillColor != null )
      {
         graphics.setBackgroundColor( fillColor );
         graphics.setAlpha( fillColorAlpha );
         graphics.fillPath( path );
      }

      graphics.setLineAttributes( new LineAttributes( ( float )rectangleArea.getLineWidth() ) );
      if( rectangleArea.getLineMaterial() != null )
      {
         graphics.setForegroundPattern( Utilities.getPatternForMaterial( rectangleArea.getLineMaterial(), getAlpha() ) );
         graphics.drawPath( path );
      }
      else if( lineColor != null )
      {
         Utilities.applyLineStyle( graphics, rectangleArea.getLineStyle(), rectangleArea.getLineWidth() );

         graphics.setForegroundColor( lineColor );
         graphics.setAlpha( lineColorAlpha );
         graphics.drawPath( path );

         Utilities.dropLineStyle( graphics );
      }

      // The path is created on every paint, so its native resource is released here.
      path.dispose();
   }

   /**
    * Updates figure from the elements properties.
    */
   @Override
   public void update()
   {
      // The unrotated corners are pushed out by 1 on each side before rotating about (x, y); for
      // example, x 10 and width 20 give x0 9 and x1 31.
      double extent = 1;
      double x0 = rectangleArea.getX() - extent;
      double x1 = rectangleArea.getX() + rectangleArea.getWidth() + extent;
      double y0 = rectangleArea.getY() - extent;
      double y1 = rectangleArea.getY() + rectangleArea.getHeight() + extent;

      double[] arr = {
            x0, y0,
            x1, y0,
            x1, y1,
            x0, y1 };
      Utilities.rotatePoints( arr, rectangleArea.getRotation(), rectangleArea.getX(), rectangleArea.getY() );
      Utilities.findBoundsOfPoints( bounds, arr );

      createFillColor( rectangleArea.getFillColor() );
      createLineColor( rectangleArea.getLineColor() );
   }

   @Override
   public boolean containsPoint( int x, int y )
   {
      // Integer hit test with zero tolerance, routed through the double version.
      return containsPoint( x, y, 0 );
   }

   @Override
   public boolean containsPoint( double x, double y, int extent )
   {
      double[] pt = new double[]{x, y};
      // The point is taken relative to the element's group, shifted by the negative position and
      // rotated by the negative rotation, so the rectangle spans 0 to width and 0 to height.
      Utilities.convertToRelative( pt, rectangleArea.getGroup() );
      Utilities.translatePoints( pt, -rectangleArea.getX(), -rectangleArea.getY() );
      Utilities.rotatePoints( pt, -rectangleArea.getRotation(), 0., 0. );

      // Tolerance combines half the line width with the caller's extent; width 4 and extent 1 give
      // 3.
      double lineExtent = rectangleArea.getLineWidth() / 2. + extent;
      // With no fill, only a band along the border hits: inside the box grown by lineExtent but
      // not inside the box shrunk by it. On a 100 by 100 rectangle with lineExtent 3, (50, 50)
      // misses and (1, 50) hits.
      if( fillColor == null && rectangleArea.getFillMaterial() == null )
      {
         if( pt[0] >= -lineExtent && pt[0] < rectangleArea.getWidth() + lineExtent &&
             pt[1] >= -lineExtent && pt[1] < rectangleArea.getHeight() + lineExtent )
         {
            if( pt[0] >= lineExtent && pt[0] < rectangleArea.getWidth() - lineExtent &&
                pt[1] >= lineExtent && pt[1] < rectangleArea.getHeight() - lineExtent )
            {
               return false;
            }
            return true;
         }
         return false;
      }
      else if( lineColor != null )
      {
         if( pt[0] >= -lineExtent && pt[0] < rectangleArea.getWidth() + lineExtent &&
             pt[1] >= -lineExtent && pt[1] < rectangleArea.getHeight() + lineExtent )
         {
            return true;
         }
         return false;
      }
      else
      {
         // A filled rectangle with no line color ignores the line width and grows the box only by
         // the caller's extent.
         if( pt[0] >= -extent && pt[0] < rectangleArea.getWidth() + extent && pt[1] >= -extent && pt[1] < rectangleArea.getHeight() + extent )
         {
            return true;
         }
         return false;
      }
   }
}
