/*
 * Draws a road stop line as a single segment between two points. The points are stored relative to
 * the stop line position. getBounds converts them into absolute scaled points and keeps them, and
 * paintFigure draws straight from those points with no translation. The traffic-light and
 * highlight states make the line thicker and coloured.
 */
package com.miremex.graphicaleditor.feedbacks.markup.road;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoadStopline;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class RoadStoplineFeedback extends AbstractStateFeedback {
   EditableRoadStopline stopline;
   /**
    * Scaled stop line position, used only to seed the bounds.
    */
   private PrecisionPoint position = new PrecisionPoint();
   /**
    * Absolute scaled endpoints, computed in getBounds and drawn in paintFigure.
    */
   private PrecisionPoint startPoint = new PrecisionPoint();
   private PrecisionPoint endPoint = new PrecisionPoint();

   public RoadStoplineFeedback(EditableRoadStopline stopline) {
      this.stopline = stopline;
   }

   @Override
   public Rectangle getBounds() {
      position.setLocation(stopline.getPosition());
      startPoint.setLocation(stopline.getPoint(0));
      endPoint.setLocation(stopline.getPoint(1));

      // Relative points are made absolute before scaling. For example, position (10,10) with
      // points (0,0) and (4,0) at scale 2 gives (20,20) and (28,20).
      startPoint.translate(position);
      endPoint.translate(position);

      position.scale(scale);
      startPoint.scale(scale);
      endPoint.scale(scale);

      // Bounds start as an empty rectangle at the position and grow to include both endpoints,
      // then gain a 5-pixel margin.
      bounds.setLocation(position);
      bounds.setWidth(0);
      bounds.setHeight(0);
      bounds.union(startPoint);
      bounds.union(endPoint);

      bounds.expand(5, 5);
      return bounds;
   }

   @Override
   protected void paintFigure(Graphics graphics) {
      // Only green, red, highlight and yellow get antialiasing, their state colour and width 3;
      // any other state keeps the graphics defaults.
      if (state == OMState.green || state == OMState.red || state == OMState.higlight || state == OMState.yellow) {
         graphics.setAntialias(SWT.ON);
         graphics.setForegroundColor(state.getColor());
         graphics.setLineWidth(3);
      }

      Path path = new Path(null);
      // The endpoints are already absolute and scaled, so no translate is needed.
      DrawUtilities.pathMoveTo(path, startPoint);
      DrawUtilities.pathLineTo(path, endPoint);
      graphics.drawPath(path);
      path.dispose();
   }
}
