/*
 * Draws a lane connector along its road segments, styled by the inherited state. In the
 * highlight-border state, getBounds replaces the centre line with a closed loop offset 5 units on
 * each side. paintFigure picks dash, colour and width from the state and draws the path. It adds
 * filled direction arrows only when the line stays solid. getBounds creates the path and
 * paintFigure disposes it, so they must alternate.
 */
package com.miremex.graphicaleditor.feedbacks.markup.road;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.road.EditableLaneConnector;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.ui.StraightRoadSegment;
import com.miremex.ui.RoadSegment;
import com.miremex.ui.RoadSegmentShifter;

import java.util.List;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class LaneConnectorFeedback extends AbstractStateFeedback {
   private EditableLaneConnector laneConnector;
   /**
    * Native path built in getBounds from the segments and disposed at the end of paintFigure.
    */
   private Path path;

   public LaneConnectorFeedback(EditableLaneConnector laneConnector) {
      this.laneConnector = laneConnector;
   }

   @Override
   public Rectangle getBounds() {
      if (path != null && !path.isDisposed()) {
         path.dispose();
      }
      path = new Path(null);
      List<RoadSegment> segments = laneConnector.getModel().getSegments();

      // The border loop needs at least one segment; with an empty list the get(0) calls would
      // throw.
      if (state == OMState.higlightBorder) {
         final double WIDTH = 5;
         List<RoadSegment> shiftRight = RoadSegmentShifter.offsetSegments(segments, WIDTH);
         // The opposite-side offset is reversed so it runs back from end to start, which lets the
         // two sides join into one loop.
         List<RoadSegment> doubleShiftBack = RoadSegmentShifter.reverseSegments(RoadSegmentShifter.offsetSegments(segments, -WIDTH));

         GPrecisionPoint pDS = doubleShiftBack.get(doubleShiftBack.size() - 1).getEndPoint();
         GPrecisionPoint fSR = shiftRight.get(0).getStartPoint();
         GPrecisionPoint lSR = shiftRight.get(shiftRight.size() - 1).getEndPoint();
         GPrecisionPoint fDS = doubleShiftBack.get(0).getStartPoint();

         // Joins the right side's end to the start of the returned side, appends the returned
         // side, then closes from its end back to the first right-side point.
         shiftRight.add(new StraightRoadSegment(lSR, fDS));
         shiftRight.addAll(doubleShiftBack);
         shiftRight.add(new StraightRoadSegment(pDS, fSR));

         segments = shiftRight;
      }

      DrawUtilities.addSegmentsToPath(path, segments, scale);
      Utilities.findBoundsOfPath(bounds, path);
      // Path coordinates are relative to the connector, so the bounds move by the scaled connector
      // position; the 10-pixel margin makes room for arrows and wider strokes.
      bounds.translate(laneConnector.getX() * scale, laneConnector.getY() * scale);
      bounds.expand(10, 10);
      return bounds;
   }

   @Override
   protected void paintFigure(Graphics graphics) {
      graphics.translate((float)(laneConnector.getX() * scale), (float)(laneConnector.getY() * scale));
      graphics.setAntialias(SWT.ON);
      if (state == OMState.fake) {
         graphics.setLineDash(new int[]{1, 3});
      }
      if (state == OMState.higlightBorder) {
         graphics.setLineDash(new int[]{4, 2});
      }
      // Only states other than none change style and colour; the line style comes from the enum,
      // so fake, remove and highlightBorder become custom.
      if (state != null && state != OMState.none) {
         graphics.setLineStyle(state.getLineStyle());
         graphics.setForegroundColor(state.getColor());
      }
      // Lines are 2 wide from scale 2 upward, except in the none and highlightBorder states.
      if (scale >= 2 && state != OMState.none && state != OMState.higlightBorder) {
         graphics.setLineWidth(2);
      }
      // Background matches the stroke so the arrows are filled in the line colour.
      graphics.setBackgroundColor(graphics.getForegroundColor());
      graphics.drawPath(path);
      if (graphics.getLineStyle() == SWT.LINE_SOLID) { // arrows are drawn only for solid lines
         // The arrow scale is clamped to 1..2: scale 0.5 gives 1, and scale 3 gives 2.
         double arrowScale = Math.min(Math.max(scale, 1), 2);
         // Arrows follow the model's own segments, not the border loop.
         DrawUtilities.drawFilledSegmentArrows(graphics, laneConnector.getModel().getSegments(), scale, arrowScale);
      }
      path.dispose();
   }
}
