/*
 * Renders a PolygonArea as a closed SWT Path, filled with a material pattern or fill color and
 * stroked with a line material or line color. update rebuilds the path from the element's point
 * list in coordinates relative to the element. It also computes bounds from those points, offset
 * by the position of an EditablePolygonArea wrapping the element, plus padding for the line width.
 * paintFigure and dispose use the path from the latest update, and paintFigure moves the origin to
 * the element position so the relative path lands in place. containsPoint hit-tests the outline
 * segments and, for filled areas, the polygon interior.
 */
package com.miremex.graphicaleditor.figures.markup.ped;

import com.miremex.util.EclipseGeometry;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.ped.EditablePolygonArea;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.PolygonArea;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

/**
 * <p/>
 * <b> Figures are drawn in float coordinates.</b><br/>
 */

public class PolygonAreaFigure extends AbstractShapeFigure
{
   private PolygonArea polygonArea;
   /**
    * Holds element-relative coordinates; it is replaced on every update, and the previous path is
    * disposed first.
    */
   private Path path;

   private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet( new String[]{
   "x", "y",
   "Line Color",
   "Line Width",
   "Line Style",
   "Fill Color",
   "pointlist changed"
   } );

   public PolygonAreaFigure( PolygonArea polygonArea )
   {
      super( polygonArea );
      this.polygonArea = polygonArea;
   }

   @Override
   public Set<String> getRelevantProperties()
   {
      return RELEVANT_PROPERTIES;
   }

   @Override
   protected void paintFigure( Graphics graphics )
   {
      graphics.setAntialias( SWT.ON );
      // The path stores coordinates relative to the element, so the origin is moved to the element
      // position before filling or stroking.
      graphics.translate( ( float )polygonArea.getX(), ( float )polygonArea.getY() );

      // A fill material takes precedence over the fill color, and with neither set no fill is
      // drawn; the pattern gets getAlpha(), while the colored fill gets fillColorAlpha.
      if( polygonArea.getFillMaterial() != null )
      {
         graphics.setBackgroundPattern( Utilities.getPatternForMaterial( polygonArea.getFillMaterial(), getAlpha() ) );
         graphics.fillPath( path );
      }
      else if( fillColor != null )
      {
         graphics.setBackgroundColor( fillColor );
         graphics.setAlpha( fillColorAlpha );
         graphics.fillPath( path );
      }

      float lineWidth = ( float )polygonArea.getLineWidth();

      graphics.setLineAttributes( new LineAttributes( lineWidth ) );
      if( polygonArea.getLineMaterial() != null )
      {
         // Alpha is set explicitly here because the colored-fill branch may have left
         // fillColorAlpha on the graphics.
         graphics.setAlpha( getAlpha() );
         graphics.setLineJoin( SWT.JOIN_BEVEL );
         graphics.setForegroundPattern( Utilities.getPatternForMaterial( polygonArea.getLineMaterial(), getAlpha() ) );
         graphics.drawPath( path );
      }
      else if( lineColor != null )
      {
         // applyLineStyle is paired with dropLineStyle after the path is stroked.
         Utilities.applyLineStyle( graphics, polygonArea.getLineStyle(), polygonArea.getLineWidth() );

         // Bevel joins are chosen only when the draw mode is shown in 3D.
         if( ModelUtilities.isShowIn3D( polygonArea.getDrawMode() ) )
         {
            graphics.setLineJoin( SWT.JOIN_BEVEL );
         }

         graphics.setForegroundColor( lineColor );
         graphics.setAlpha( lineColorAlpha );
         graphics.drawPath( path );

         Utilities.dropLineStyle( graphics );
      }
   }

