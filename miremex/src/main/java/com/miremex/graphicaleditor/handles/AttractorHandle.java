/*
 * Rotation handle drawn as a small triangle outside an editable and dragged with the rotate
 * operation. getPosition rebuilds the four-point shape in the shared points array at getRadius()
 * from the origin. It then rotates the shape by the editable's rotation minus 90 degrees and
 * anchors the first point to the scaled editable position plus getPositionDiff(). paintFigure and
 * containsPoint read that array afterwards, so getPosition, through getBounds, has to run before
 * them. Subclasses can change the offset, radius and triangle length through the protected
 * getters.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public class AttractorHandle extends AbstractHandle {
  protected static final int[] DASH = new int[] { 1, 4 };
  private Rectangle clipRect = new Rectangle();
  protected IEditable editable;
  protected PrecisionPoint position = new PrecisionPoint(0, 0);
  /**
   * Flat x,y pairs. Pair 0 is the anchor, where the handle sits and where hit tests are centred;
   * pairs 1 to 3 form the triangle. getPosition overwrites these initial values.
   */
  protected double[] points = { 0, 0, -3, 0, 0, 5, 3, 0 };
  
  public AttractorHandle(IEditable editable) {
    this.editable = editable;
  }

  @Override
  public Class<? extends AbstractHandleOperation> getOperationClass() {
    return RotateOperation.class;
  }

  @Override
  public Cursor getCursor() {
    return MireMexCursors.GE_ROTATION;
  }

  protected double[] getPositionDiff() {
    return new double[] { 0, 0 };
  }

  @Override
  protected void paintFigure(Graphics graphics) {
    // Widens the clip by 1000 pixels on each side so drawing outside the handle's own small bounds
    // is not cut off.
    graphics.getClip(clipRect);
    clipRect.expand(1000, 1000);
    graphics.setClip(clipRect);
    graphics.setAntialias(1);
    IPositionable posable = (IPositionable) editable;
    double[] diff = getPositionDiff();
    // Drawing is done relative to the scaled editable position, which is the same origin the
    // rotated points use in getPosition.
    graphics.translate((float) ((posable.getX() + diff[0]) * scale), (float) ((posable.getY() + diff[1]) * scale));
    graphics.setLineStyle(1);
    PointList pl = new PointList();
    // Starts at pair 1 and skips the anchor, so the polygon is only the triangle.
    for (int i = 1; i < points.length / 2; i++) {
      int idx = 2 * i;
      pl.addPoint(new PrecisionPoint(points[idx], points[idx + 1]));
    }
    graphics.fillPolygon(pl);
    graphics.drawPolygon(pl);
  }

  @Override
  public Point getPosition() {
    double w = getRadius();
    double h = getHeight();
    // With radius 12 and height 7, the unrotated triangle is (4, 12), (0, 19), (-4, 12) and the
    // anchor is (0, 12): the base lies 12 from the origin and the tip 7 further out along +y.
    points[0] = 0;
    points[1] = w;
    points[2] = 4;
    points[3] = w;
    points[4] = 0;
    points[5] = w + h;
    points[6] = -4;
    points[7] = w;
    // Rotating about (0, 0) keeps the shape relative to the editable origin, so the same array
    // serves both translated drawing and absolute hit testing.
    Utilities.rotatePoints(points, getRotation(), 0d, 0d);

    double[] diff = getPositionDiff();
    IPositionable posable = (IPositionable) editable;
    position.setPreciseX((posable.getX() + diff[0]) * scale + points[0]);
    position.setPreciseY((posable.getY() + diff[1]) * scale + points[1]);
    return position;
  }

  protected float getRotation() {
    return -90 + ((IRotatable) editable).getRotation();
  }

  protected double getHeight() {
    return 7;
  }

  protected double getRadius() {
    return 12;
  }

  @Override
  public Rectangle getBounds() {
    getPosition();
    // The 24-pixel square is centred on the anchor point, not on the editable.
    bounds.x = (int) (position.x - getRadius());
    bounds.y = (int) (position.y - getRadius());
    bounds.width = (int) (getRadius() * 2);
    bounds.height = (int) (getRadius() * 2);
    return bounds;
  }

  @Override
  public boolean containsPoint(int x, int y, int tolerance) {
    // Called for its side effect of refreshing points. A hit is any point strictly within 3 +
    // tolerance pixels of the anchor.
    getBounds();
    IPositionable posable = (IPositionable) editable;
    double[] diff = getPositionDiff();
    return Math.hypot(x - (int) ((posable.getX() + diff[0]) * scale + points[0]),
        y - (int) ((posable.getY() + diff[1]) * scale + points[1])) < 3 + tolerance;
  }
}
