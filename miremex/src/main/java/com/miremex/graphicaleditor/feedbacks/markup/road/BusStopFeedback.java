/*
 * Draws a bus stop outline as a path. getBounds rebuilds the path each time, anchored at the
 * parent road's position when the parent is a road and at the stop's own position otherwise.
 * paintFigure translates to that anchor, draws the path and disposes it. The calls must therefore
 * alternate: getBounds, then one paint.
 */
package com.miremex.graphicaleditor.feedbacks.markup.road;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.road.EditableBusStop;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.markup.road.BusStopFigure;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class BusStopFeedback extends AbstractFeedback {
   private EditableBusStop busStop;
   /**
    * Scaled anchor point that the path is drawn relative to.
    */
   private PrecisionPoint location = new PrecisionPoint();
   /**
    * Native SWT path, created in getBounds and disposed after painting.
    */
   private Path path;

   public BusStopFeedback(EditableBusStop busStop) {
      this.busStop = busStop;
   }

   @Override
   public Rectangle getBounds() {
      // The disposed check avoids releasing a path that paintFigure already freed.
      if (path != null && !path.isDisposed()) {
         path.dispose();
      }
      path = new Path(null);
      BusStop model = busStop.getModel();
      if (model.getParent() instanceof OMRoad) {
         OMRoad parent = (OMRoad) model.getParent();
         location.setPreciseLocation(parent.getX(), parent.getY());
      } else {
         location.setPreciseLocation(model.getX(), model.getY());
      }
      location.scale(scale);

      // BusStopFigure builds the path relative to the anchor, which is why the bounds are then
      // translated by location.
      BusStopFigure.addToPath(path, busStop, scale);

      Utilities.findBoundsOfPath(bounds, path);
      bounds.translate(location);
      // 5-pixel margin around the path.
      bounds.expand(5, 5);
      return bounds;
   }

   @Override
   protected void paintFigure(Graphics graphics) {
      graphics.translate(location);
      graphics.drawPath(path);
      // Freed right after drawing; the next getBounds call creates a new one.
      path.dispose();
   }
}
