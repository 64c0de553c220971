/*
 * Common base for editor handles drawn as Draw2D figures. getBounds asks the subclass for its
 * position through getPosition and centres a square of getHandleSize() on it. containsPoint tests
 * hits against those stored bounds, so the bounds must be recomputed before hit testing. paint
 * sets the colours, with the wrong flag switching the foreground, and turns antialiasing off
 * before delegating to paintFigure.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.operations.AbstractHandleOperation;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.ScalableFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;

public abstract class AbstractHandle extends Figure implements IHandle, ScalableFigure {
  /**
   * Zoom factor that subclasses multiply into model coordinates when they compute handle
   * positions; it defaults to 1.
   */
  protected double scale = 1;
  private Point positionCache;
  protected boolean wrong;

  @Override
  public void setScale(double value) {
    this.scale = value;
  }

  public double getScale() {
    return this.scale;
  }

  @Override
  public Class<? extends AbstractHandleOperation> getOperationClass() {
    return null;
  }

  public final boolean containsPoint(int x, int y) {
    return containsPoint(x, y, 0);
  }

  /**
   * Tests relative to the top-left corner of the last computed bounds, not the centre. With bounds
   * at (10, 10), size 6 and tolerance 0, x from 10 to 15 hits. A size of zero or less disables
   * hits.
   */
  public boolean containsPoint(int x, int y, int tolerance) {
    int size = getHandleSize();
    if (size <= 0) {
      return false;
    }
    int relx = x - bounds.x;
    int rely = y - bounds.y;
    return relx >= -tolerance && relx < size + tolerance && rely >= -tolerance && rely < size + tolerance;
  }

  @Override
  public abstract Point getPosition();

  @Override
  public Rectangle getBounds() {
    positionCache = getPosition();
    int size = getHandleSize();
    // Integer halving rounds down, so for size 6 the box starts at position - 3 and is 7 wide to
    // include the far edge pixel.
    int saux = size / 2;
    bounds.x = positionCache.x - saux;
    bounds.y = positionCache.y - saux;
    bounds.width = size + 1;
    bounds.height = size + 1;
    return bounds;
  }

  protected int getHandleSize() {
    return 4 + 2;
  }

  protected void prepareGraphics(Graphics graphics) {
    graphics.setBackgroundColor(HANDLE_BACKGROUND_COLOR);
    graphics.setForegroundColor(wrong ? HANDLE_WRONG_COLOR : HANDLE_FOREGROUND_COLOR);
    graphics.setAntialias(SWT.OFF);
  }

  @Override
  public void paint(Graphics graphics) {
    prepareGraphics(graphics);
    paintFigure(graphics);
  }

  public void setWrong(boolean bool) {
    this.wrong = bool;
  }

  public Cursor getDragCursor() {
    return getCursor();
  }
}
