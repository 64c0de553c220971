/*
 * Round move handle drawn at an editable's centre. getPosition offsets the editable position by
 * the centre delta and scales it into the center field. getBounds relies on that field to build a
 * 7-pixel box, and paintFigure draws inside the last computed bounds, so getBounds must run before
 * painting.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public class CenterHandle extends AbstractHandle {
  private IEditable editable;
  private Point center = new Point(0, 0);

  public CenterHandle(IEditable editable) {
    this.editable = editable;
  }

  @Override
  public Class<? extends AbstractHandleOperation> getOperationClass() {
    return MoveOperation.class;
  }

  @Override
  public Cursor getCursor() {
    return MireMexCursors.GE_MOVE;
  }

  @Override
  protected void paintFigure(Graphics graphics) {
    // Fills inside the outline, draws a small 3-pixel x at the centre, then draws a ring on the
    // bounds edge; width - 1 keeps the ring inside the 7-pixel box.
    graphics.fillOval(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);
    graphics.drawLine(center.x - 1, center.y - 1, center.x + 1, center.y + 1);
    graphics.drawLine(center.x + 1, center.y - 1, center.x - 1, center.y + 1);
    graphics.drawOval(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
  }

  @Override
  public Point getPosition() {
    IPositionable posable = (IPositionable) editable;
    double[] trans = ((ICenterable) editable).getCenterDelta();
    // The editable must be both IPositionable and ICenterable, or the casts throw
    // ClassCastException. For example, position (10, 20), delta (5, 5) and scale 2 give (30, 50).
    center.x = (int) ( (posable.getX() + trans[0]) * scale);
    center.y = (int) ( (posable.getY() + trans[1]) * scale);
    return center;
  }

  @Override
  public Rectangle getBounds() {
    getPosition();
    int padding = 3;
    // center already holds ints, so ceil changes nothing; padding 3 yields a 7-by-7 box starting
    // at center - 3.
    bounds.x = (int) Math.ceil(center.x) - padding;
    bounds.y = (int) Math.ceil(center.y) - padding;
    bounds.width = padding * 2 + 1;
    bounds.height = padding * 2 + 1;
    return bounds;
  }
}
