/*
 * Outlines a road junction as a polygon built from the ends of its connected roads. getBounds
 * clears and rebuilds both the road ends and the scaled outline, then adds a lane-width margin.
 * paintFigure draws the stored outline. For a hanging junction, each selected edge is drawn
 * instead as a dashed bump pushed outward by the margin. paintFigure relies on the lists that
 * getBounds just filled.
 */
package com.miremex.graphicaleditor.feedbacks.markup.road;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoadJunction;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.markup.road.RoadJunctionFigure;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.support.RoadEnd;
import com.miremex.ui.CoordinateRounder;
import com.miremex.util.EclipsePrecisionPointList;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class RoadJunctionFeedback extends AbstractFeedback {
   /**
    * Road ends rebuilt on each getBounds call and read in paintFigure to choose which edges to
    * draw.
    */
   private List<RoadEnd> roadEnds = new ArrayList<>();
   /**
    * Scaled polygon of the junction, relative to the junction position.
    */
   private PointList outline = new EclipsePrecisionPointList();
   private EditableRoadJunction junction;

   public RoadJunctionFeedback(EditableRoadJunction junction) {
      this.junction = junction;
   }

   @Override
   public Rectangle getBounds() {
      outline.removeAllPoints();
      roadEnds.clear();
      RoadUtilities.createRoadEnds(junction.getOrigin(), roadEnds);
      RoadJunctionFigure.createPolygonOutline(roadEnds, outline);
      Utilities.scalePoints(outline, scale);
      Utilities.findBoundsOfPoints(bounds, outline);
      bounds.translate(junction.getX() * scale, junction.getY() * scale);
      // Margin is the lane width plus 10, enough to hold the hanging bumps drawn in paintFigure.
      double dMargin = getLaneMargin() + 5;
      bounds.expand(dMargin, dMargin);
      return bounds;
   }

   @Override
   protected void paintFigure(Graphics graphics) {
      DrawUtilities.translateGraphics(graphics, junction, scale);
      // Solid by default; only the hanging branch changes it to dashed.
      graphics.setLineStyle(SWT.LINE_SOLID);

      if (junction.isHanging()) {
         double margin = getLaneMargin();

         graphics.setLineStyle(SWT.LINE_CUSTOM);
         graphics.setLineDash(new int[]{3, 3});

         Path path = new Path(null);
         PrecisionPoint p1 = new PrecisionPoint();
         PrecisionPoint p2 = new PrecisionPoint();
         int size = outline.size();
         // With two or more road ends every other edge is drawn, starting at 0. Otherwise it
         // starts at 2 and steps 3. For example 8 points and 3 ends draw edges (0,1), (2,3), (4,5)
         // and (6,7); 6 points and 1 end draw (2,3) and (5,0).
         int step = roadEnds.size() >= 2 ? 2 : 3;
         for (int i = roadEnds.size() >= 2 ? 0 : 2; i < size; i += step) {
            this.outline.getPoint(p1, i);
            // The modulo wraps the last edge back to point 0.
            this.outline.getPoint(p2, (i + 1) % size);
            Vector v = CoordinateRounder.getNormal(p1, p2, 1);
            PrecisionPoint mp1 = CoordinateRounder.offsetPoint(new PrecisionPoint(p1), v, margin);
            PrecisionPoint mp2 = CoordinateRounder.offsetPoint(new PrecisionPoint(p2), v, margin);
            DrawUtilities.pathMoveTo(path, p1);
            // Traces p1, the offset p1, the offset p2 and then p2, a three-sided bump along the
            // edge's normal.
            DrawUtilities.pathLineTo(path, mp1, mp2, p2);
            graphics.drawPath(path);
         }
         path.dispose();

         return;
      }

      graphics.drawPolygon(outline);
   }

   private double getLaneMargin() {
      // Lane width of the junction's origin plus 5.
      return RoadUtilities.getLaneWidth(junction.getOrigin()) + 5;
   }
}
