package com.miremex.graphicaleditor.feedbacks.markup.road;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.road.EditableParkingLot;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.markup.road.BusStopFigure;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

/**
 * Parking lot outline, built with the same BusStopFigure path code as a bus stop.
 */
public class ParkingLotFeedback extends AbstractFeedback {
   private EditableParkingLot parkingLot;
   private PrecisionPoint location = new PrecisionPoint();
   private Path path;

   public ParkingLotFeedback(EditableParkingLot parkingLot) {
      this.parkingLot = parkingLot;
   }

   @Override
   public Rectangle getBounds() {
      // The previous path is released before rebuilding. It may already have been freed by
      // paintFigure.
      if (path != null && !path.isDisposed()) {
         path.dispose();
      }
      path = new Path(null);
      ParkingLot model = parkingLot.getModel();
      // On a road the path is placed relative to the road's origin. Otherwise it is placed
      // relative to the lot itself.
      if (model.getParent() instanceof OMRoad) {
         OMRoad parent = (OMRoad) model.getParent();
         location.setPreciseLocation(parent.getX(), parent.getY());
      } else {
         location.setPreciseLocation(model.getX(), model.getY());
      }
      location.scale(scale);

      BusStopFigure.addToPath(path, parkingLot, scale);

      Utilities.findBoundsOfPath(bounds, path);
      bounds.translate(location);
      bounds.expand(5, 5);
      return bounds;
   }

   @Override
   protected void paintFigure(Graphics graphics) {
      graphics.translate(location);
      graphics.drawPath(path);
      // The path is freed after each paint, so getBounds must run before the next paint.
      path.dispose();
   }
}
