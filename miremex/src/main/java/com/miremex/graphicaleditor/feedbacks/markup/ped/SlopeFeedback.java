/*
 * Shows a slope as a short line from the slope's position. For the dz type the line is the model's
 * (dX, dY) offset. For other types it is a 15-unit vector rotated by the Z angle plus 90.
 * getBounds computes the offset, and paintFigure needs it, so getBounds must run first.
 */
package com.miremex.graphicaleditor.feedbacks.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.ped.EditableSlope;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.markup.ISloped;
import com.miremex.objectmodel.elements.graphical.markup.SlopeTypeEnum;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;

public class SlopeFeedback extends AbstractFeedback {
   EditableSlope slope;
   /**
    * Line vector in unscaled model units, rebuilt on each getBounds call.
    */
   private PrecisionPoint offset;

   public SlopeFeedback(EditableSlope slope) {
      this.slope = slope;
   }

   @Override
   public Rectangle getBounds() {
      if (slope.getModel().getType() == SlopeTypeEnum.dz) {
         offset = new PrecisionPoint(slope.getModel().getDX(), slope.getModel().getDY());
      } else {
         float angle = (float) slope.getModel().getAngleZ() + 90f;
         // Starts as (0, -15) and is then rotated, so for non-dz types the line length is always
         // 15 before scaling.
         offset = new PrecisionPoint(0, -15);
         CoordinateRounder.rotatePoint(offset, angle);
      }

      // Only negative offset parts move the top-left corner, and 1 pixel is taken off as margin.
      // Example at scale 1: position (10,20) and offset (-4,6) give a corner of (5,19), a width of
      // 4+3=7 and a height of 6+3=9.
      bounds.setLocation(
              Utilities.doubleToInteger((slope.getModel().getX() + Math.min(0, offset.preciseX())) * scale) - 1,
              Utilities.doubleToInteger((slope.getModel().getY() + Math.min(0, offset.preciseY())) * scale) - 1);
      bounds.setWidth(Utilities.doubleToInteger(Math.abs(offset.preciseX() * scale)) + 3);
      bounds.setHeight(Utilities.doubleToInteger(Math.abs(offset.preciseY() * scale)) + 3);
      return bounds;
   }

   @Override
   protected void paintFigure(Graphics graphics) {
      // Nothing is drawn while a sloped-capable parent reports that it is not sloped.
      if (slope.getModel().getParent() instanceof ISloped && !((ISloped)slope.getModel().getParent()).isSloped()) {
         return;
      }
      // Translates to the scaled, rounded slope position, so the line starts at 0,0 and ends at
      // the scaled offset.
      PrecisionPoint point = new PrecisionPoint(slope.getModel().getX() * scale, slope.getModel().getY() * scale);
      graphics.translate(
              Utilities.doubleToInteger(point.preciseX()),
              Utilities.doubleToInteger(point.preciseY()));
      graphics.drawLine(0, 0,
              Utilities.doubleToInteger(offset.preciseX() * scale),
              Utilities.doubleToInteger(offset.preciseY() * scale));
   }
}
