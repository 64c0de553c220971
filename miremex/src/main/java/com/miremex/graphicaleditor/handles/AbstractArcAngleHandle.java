/*
 * Base for small round arc-angle handles. The shown subclasses fill in type and compute position
 * in getPosition, and getBounds calls getPosition first so the 9-by-9 box around that point is
 * current. paintFigure draws a 6-pixel dot at position and, when the START_ANGLE bit is set in
 * type, tints it with a translucent foreground overlay.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public abstract class AbstractArcAngleHandle extends AbstractHandle {
  /**
   * type is read as bit flags, so START_ANGLE, END_ANGLE and ANGLE_ONLY_MODE can be combined; for
   * example START_ANGLE | ANGLE_ONLY_MODE is 5.
   */
  public static final int START_ANGLE = 1;
  public static final int END_ANGLE = 2;

  public static final int ANGLE_ONLY_MODE = 4;

  protected PrecisionPoint position = new PrecisionPoint(0, 0);
  protected int type;

  @Override
  public Cursor getCursor() {
    return MireMexCursors.GE_HANDLE;
  }

  @Override
  protected void paintFigure(Graphics graphics) {
    int b = 3;
    graphics.translate(position.x, position.y);
    graphics.rotate(45);
    graphics.fillOval(-b, -b, 6, 6);
    if ((type & START_ANGLE) > 0) {
      graphics.setAlpha(110);
      graphics.setBackgroundColor(graphics.getForegroundColor());
      graphics.fillOval(-b, -b, 6, 6);
    }
    graphics.setAlpha(255);
    graphics.rotate(-45);
    graphics.drawOval(-b, -b, 6, 6);
  }

  public int getType() {
    return type;
  }

  @Override
  public Rectangle getBounds() {
    // Called only for its side effect of refreshing position. Padding 4 gives a width of 9;
    // position (10.2, 5) gives x = 11 - 4 = 7.
    getPosition();
    int padding = 4;
    bounds.x = (int) Math.ceil(position.x) - padding;
    bounds.y = (int) Math.ceil(position.y) - padding;
    bounds.width = padding * 2 + 1;
    bounds.height = padding * 2 + 1;
    return bounds;
  }

  @Override
  public boolean containsPoint(int x, int y, int margin) {
    return super.containsPoint(x, y, margin);
  }
}
