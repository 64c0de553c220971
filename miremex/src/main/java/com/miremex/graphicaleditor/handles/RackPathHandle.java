/*
 * Draws a bar across one rack of a rack storage and starts a RackPathMoveOperation when it is
 * dragged. The rack is chosen by index. getPosition maps the rack's path position and half the
 * storage height through the storage rotation and origin into scaled coordinates, and caches the
 * result for paintFigure and getBounds. containsPoint works the other way: it takes the mouse
 * point back into the rack's local frame and tests it against a box there.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableRackStorage;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.RackPathMoveOperation;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

/**
 * Handle on the shelf's racks moves the rack along the rack's path.
 */
public class RackPathHandle extends AbstractHandle
{
  /** Rack storage this handle controls */
  private EditableRackStorage rackStorage;
  /**
   * Which rack of the storage this handle moves; passed to getPathPosition and exposed by
   * getIndex.
   */
  private int index;

  public RackPathHandle(EditableRackStorage rackStorage, int index)
  {
    this.rackStorage = rackStorage;
    this.index = index;
  }

  /**
   * Handle centre in screen coordinates, refreshed by getPosition.
   */
  protected PrecisionPoint position = new PrecisionPoint();

  @Override
  protected void paintFigure(Graphics g)
  {
    int length = (int) getHandleLength();
    int width = (int) getHandleThickness();

    // Position is already scaled, hence the factor 1.0. The bar is then drawn in the rotated
    // storage frame, with its long side along the height axis.
    DrawUtilities.translateGraphics(g, position, 1.0);
    DrawUtilities.rotateGraphics(g, rackStorage.getRotation());
    g.fillRectangle(-width / 2, -length / 2, width, length);
    g.drawRectangle(-width / 2, -length / 2, width, length);
  }

  /** @return thickness of the handle line */
  private double getHandleThickness()
  {
    return 4.;
  }

  /** @return length of the handle line */
  private double getHandleLength()
  {
    // A quarter of the scaled rack height, capped at four handle sizes; height 40 at scale 1 gives
    // 10.
    return Math.min(rackStorage.getHeight() / 4 * scale, 4 * HANDLE_SIZE);
  }

  @Override
  public Rectangle getBounds()
  {
    getPosition();
    // The bounds enclose a box of the full rack height and 2*HANDLE_SIZE*scale in width, rotated
    // with the rack, which is wider than the drawn bar.
    double length = rackStorage.getHeight() * scale;
    double width = 2 * HANDLE_SIZE * scale;
    // Only two corners are rotated because the box is symmetric about its centre, so the other two
    // are their negations. The largest absolute x and y give the half extents. With rotation 0,
    // height 40, scale 1 and a handle size of 6, the corners (6, ±20) give a 12 by 40 box around
    // the centre.
    PrecisionPoint corner1 = new PrecisionPoint(width / 2, length / 2);
    PrecisionPoint corner2 = new PrecisionPoint(width / 2, -length / 2);
    CoordinateRounder.rotatePoint(corner1, rackStorage.getRotation());
    CoordinateRounder.rotatePoint(corner2, rackStorage.getRotation());
    int halfWidth = Utilities.doubleToInteger(Math.ceil(Math.max(Math.abs(corner1.preciseX()), Math.abs(corner2.preciseX()))));
    int halfLength = Utilities.doubleToInteger(Math.ceil(Math.max(Math.abs(corner1.preciseY()), Math.abs(corner2.preciseY()))));
    bounds.setLocation(position.x - halfWidth, position.y - halfLength);
    bounds.setWidth(2 * halfWidth);
    bounds.setHeight(2 * halfLength);
    return bounds;
  }

  @Override
  public Cursor getCursor()
  {
    return MireMexCursors.GE_MOVE;
  }

  @Override
  public Point getPosition()
  {
    // In the local frame, x is the rack's place along the path and y is half the storage height,
    // before rotation and translation.
    position.setPreciseLocation(rackStorage.getPathPosition(index), rackStorage.getHeight() / 2);
    CoordinateRounder.rotatePoint(position, rackStorage.getRotation());
    position.translate(rackStorage.getX(), rackStorage.getY());
    position.performScale(scale);
    return position;
  }

  @Override
  public Class<? extends AbstractHandleOperation> getOperationClass()
  {
    return RackPathMoveOperation.class;
  }

  @Override
  public boolean containsPoint(int x, int y, int tolerance)
  {
    PrecisionPoint pos = new PrecisionPoint(x, y);
    // Undoes getPosition in reverse order: unscale, remove the origin, rotate back, then subtract
    // the rack centre so the handle sits at (0, 0).
    pos.performScale(1. / scale);
    pos.translate(-rackStorage.getX(), -rackStorage.getY());
    CoordinateRounder.rotatePoint(pos, -rackStorage.getRotation());
    pos.translate(-rackStorage.getPathPosition(index), -rackStorage.getHeight() / 2);

    // Accepts 80 percent of the rack height lengthwise, and the bar thickness plus tolerance
    // across. Height 40 and tolerance 2 give |y| ≤ 16 and |x| ≤ 3, both in unscaled units.
    double length = rackStorage.getHeight() * 0.8;
    double width = getHandleThickness() + tolerance;
    if (pos.preciseX() >= -width / 2 && pos.preciseX() <= width / 2 && pos.preciseY() >= -length / 2 && pos.preciseY() <= length / 2)
      return true;
    else
      return false;
  }

  public int getIndex()
  {
    return index;
  }
}
