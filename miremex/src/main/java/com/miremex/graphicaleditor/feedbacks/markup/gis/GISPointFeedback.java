/*
 * Previews a GIS point as a translucent blue pin whose tip sits at the point's position, plus a
 * circle of the model's radius around the tip. getBounds computes a box around pin and circle and
 * also stores the scaled GIS map rectangle that paintFigure uses as its clip when a projection
 * exists, so bounds are computed before painting.
 */
package com.miremex.graphicaleditor.feedbacks.markup.gis;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISPoint;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class GISPointFeedback extends AbstractFeedback {
   private EditableGISPoint point;
   /**
    * Scaled map rectangle, refreshed by getBounds.
    */
   private PrecisionRectangle mapBounds = new PrecisionRectangle();

   public GISPointFeedback( EditableGISPoint point )
   {
      this.point = point;
   }

   public Rectangle getBounds()
   {
      int radius = point.getModel().getRadius();
      // The box is 30 wider and 40 taller than the radius circle: radius 10 gives 50 by 60,
      // starting 25 left of and 40 above the scaled point.
      double width = 30 + 2 * radius;
      double height = 40 + 2 * radius;
      Utilities.findPreciseBounds(mapBounds, point.getGISMap());
      mapBounds.scale(scale);

      bounds.x = (int) Math.round(point.getX() * scale - width / 2);
      bounds.y = (int) Math.round(point.getY() * scale - 30 - radius);
      bounds.width = (int) Math.floor(width);
      bounds.height = (int) Math.floor(height);
      return bounds;
   }

   protected void paintFigure( Graphics graphics )
   {
      if (point.getProjection() != null)
      {
         point.updateProjection();
         graphics.setClip(mapBounds);
      }

      // The position is rounded to an integer before it is scaled.
      graphics.translate((float)(Utilities.doubleToInteger(point.getX()) * scale),
              (float)(Utilities.doubleToInteger(point.getY()) * scale));

      int figRadius = 9;
      int ovalRadius = 3;
      int yShift = 18;

      Path path = new Path( null );
      // Pin outline runs from the tip at the origin along a 240-degree arc starting at 210 degrees
      // on a radius-9 circle centred 18 above, then back to the tip.
      path.moveTo( 0, 0 );
      path.addArc( -figRadius, -yShift - figRadius, 2 * figRadius, 2 * figRadius, 210, -240 );
      path.lineTo( 0, 0 );
      path.close();

      graphics.setBackgroundColor( ColorConstants.blue );
      // Pin and dot are filled at alpha 50, then outlined at full alpha.
      graphics.setAlpha( 50 );
      graphics.fillPath( path );
      graphics.fillOval( -ovalRadius, -yShift - ovalRadius, 2 * ovalRadius, 2 * ovalRadius );
      graphics.setAlpha( 255 );
      graphics.drawPath( path );
      graphics.drawOval( -ovalRadius, -yShift - ovalRadius, 2 * ovalRadius, 2 * ovalRadius );
      path.dispose();

      // The model radius is used in pixels without scale, as in getBounds.
      int sensitivityRadius = point.getModel().getRadius();
      int rx = sensitivityRadius;
      int ry = rx;
      graphics.drawOval( -rx, -ry, 2 * rx, 2 * ry );
   }
}
