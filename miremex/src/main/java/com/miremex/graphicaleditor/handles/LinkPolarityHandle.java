/*
 * Shows a small square at the sideways-shifted midpoint of a link and starts a LinkEditOperation
 * when it is dragged. It is visible only while the link model has a polarity. getPosition fills
 * the integer midpoint field in screen coordinates; getBounds calls it, and paintFigure reads the
 * result.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.model.EditableLink;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.LinkEditOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

/** Used to handle link polarity */
public class LinkPolarityHandle extends AbstractHandle
{
  /** Owner link */
  private EditableLink link;
  /** Position of midpoint */
  private Point midPoint = new Point(0, 0);
  /** Cached position of source */
  private Point sourcePoint = new Point();
  /** Cached position of target */
  private Point targetPoint = new Point();

  public LinkPolarityHandle(EditableLink link)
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

    g.translate(midPoint.x, midPoint.y);
    // A 6 by 6 square centred on the midpoint, filled and then outlined.
    g.fillRectangle(-SIZE, -SIZE, SIZE * 2, SIZE *2);
    g.drawRectangle(-SIZE, -SIZE, SIZE * 2, SIZE *2);
  }

  @Override
  public Point getPosition()
  {
    // Endpoints come from the connected element through ConnectionHelper, or from the link itself
    // for a free end.
    if (link.isSourceConnected())
      ConnectionHelper.findConnectablePoint(link.getModel().getSource(), sourcePoint);
    else
      sourcePoint = link.getSourcePoint();
    if (link.isTargetConnected())
      ConnectionHelper.findConnectablePoint(link.getModel().getTarget(), targetPoint);
    else
      targetPoint = link.getTargetPoint();

    // Integer averages, so odd sums truncate.
    midPoint.x = (sourcePoint.x + targetPoint.x) / 2;
    midPoint.y = (sourcePoint.y + targetPoint.y) / 2;

    // shift the midpoint perpendicular to the link by the link distance
    if (Math.abs(link.getDistance()) > 1) {
      // Unlike LinkHandle, the shift applies to any |distance| above 1, with no radius check. Both
      // lines read only source and target, so their order does not matter: source (0, 0), target
      // (100, 0) and distance 20 give d 100, y -20, and x unchanged at 50.
      double d = Math.hypot(sourcePoint.x - targetPoint.x, sourcePoint.y - targetPoint.y);
      midPoint.y = (int) (midPoint.y + link.getDistance() * (sourcePoint.x - targetPoint.x) / d);
      midPoint.x = (int) (midPoint.x + link.getDistance() * (targetPoint.y - sourcePoint.y) / d);
    }

    // Scaled in place after the int casts, so the shift is computed in model units.
    midPoint.scale(scale);

    return midPoint;
  }

  @Override
  public Rectangle getBounds()
  {
    getPosition();
    int offset = 4;
    // The same 9 by 9 box as LinkHandle, starting 4 pixels before the midpoint.
    bounds.x = (int) Math.ceil(midPoint.x) - offset;
    bounds.y = (int) Math.ceil(midPoint.y) - offset;
    bounds.width = 9;
    bounds.height = 9;
    return bounds;
  }
  
  @Override
  public boolean isVisible()
  {
    // Hidden whenever the link model's polarity is null.
    if (link.getModel().getPolarity() != null)
      return true;
    else
      return false;
  }

  @Override
  public boolean containsPoint(int x, int y, int tolerance)
  {
    return super.containsPoint(x, y, tolerance);
  }
}
