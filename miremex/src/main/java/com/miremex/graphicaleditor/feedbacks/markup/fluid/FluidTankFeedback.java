/*
 * Previews a fluid tank as a circle, centred on the editable's position, with the editable's
 * diameter; getBounds returns the circle's enclosing square plus a 2-pixel margin.
 */
package com.miremex.graphicaleditor.feedbacks.markup.fluid;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.fluid.EditableFluidTank;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class FluidTankFeedback extends AbstractFeedback
{
  private EditableFluidTank editable;

  public FluidTankFeedback(EditableFluidTank editable)
  {
    this.editable = editable;
  }

  @Override
  protected void paintFigure(Graphics graphics)
  {
    // Diameter converted to canvas pixels once; half of it offsets the arc's box so the circle
    // centres on the translated origin.
    float diameter = (float)(editable.getDiameter() * scale);
    float diameter2 = diameter / 2f;
    graphics.translate(Utilities.doubleToInteger(editable.getX() * scale), Utilities.doubleToInteger(editable.getY() * scale));

    Path path = new Path(null);
    // A full 360-degree arc gives a closed circle.
    path.addArc(-diameter2, -diameter2, diameter, diameter, 0, 360);
    graphics.drawPath(path);
    path.dispose();
  }

  @Override
  public Rectangle getBounds()
  {
    PrecisionRectangle preciseBounds = new PrecisionRectangle();
    double diameter = editable.getDiameter() * scale;
    double r = diameter / 2;
    // Location is centre minus radius on both axes: centre (50, 50) and diameter 20 at scale 1
    // give a square at (40, 40) of size 20, which expand turns into (38, 38) of size 24.
    preciseBounds.setPreciseLocation(editable.getX() * scale - r, editable.getY() * scale - r);
    preciseBounds.setPreciseSize(diameter, diameter);
    preciseBounds.expand(2,2);

    bounds.setBounds(preciseBounds);
    return bounds;
  }
}
