package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.LaneConnectOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.support.RoadEnd;
import com.miremex.ui.CoordinateRounder;
import com.miremex.util.EclipseGeometry;
import com.miremex.util.EclipsePrecisionPointList;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Path;

/**
 * Shows the small handle at a lane of a road end. These handles are used to connect lanes.
 */
public class RoadJunctionHandle extends AbstractHandle
{
  /** Owner editable */
  private IEditable        editable;
  /** Center of the junction handle point */
  private PrecisionPoint   center = new PrecisionPoint(0, 0);

  /** Direction of the handle */
  private boolean          rightLane;
  /** Road end this handle corresponds */
  private RoadEnd roadEnd;

  /** Index of the lane within road end */
  private int              laneIndex;

  /** Contains lines of the handle */
  private PointList        outline   = new EclipsePrecisionPointList();

  /**
   * Sets whether handle is currently considered, if not, then it is gray and may not be activated by mouse
   */
  private boolean          active    = true;

  /**
   * Constructs a new handle
   * 
   * @param editable
   *          - owner element
   * @param roadEnd - road end of the road element that must be handled
   * @param lane - lane of the road end
   * @param rightLane - direction
   */
  public RoadJunctionHandle(IEditable editable, RoadEnd roadEnd, int lane,
      boolean rightLane)
  {
    this.editable = editable;

    this.roadEnd = roadEnd;
    laneIndex = lane;
    this.rightLane = rightLane;
  }

  @Override
  public Class<? extends AbstractHandleOperation> getOperationClass()
  {
    return LaneConnectOperation.class;
  }

  @Override
  public Cursor getCursor()
  {
    return MireMexCursors.GE_HANDLE;
  }

  @Override
  protected void paintFigure(Graphics g)
  {
    // The outline is rebuilt by getPosition, so painting uses the points from the last getPosition
    // or getBounds call.
    Path path = new Path(null);
    PrecisionPoint pt = new PrecisionPoint();
    for (int i = 0; i < outline.size(); i++) {
      outline.getPoint(pt, i);
      if (i == 0)
        DrawUtilities.pathMoveTo(path, pt);
      else
        DrawUtilities.pathLineTo(path, pt);
    }
    path.close();

    // Inactive handles are drawn fainter.
    int lineAlpha = active ? 255 : 100;
    int fillAlpha = active ? IHandle.HANDLE_ALPHA : 50;

    g.setAlpha(lineAlpha);
    // Fills first with the current background color. Forward lanes then get a translucent blue
    // layer on top.
    g.fillPath(path);
    if (rightLane) {
      g.setAlpha(fillAlpha);
      g.setBackgroundColor(HANDLE_FOREGROUND_COLOR);
      g.fillPath(path);
    }
    g.setAlpha(lineAlpha);
    g.drawPath(path);
    // The SWT Path is a native resource and is disposed on every paint.
    path.dispose();
  }

  @Override
  public Point getPosition()
  {
    // The lane centers are relative to the owner's position, so they are translated to its
    // coordinates and then scaled.
    EclipseGeometry.setLocation(center, roadEnd.getLanePoint(laneIndex, rightLane));
    IPositionable positionable = (IPositionable) editable;
    center.translate(positionable.getX(), positionable.getY());
    center.performScale(scale);

    double width = RoadUtilities.getLaneWidth((OMAbstractModelElement) roadEnd.getElement());

    double gap = 3.;
    // The outline spans the lane width in screen pixels less a 3 px gap. Lane width 10 at scale 2
    // gives 17.
    double width2 = width * scale - gap;
    double radius = IHandle.HANDLE_SIZE + 0.;
    Vector dir = EclipseGeometry.fromVector(roadEnd.getDirection());
    Vector ortho = dir.getOrthogonalComplement();
    PrecisionPoint p1 = CoordinateRounder.offsetPoint(new PrecisionPoint(center), ortho, -width2 / 2);
    PrecisionPoint p2 = CoordinateRounder.offsetPoint(new PrecisionPoint(center), ortho, width2 / 2);
    // Both sides move back by radius - 1 = 5 px, and p3/p4 move forward by 6. The strip runs from
    // 5 px behind the center to 1 px past it.
    CoordinateRounder.offsetPoint(p1, dir, -radius + 1);
    CoordinateRounder.offsetPoint(p2, dir, -radius + 1);
    PrecisionPoint p3 = CoordinateRounder.offsetPoint(new PrecisionPoint(p1), dir, radius);
    PrecisionPoint p4 = CoordinateRounder.offsetPoint(new PrecisionPoint(p2), dir, radius);
    // The order p1, p2, p4, p3 walks the corners around the rectangle, so the polygon does not
    // cross itself.
    outline.removeAllPoints();
    outline.addPoint(p1);
    outline.addPoint(p2);
    outline.addPoint(p4);
    outline.addPoint(p3);

    return center;
  }

  @Override
  public Rectangle getBounds()
  {
    getPosition();
    Utilities.findBoundsOfPoints(bounds, outline);
    // The 2 px margin leaves room for the outline stroke.
    bounds.expand(2, 2);
    return bounds;
  }

  @Override
  public boolean containsPoint(int x, int y, int tolerance)
  {
    // A hit is a point inside the outline or within tolerance + 2 pixels of its edges. It uses the
    // outline from the last getPosition call.
    if (!outline.polylineContainsPoint(x, y, tolerance + 2) && !outline.polygonContainsPoint(x, y))
      return false;
    else
      return true;
  }

  /**
   * @return road end of the associated road element
   */
  public RoadEnd getRoadEnd()
  {
    return roadEnd;
  }

  /**
   * @return lane index
   */
  public int getIndex()
  {
    return laneIndex;
  }

  /**
   * @return road direction
   */
  public boolean isRightLane()
  {
    return rightLane;
  }

  /**
   * Changes active state of the handle
   */
  public void setActive(boolean active)
  {
    this.active = active;
  }
}
