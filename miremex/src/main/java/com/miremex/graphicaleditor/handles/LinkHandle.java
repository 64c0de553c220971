/*
 * Places a diamond handle at the midpoint of a link, pushed sideways by the link's distance, and
 * starts a LinkEditOperation when it is dragged. getPosition resolves both endpoints, derives the
 * shifted midpoint and scales it, keeping the results in fields. getBounds calls getPosition, and
 * paintFigure draws at the stored midpoint, so painting relies on an earlier getBounds or
 * getPosition call.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.model.EditableLink;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.LinkEditOperation;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

/**
 * Used to modify the distance coefficient of the link. Appears in between source and target.
 */
public class LinkHandle extends AbstractHandle
{
  /** Owner link */
  private EditableLink link;
  /** Position of midpoint */
  private PrecisionPoint midPoint = new PrecisionPoint(0, 0);
  /** Cached position of source */
  private Point sourcePoint = new Point();
  /** Cached position of target */
  private Point targetPoint = new Point();

  public LinkHandle(EditableLink link)
  {
    this.link = link;
  }

  @Override
  public Class<? extends AbstractHandleOperation> getOperationClass()
  {
    return LinkEditOperation.class;
  }

  @Override
  public Cursor getCursor()
  {
    return MireMexCursors.GE_CURVE;
  }

  @Override
  protected void paintFigure(Graphics g)
  {
    int SIZE = 3;

    // A 6 by 6 square rotated 45 degrees forms the filled diamond. The rotation is undone before
    // the blue outline is drawn; the outline has a half-diagonal of 4, so it sits just outside the
    // fill.
    g.translate(midPoint.x, midPoint.y);
    g.rotate(45);
    g.fillRectangle(-SIZE, -SIZE, SIZE * 2, SIZE * 2);
    g.rotate(-45);
    
    g.setForegroundColor(ColorConstants.blue);
    SIZE++;
    g.drawLine(0, -SIZE, SIZE, 0);
    g.drawLine(SIZE, 0, 0, SIZE);
    g.drawLine(0, SIZE, -SIZE, 0);
    g.drawLine(-SIZE, 0, 0, -SIZE);
  }

  @Override
  public Point getPosition()
  {
    // A connected end comes from the attached element through ConnectionHelper; a free end uses
    // the point stored on the link.
    if (link.isSourceConnected())
      ConnectionHelper.findConnectablePoint(link.getModel().getSource(), sourcePoint);
    else
      sourcePoint = link.getSourcePoint();
    if (link.isTargetConnected())
      ConnectionHelper.findConnectablePoint(link.getModel().getTarget(), targetPoint);
    else
      targetPoint = link.getTargetPoint();

    // The sums are int, so the average truncates: source (0, 0) and target (101, 0) give x 50.
    midPoint.setPreciseLocation((sourcePoint.x + targetPoint.x) / 2,
                                (sourcePoint.y + targetPoint.y) / 2);

    // shift the midpoint perpendicular to the link by the link distance
    if (Math.abs(link.getDistance()) > 1) {
      // m is half the link length. m / denominator works out to (m² + distance²) / (2 |distance|),
      // the radius of the circle through both endpoints and the shifted midpoint. The shift is
      // applied only while that radius stays under 1000; source (0, 0), target (100, 0) and
      // distance 20 give m 50 and radius 72.5.
      double m = Math.hypot(midPoint.x - sourcePoint.x, midPoint.y - sourcePoint.y);
      double denominator = Math.abs(Math.sin(2 * Math.atan2(Math.abs(link.getDistance()), m)));
      if (m / denominator < 1000) {
        double d = Math.hypot(sourcePoint.x - targetPoint.x, sourcePoint.y - targetPoint.y);
        // (nx, ny) is the unit normal (dy, -dx) / d times the distance; in the example it is (0,
        // -20), moving the midpoint to (50, -20).
        double nx = link.getDistance() * (targetPoint.y - sourcePoint.y) / d;
        double ny = link.getDistance() * (sourcePoint.x - targetPoint.x) / d;
        double mx = midPoint.x + nx;
        double my = midPoint.y + ny;
        // Truncated to whole model units before scaling.
        midPoint.setLocation((int) mx, (int) my);
      }
    }

    // Scales the field in place, so the returned point is in screen coordinates.
    midPoint.scale(scale);

    return midPoint;
  }

  @Override
  public Rectangle getBounds()
  {
    getPosition();
    int offset = 4;
    // A 9 by 9 box starting 4 left of and above the rounded-up midpoint, covering the outline
    // diamond's reach of 4.
    bounds.x = (int) Math.ceil(midPoint.x) - offset;
    bounds.y = (int) Math.ceil(midPoint.y) - offset;
    bounds.width = 9;
    bounds.height = 9;
    return bounds;
  }

  @Override
  public boolean containsPoint(int x, int y, int tolerance)
  {
    return super.containsPoint(x, y, tolerance);
  }
}
