/*
 * Previews a fluid pipeline as an open polyline. getBounds takes the editable's points, scales
 * them and keeps them in the points field, which paintFigure then draws after translating to the
 * element's scaled position, so bounds are computed before painting.
 */
package com.miremex.graphicaleditor.feedbacks.markup.fluid;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.fluid.EditableFluidPipeline;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

public class FluidPipelineFeedback extends AbstractFeedback
{
  /**
   * Scaled points in local coordinates, refreshed by getBounds and read by paintFigure.
   */
  protected PointList points = new PointList();
  private EditableFluidPipeline editable;

  public FluidPipelineFeedback(EditableFluidPipeline editable)
  {
    this.editable = editable;
  }

  protected void paintFigure(Graphics graphics)
  {
    graphics.translate(Utilities.doubleToInteger(editable.getX() * scale), Utilities.doubleToInteger(editable.getY() * scale));
    graphics.drawPolyline(points);
  }

  public Rectangle getBounds()
  {
    points = editable.getPoints();
    Utilities.scalePoints(points, scale);
    // Bounds are found in local coordinates, then moved to the element position and padded by 5
    // per side so strokes at the edges are repainted.
    Utilities.findBoundsOfPoints(bounds, points);
    bounds.translate(editable.getX() * scale, editable.getY() * scale);
    bounds.expand(5, 5);
    return bounds;
  }
}
