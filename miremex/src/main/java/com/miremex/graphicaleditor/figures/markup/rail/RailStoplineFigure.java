/*
 * Draws a rail stop line as a circle at its center, crossed by a line with marks at both ends, and
 * scales its lengths by the zoom factor. update computes the center, both end points and the
 * bounds. When the parent is a RailTrack, the center and direction come from RoadPointUtilities at
 * the stopline's offset on that track, and the half length grows by half the track width.
 * paintFigure draws from these cached points and the remembered track. zoomChanged stores the
 * zoom, clamped to at least 1, and reruns update so lengths divided by it shrink as the view zooms
 * in.
 */
package com.miremex.graphicaleditor.figures.markup.rail;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.RoadPointUtilities;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

/**
 * <p/>
 * <b> Figures are drawn in float coordinates.</b><br/>
 */

public class RailStoplineFigure extends AbstractShapeFigure implements ZoomListener
{
   private RailStopline railStopline;
   /**
    * Set by update when the parent is a RailTrack, then read by paintFigure to size the circle and
    * the stroke.
    */
   private RailTrack railTrack;

   /**
    * Clamped to at least 1 by zoomChanged, so lengths divided by it stay at full size up to zoom 1
    * and shrink beyond it.
    */
   private double zoomFactor = 1.;
   private PrecisionPoint center = new PrecisionPoint(); // center of the stopline
   private PrecisionPoint pointA = new PrecisionPoint(); // first point of the stopline line
   private PrecisionPoint pointB = new PrecisionPoint(); // second point of the stopline line
   /**
    * The direction along which the end points are placed; it is (0, 1) unless the stopline is
    * attached to a track.
    */
   private Vector direction = new Vector( 0, 0 );

   private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet( new String[]{
      "x", "y",
      "Offset",
      "Rotation"
   } );

   public RailStoplineFigure( RailStopline railStopline )
   {
      super( railStopline );
      this.railStopline = railStopline;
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
      graphics.setAlpha( getAlpha() );

      // These defaults apply when no track is known; with a track, the radius is a quarter of its
      // width and the stroke a twentieth, capped at 2, so width 10 gives radius 2.5 and stroke
      // 0.5.
      float radius = 2;
      float lineWidth = 1;

      if( railTrack != null )
      {
         float pathWidth = ( float )Utilities.getWidth( railTrack );
         radius = ( float )( ( pathWidth / 2. ) / 2 );
         lineWidth = Math.min( 2.f, pathWidth / 20f );
      }

      graphics.setLineWidthFloat( lineWidth );

      Path objectPath = new Path( null );
      // A full circle around the center comes first, then a separate subpath for the line between
      // the end points.
      objectPath.addArc( ( float )center.preciseX() - radius, ( float )center.preciseY() - radius, 2 * radius, 2 * radius, 0, 360 );
      DrawUtilities.pathMoveTo( objectPath, pointA );
      DrawUtilities.pathLineTo( objectPath, pointB );

      Path markPath = new Path( null );
      // The mark size shrinks with zoom: zoom 1 gives 3, and zoom 4 gives 1.5.
      double markLength = 1 + 2 / zoomFactor;
      DrawUtilities.addMark( markPath, pointA, pointB, markLength );
      // Marks are added at both ends, with the second call taking the points in swapped order.
      DrawUtilities.addMark( markPath, pointB, pointA, markLength );

      graphics.drawPath( objectPath );
      graphics.drawPath( markPath );

      // Both paths are built on each paint, so their native resources are released after drawing.
      markPath.dispose();
      objectPath.dispose();
   }

   /**
    * Updates figure from the elements properties.
    */
   @Override
   public void update()
   {
      // Half length in model units is 8 at zoom 1 and 2 at zoom 4, plus half the track width when
      // attached; width 6 at zoom 1 gives 11.
      double length = 8 / zoomFactor;

      center.setPreciseLocation( railStopline.getX(), railStopline.getY() );
      // Reset on every update so an unattached stopline is vertical.
      direction.x = 0;
      direction.y = 1;

      //if attached to path, adjust size
      if( railStopline.getParent() instanceof RailTrack )
      {
         railTrack = ( RailTrack )railStopline.getParent();
         // The center starts at the track's position and is passed to RoadPointUtilities.fillPointByOffset with the offset.
         center.setPreciseLocation( railTrack.getX(), railTrack.getY() );

         double w = Utilities.getWidth( railTrack );

         RoadPointUtilities.fillPointByOffset(railTrack, center, railStopline.getOffset() );
         direction = RoadPointUtilities.getNormalAtOffset(railTrack, railStopline.getOffset() );
         length += w / 2.;
      }

      // Both end points start at the center; CoordinateRounder.translate is then called on them with opposite signs of
      // length.
      pointA.setPreciseLocation( center );
      pointB.setPreciseLocation( center );

      CoordinateRounder.translate(pointA, direction, length );
      CoordinateRounder.translate(pointB, direction, -length );

      //reset bounds and expand it with stopline points
      bounds.setLocation( center );
      bounds.setPreciseHeight( 0 );
      bounds.setPreciseWidth( 0 );
      // The zero-size box at the center grows by half the end-point distance plus 5 on each side;
      // end points 22 apart give a box reaching 16 from the center.
      double extent = pointA.getDistance( pointB ) / 2.;
      bounds.expand( extent + 5, extent + 5 );
   }

   @Override
   public boolean containsPoint( double x, double y, int extent )
   {
      return super.containsPoint( x, y, extent );
   }

   @Override
   public void zoomChanged( double zoom )
   {
      // A zoom below 1 is treated as 1, and update rebuilds the geometry straight away.
      zoomFactor = Math.max( 1, zoom );
      update();
   }
}