   /**
    * Updates figure from the elements properties.
    */
   @Override
   public void update()
   {
      // Padding added on every side of the computed bounds, covering half the line width.
      double extent = 1 + polygonArea.getLineWidth() / 2.;

      // Starts with an inverted box: x and y hold running minima, while width and height
      // temporarily hold running maxima of x and y, so the first point sets all four.
      bounds.setPreciseBounds( Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE );
      // An SWT Path holds a native resource, so the old one is released before a new one is
      // created.
      if( path != null && !path.isDisposed() )
      {
         path.dispose();
      }
      path = new Path( Display.getCurrent() );

      PointList pointlist = EclipseGeometry.fromPointList( polygonArea.getPointList() );
      PrecisionPoint point = new PrecisionPoint();

      EditablePolygonArea pedPolygon = new EditablePolygonArea( polygonArea );

      // The first point starts the path with moveTo and each later point adds a segment; points go
      // into the path in element-relative coordinates.
      for( int i = 0; i < pointlist.size(); i++ )
      {
         pointlist.getPoint( point, i );
         if( i == 0 )
         {
            path.moveTo( ( float )point.preciseX(), ( float )point.preciseY() );
         }
         else
         {
            path.lineTo( ( float )point.preciseX(), ( float )point.preciseY() );
         }

         // Only the bounds use absolute coordinates, so the point is shifted by the wrapper's
         // position after it has been added to the path.
         point.translate( new PrecisionPoint( pedPolygon.getX(), pedPolygon.getY() ) );

         if( point.preciseX() < bounds.preciseX() )
         {
            bounds.setPreciseX( point.preciseX() );
         }
         if( point.preciseX() > bounds.preciseWidth() )
         {
            bounds.setPreciseWidth( point.preciseX() );
         }
         if( point.preciseY() < bounds.preciseY() )
         {
            bounds.setPreciseY( point.preciseY() );
         }
         if( point.preciseY() > bounds.preciseHeight() )
         {
            bounds.setPreciseHeight( point.preciseY() );
         }
      }

      // Closing adds the edge from the last point back to the first.
      path.close();

      // Converts the stored maxima into sizes; with extent 1, x from 10 to 50 gives width
      // 40 + 2 + 1 = 43 and location x 9.
      bounds.setPreciseSize(
            bounds.preciseWidth() - bounds.preciseX() + 2 * extent + 1,
            bounds.preciseHeight() - bounds.preciseY() + 2 * extent + 1 );
      bounds.setPreciseLocation( bounds.preciseX() - extent, bounds.preciseY() - extent );

      createFillColor( polygonArea.getFillColor() );
      createLineColor( polygonArea.getLineColor() );
   }

   @Override
   public boolean containsPoint( double x, double y, int extent )
   {
      // Tolerance adds half the line width to the caller's extent and truncates to int; for
      // example, extent 2 with line width 3 gives 3.
      int lineExtent = ( int )( extent + ( polygonArea.getLineWidth() / 2. ) );

      PointList pointlist = EclipseGeometry.fromPointList( polygonArea.getPointList() );
      EditablePolygonArea pedPolygon = new EditablePolygonArea( polygonArea );
      // The query point is made relative to the wrapper's position so it matches the coordinates
      // of the point list.
      PrecisionPoint containedPoint = new PrecisionPoint( x - pedPolygon.getX(), y - pedPolygon.getY() );

      // Segments are tested only when the element has a line color, so a line material alone gives
      // no outline hit.
      if( polygonArea.getLineColor() != null )
      {
         PrecisionPoint start = new PrecisionPoint();
         PrecisionPoint end = new PrecisionPoint();

         int n = pointlist.size();
         // For a closed area, n grows by one so the modulo index also tests the edge from the last
         // point to the first; 4 points give edges 0-1, 1-2, 2-3 and 3-0, against three edges when
         // open.
         if( polygonArea.isClosed() )
         {
            n++;
         }

         for( int i = 0; i < n - 1; i++ )
         {
            pointlist.getPoint( start, i );
            pointlist.getPoint( end, ( i + 1 ) % pointlist.size() );
            if( Utilities.segmentContainsPoint( containedPoint, start, end, lineExtent ) )
            {
               return true;
            }
         }
      }

      // The interior counts only when a fill color or fill material is set; this test reads the
      // point's integer x and y fields, not its precise values.
      if( polygonArea.getFillColor() != null || polygonArea.getFillMaterial() != null )
      {
         return pointlist.polygonContainsPoint( containedPoint.x, containedPoint.y );
      }

      return false;
   }

   /**
    * After super.dispose, releases the path from the last update, skipping a null or already
    * disposed path.
    */
   @Override
   public void dispose()
   {
      super.dispose();
      if( path != null && !path.isDisposed() )
      {
         path.dispose();
      }
   }
}
