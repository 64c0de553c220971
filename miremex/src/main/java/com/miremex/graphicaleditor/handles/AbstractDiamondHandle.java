/*
 * Base for diamond-shaped handles. getBounds first calls getPosition so the subclass refreshes
 * position, then sizes a box of getHandleSize() + 3 around it. paintFigure fills a square rotated
 * 45 degrees at that point and outlines it in blue one pixel further out.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public abstract class AbstractDiamondHandle extends AbstractHandle {
  protected static double SIZE_LIMIT_FOR_NORMAL_HANDLE = 15;

  protected PrecisionPoint position = new PrecisionPoint();

  @Override
  protected void paintFigure(Graphics graphics) {
    int b = getHandleSize();
    int w2 = b / 2;
    graphics.translate(position.x, position.y);
    graphics.rotate(45);
    graphics.fillRectangle(-w2, -w2, b, b);
    graphics.rotate(-45);
    graphics.setForegroundColor(ColorConstants.blue);
    // The outline sits one pixel beyond half the handle size; with the default size 6, w2 goes
    // from 3 to 4, so the diamond corners are drawn at ±4 around the centre.
    w2++;
    graphics.drawLine(0, -w2, w2, 0);
    graphics.drawLine(w2, 0, 0, w2);
    graphics.drawLine(0, w2, -w2, 0);
    graphics.drawLine(-w2, 0, 0, -w2);
  }

  @Override
  public Rectangle getBounds() {
    getPosition();
    int handleSize = getHandleSize();
    // The padding is half the size plus one, and the width is size + 3, which leaves room for that
    // outer outline. For size 6 the box starts 4 left of the rounded-up x and is 9 wide.
    int padding = handleSize / 2 + 1;
    bounds.x = (int) Math.ceil(position.x) - padding;
    bounds.y = (int) Math.ceil(position.y) - padding;
    bounds.width = handleSize + 3;
    bounds.height = handleSize + 3;
    return bounds;
  }

  @Override
  public Cursor getCursor() {
    return MireMexCursors.GE_HANDLE;
  }
}
