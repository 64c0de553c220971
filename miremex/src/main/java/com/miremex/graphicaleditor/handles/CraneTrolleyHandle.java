/*
 * Handle for a crane's trolley, placed along the jib at the trolley location and dragged with the
 * trolley operation. getBounds computes the position, builds a square outline turned with the jib
 * angle, stores it in outline and returns its bounding box. paintFigure and containsPoint both use
 * that stored outline, so getBounds must run first. The handle's size follows the crane height at
 * the current scale, and its cursor is a resize cursor across the jib.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableCrane;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.CraneTrolleyOperation;
import com.miremex.ui.CoordinateRounder;
import com.miremex.util.EclipsePrecisionPointList;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Geometry;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;

public class CraneTrolleyHandle extends AbstractDiamondHandle {
  private EditableCrane crane;
  private EclipsePrecisionPointList outline = new EclipsePrecisionPointList();

  public CraneTrolleyHandle(EditableCrane crane) {
    this.crane = crane;
  }

  @Override
  public Point getPosition() {
    position.setPreciseLocation(crane.getTrolletLocation(), 0d);
    CoordinateRounder.rotatePoint(position, (float) crane.getModel().getJibAngle() + crane.getRotation());
    position.translate(crane.getX(), crane.getY());
    position.performScale(scale);
    return position;
  }

  @Override
  public Class<? extends AbstractHandleOperation> getOperationClass() {
    return CraneTrolleyOperation.class;
  }

  @Override
  protected int getHandleSize() {
    // Never smaller than 4 pixels: height 3 at scale 1 gives 4, and height 10 at scale 2 gives 20.
    return (int) Math.max(4, scale * crane.getHeight());
  }

  @Override
  protected void paintFigure(Graphics graphics) {
    // The base turns antialiasing off; it is turned back on only when CoordinateRounder does not
    // judge the jib angle modulo 90 to be axis-aligned.
    if (!CoordinateRounder.isAxisAligned(crane.getModel().getJibAngle() % 90)) {
      graphics.setAntialias(SWT.ON);
    }
    graphics.fillPolygon(outline);
    graphics.drawPolygon(outline);
  }

  @Override
  public Rectangle getBounds() {
    getPosition();
    // The square's side is the handle size plus 3. It is rotated about its own middle, then moved
    // so that middle lands on position, and the enclosing box is grown by 3 on each side.
    double h = getHandleSize() + 3;
    double u = h / 2.0;
    double[] coords = CoordinateRounder.createRectanglePoints(h, h);
    Utilities.rotatePoints(coords, (float) crane.getModel().getJibAngle(), u, u);
    Utilities.translatePoints(coords, position.x - u, position.y - u);
    Utilities.findBoundsOfPoints(bounds, coords);
    bounds.expand(3, 3);
    // outline is rebuilt from the same corner coordinates, because painting and hit testing read
    // it later.
    outline.removeAllPoints();
    for (int i = 0; i < coords.length / 2; i++) {
      outline.addPoint(coords[2 * i], coords[2 * i + 1]);
    }
    return bounds;
  }

  @Override
  public Cursor getCursor() {
    // The cursor direction is the jib angle plus 90, which points across the jib.
    return ResizeHandle.getCursor(crane.getModel().getJibAngle() + 90);
  }

  @Override
  public boolean containsPoint(int x, int y, int tolerance) {
    // An exact polygon test on the last built outline; the tolerance is ignored.
    return Geometry.polygonContainsPoint(outline, x, y);
  }
}
