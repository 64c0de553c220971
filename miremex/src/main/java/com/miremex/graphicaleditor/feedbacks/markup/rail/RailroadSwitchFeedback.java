/*
 * Draws two concentric circles centred on a railroad switch: the switch radius and the outer
 * radius that RailroadSwitchFigure derives from it. getBounds reads the radius from the switch
 * origin and stores it, and paintFigure reuses it, so getBounds must run before painting.
 */
package com.miremex.graphicaleditor.feedbacks.markup.rail;

import com.miremex.graphicaleditor.editable.markup.rail.EditableRailroadSwitch;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.markup.rail.RailroadSwitchFigure;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class RailroadSwitchFeedback extends AbstractFeedback {
   EditableRailroadSwitch railroadSwitch;
   /**
    * Switch radius in model units, cached by getBounds for paintFigure.
    */
   private double radius;

   public RailroadSwitchFeedback(EditableRailroadSwitch railroadSwitch) {
      this.railroadSwitch = railroadSwitch;
   }

   @Override
   public Rectangle getBounds() {
      radius = RailroadSwitchFigure.getRadius(railroadSwitch.getOrigin());
      // Square bounds: twice the outer radius plus 6, scaled. For example an outer radius of 10 at
      // scale 1 gives 26, and a centre at (50,50) puts x at round(50-13) = 37.
      double _width = (RailroadSwitchFigure.getOuterRadius(radius, scale) * 2 + 6) * scale;
      double _height = _width;
      bounds.x = (int) Math.round(railroadSwitch.getX() * scale - _width / 2.);
      bounds.y = (int) Math.round(railroadSwitch.getY() * scale - _height / 2.);
      // Floor keeps width and height integer without rounding them up past the computed size.
      bounds.width = (int) Math.floor(_width);
      bounds.height = (int) Math.floor(_height);
      return bounds;
   }

   @Override
   protected void paintFigure(Graphics graphics) {
      graphics.translate((float)(railroadSwitch.getX() * scale), (float)(railroadSwitch.getY() * scale));

      // Builds both circles into one path so a single drawPath strokes both rings.
      Path path = new Path(null);

      float rr = (float) (RailroadSwitchFigure.getOuterRadius(radius, scale) * scale);
      path.addArc(-rr, -rr, 2 * rr, 2 * rr, 0, 360);

      rr = (float) (radius * scale);
      path.addArc(-rr, -rr, 2 * rr, 2 * rr, 0, 360);
      graphics.drawPath(path);

      // Releases the native path resource created for this paint.
      path.dispose();
}
}
