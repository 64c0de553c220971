/*
 * Draws a translucent rectangle over one escalator inside an escalator group. getBounds computes
 * everything paintFigure uses: the group origin, the group rotation and the escalator rectangle in
 * the group's local frame, all scaled. paintFigure reuses those values, so getBounds must run
 * before each paint.
 */
package com.miremex.graphicaleditor.feedbacks.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.ped.EditableSingleEscalator;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalator;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class SingleEscalatorFeedback extends AbstractFeedback {
   /**
    * Editable escalator; its origin model supplies the parent group and the escalator's position
    * within it.
    */
   private EditableSingleEscalator escalator;
   /**
    * Escalator rectangle in the group's unrotated local frame, already scaled; paintFigure fills
    * and strokes it.
    */
   private PrecisionRectangle outline = new PrecisionRectangle();
   /**
    * Scaled group origin; paintFigure translates to this point before rotating.
    */
   private PrecisionPoint groupLocation = new PrecisionPoint();
   /**
    * Group rotation, passed unchanged to both Utilities.rotatePoints and Graphics.rotate.
    */
   private float rotation;

   public SingleEscalatorFeedback(EditableSingleEscalator escalator) {
      this.escalator = escalator;
   }

   @Override
   public Rectangle getBounds() {
      // Reset so that an escalator outside a group does not keep an old rotation.
      rotation = 0;
      OMEscalator origin = escalator.getOrigin();
      if (origin.getParent() instanceof EscalatorGroup) {
         EscalatorGroup parent = (EscalatorGroup)origin.getParent();
         rotation = parent.getRotation();
         double lowerLandingLength = parent.getLowerLandingLength();
         double upperLandingLength = parent.getUpperLandingLength();
         groupLocation.setPreciseLocation(parent.getX(), parent.getY());
         groupLocation.scale(scale);
         PrecisionPoint position = new PrecisionPoint();
         Utilities.getEscalatorPosition(position, origin);
         position.scale(scale);
         // Outline length covers the run plus both landings; for example a length of 10 with
         // landings of 2 and 3 at scale 2 gives (10+2+3)*2 = 30.
         double length = (parent.getLength() + lowerLandingLength + upperLandingLength) * scale;
         double width = parent.getWidth() * scale;
         outline.setPreciseLocation(position);
         outline.setPreciseSize(length, width);

         // Bounds come from the four corners mapped into canvas space: shifted to the local
         // position, rotated about the group origin, then moved to the group location.
         double[] coords = CoordinateRounder.rectanglePoints(length, width);
         Utilities.translatePoints(coords, position.preciseX(), position.preciseY());
         Utilities.rotatePoints(coords, rotation, 0, 0);
         Utilities.translatePoints(coords, groupLocation.preciseX(), groupLocation.preciseY());

         Utilities.findBoundsOfPoints(preciseBounds, coords);
         bounds.setBounds(preciseBounds);
      } else {
         // Escalators outside a group get empty bounds.
         bounds.setBounds(0, 0, 0, 0);
      }
      return bounds;
   }

   @Override
   protected void paintFigure(Graphics graphics) {
      // Translate first and then rotate, so the local outline turns about the group origin, as in
      // the corner math in getBounds.
      graphics.translate(groupLocation);
      graphics.rotate(rotation);
      // Fill at alpha 50, then restore full opacity so the border is opaque.
      graphics.setAlpha(50);
      graphics.setBackgroundColor(FEEDBACK_COLOR);
      graphics.fillRectangle(outline);
      graphics.setAlpha(255);
      graphics.drawRectangle(outline);
   }
}
