/*
 * Draws a target line as a polyline. Its points are stored relative to the line's position and
 * scaled for the canvas. getBounds encloses the points with a 5-pixel margin. paintFigure moves to
 * the scaled position and draws the scaled points.
 */
package com.miremex.graphicaleditor.feedbacks.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.ped.EditableTargetLine;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class TargetLineFeedback extends AbstractFeedback {
   EditableTargetLine targetLine;
   /**
    * Reusable rectangle; it holds model-unit bounds until it is scaled.
    */
   PrecisionRectangle lineBounds = new PrecisionRectangle();

   public TargetLineFeedback(EditableTargetLine targetLine) {
      this.targetLine = targetLine;
   }

   @Override
   public Rectangle getBounds() {
      Utilities.findBoundsOfPoints(lineBounds, targetLine.getPoints());
      // Translation happens in model units before scaling, so the position and the points share
      // one scale factor.
      lineBounds.translate(targetLine.getX(), targetLine.getY());
      lineBounds.scale(scale);
      lineBounds.expand(5, 5);
      bounds.setBounds(lineBounds);
      return bounds;
   }

   @Override
   protected void paintFigure(Graphics graphics) {
      graphics.translate((float)(targetLine.getX() * scale), (float)(targetLine.getY() * scale));
      PointList points = targetLine.getPoints();
      // performScale changes the returned list in place before drawing.
      points.performScale(scale);
      graphics.drawPolyline(points);
   }
}
