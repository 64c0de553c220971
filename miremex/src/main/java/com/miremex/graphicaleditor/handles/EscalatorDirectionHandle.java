/*
 * Draws a small triangle beside an escalator that shows its movement direction, and starts an
 * EscalatorDirectionOperation when it is dragged. getPosition works out the triangle's centre in
 * unscaled model coordinates from the escalator group's geometry. It caches that centre and the
 * group rotation in fields. getBounds calls getPosition first; paintFigure and containsPoint then
 * read the cached values and multiply them by the handle scale. Hit testing uses a circle, not the
 * drawn triangle.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.ped.EditableSingleEscalator;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.EscalatorDirectionOperation;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorMovementDirection;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalator;
import com.miremex.ui.CoordinateRounder;
import com.miremex.util.EclipsePrecisionPointList;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;

/**
 * Displays triangle shape to change the direction of the escalator.
 */
public class EscalatorDirectionHandle extends AbstractHandle
{
  /** Maximal radius where handle works */
  private static final double    HANDLE_RADIUS    = 6. * 2.;

  /**
   * Escalator whose origin object, parent group and model supply the handle's coordinates and its
   * direction.
   */
  protected EditableSingleEscalator editable;
  /** Center of the direction triangle */
  protected PrecisionPoint       position         = new PrecisionPoint(0, 0);

  /** Adjustments of the triangle points */
  protected double[]             points           = { 0, -4, 0, 4, 10, 0 };

  /** Additional rotation of the escalator */
  protected float                rotation         = 0;
  /** Caches clip rectangle */
  private Rectangle              clipRect         = new Rectangle();

  /**
   * Constructs new handle
   * 
   * @param editable - Escalator figure that is managed by the handle
   */
  public EscalatorDirectionHandle(EditableSingleEscalator editable)
  {
    this.editable = editable;
  }

  @Override
  public Point getPosition()
  {
    OMEscalator escalator = editable.getOrigin();
    EscalatorGroup group = (EscalatorGroup) escalator.getParent();

    // Starts from the escalator's own offset, as filled in by Utilities.getEscalatorPosition.
    PrecisionPoint localPoint = new PrecisionPoint(0, 0);
    Utilities.getEscalatorPosition(localPoint, escalator);
    // Lands just past the middle of the moving section: the lower landing plus half the length,
    // then 10 more units on the side given by the direction sign, and halfway across the width.
    // With a sign of +1, lower landing 20, length 60 and width 16, this adds (60, 8).
    localPoint.translate(group.getLowerLandingLength() + group.getLength() / 2.
        + 10 * Utilities.getDirectionSign(editable.getModel()), group.getWidth() / 2.);

    double globalX = group.getX();
    double globalY = group.getY();
    // Stored as a side effect; paintFigure rotates by this field, so it is current only after
    // getPosition has run.
    rotation = group.getRotation();
    // The local offset is rotated before the group origin is added, so the handle turns with the
    // group around that origin.
    CoordinateRounder.rotatePoint(localPoint, rotation);

    // in EO coordinates
    position.setPreciseLocation(globalX, globalY);
    // Result stays unscaled; callers multiply by scale themselves.
    position.translate(localPoint);
    return position;
  }

  /**
   * @return 0 or 180 degrees (depending on the movement direction of the object)
   */
  private float getDirectionAngle()
  {
    // UP keeps the triangle pointing along +x of the rotated frame; any other direction flips it
    // by 180.
    return editable.getModel().getMovementDirection() == EscalatorMovementDirection.UP ? 0 : 180;
  }

  @Override
  public Class<? extends AbstractHandleOperation> getOperationClass()
  {
    return EscalatorDirectionOperation.class;
  }

  @Override
  public Cursor getCursor()
  {
    return MireMexCursors.GE_ROTATION;
  }
 
  @Override
  protected void paintFigure(Graphics g)
  {
    // Widens the current clip by 1000 on each side, so parts of the drawing outside the old clip
    // are not cut off.
    g.getClip(clipRect);
    clipRect.expand(1000, 1000);
    g.setClip(clipRect);
    g.setAntialias(SWT.ON);
    // model to absolute
    g.translate((float) (position.preciseX() * scale), (float) (position.preciseY() * scale));
    g.setLineStyle(SWT.LINE_SOLID);
    // Group rotation plus 0 or 180 turns the tip vertex (10, 0) of points toward the movement
    // direction.
    g.rotate(rotation + getDirectionAngle());

    // After the translate, the vertices are in screen pixels, so the arrow keeps its size at any
    // zoom.
    EclipsePrecisionPointList polygon = new EclipsePrecisionPointList(points);
    g.fillPolygon(polygon);
    g.drawPolygon(polygon);
  }

  /**
   * Takes into account rotation of the escalator
   * 
   * @see com.miremex.graphicaleditor.handles.AbstractHandle#getBounds()
   */
  @Override
  public Rectangle getBounds()
  {
    // Refreshes position and rotation before the box is built.
    getPosition();
    // A fixed 24-pixel square centred on the scaled position; position (50, 30) at scale 2 gives
    // (88, 48, 24, 24).
    bounds.x = (int) (position.x * scale - HANDLE_RADIUS);
    bounds.y = (int) (position.y * scale - HANDLE_RADIUS);
    bounds.width = (int) (2 * HANDLE_RADIUS);
    bounds.height = (int) (2 * HANDLE_RADIUS);
    return bounds;
  }

  @Override
  public boolean containsPoint(int x, int y, int tolerance)
  {
    getBounds();
    // Hit when the distance from the scaled centre is below 12 plus tolerance; with the centre at
    // (100, 60), the point (105, 60) is 5 away and hits.
    if (Math.hypot(x - position.preciseX() * scale, y - position.preciseY() * scale) < HANDLE_RADIUS + tolerance)
      return true;
    else
      return false;
  }

}
