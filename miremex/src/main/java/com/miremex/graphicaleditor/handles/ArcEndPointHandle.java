/*
 * Handle at one end of an arc. getPosition places it on the arc's rotated ellipse at the start
 * angle, or at start plus sweep when the START_ANGLE bit is clear. getOperationClass picks the
 * angle-only or the end-point drag operation from the ANGLE_ONLY_MODE bit.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.editable.presentation.EditableArc;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.ArcAngleOperation;
import com.miremex.graphicaleditor.operations.ArcEndPointOperation;

import org.eclipse.draw2d.geometry.Point;

public class ArcEndPointHandle extends AbstractArcAngleHandle {
  private EditableArc arc;

  public ArcEndPointHandle(EditableArc arc, int type) {
    this.arc = arc;
    this.type = type;
  }

  @Override
  public Class<? extends AbstractHandleOperation> getOperationClass() {
    if ((type & ANGLE_ONLY_MODE) > 0) {
      return ArcAngleOperation.class;
    } else {
      return ArcEndPointOperation.class;
    }
  }

  @Override
  public Point getPosition() {
    double centerX = arc.getX();
    double centerY = arc.getY();
    double radiusX = (arc.getWidth()) / 2d;
    double radiusY = (arc.getHeight()) / 2d;
    double rotation = Math.toRadians(arc.getRotation());
    // x uses sine and y uses minus cosine, so adding 90 makes 0 degrees point along +x. For
    // example, start 0 on radii 10 by 5 gives (10, 0) before rotation.
    double angle = arc.getStartAngle() + 90;
  
    if ((type & START_ANGLE) <= 0) {
      angle += arc.getAngle();
    }
    double x = radiusX * Math.sin(Math.toRadians(angle));
    double y = -radiusY * Math.cos(Math.toRadians(angle));
    // Rotates the offset by the arc's rotation about the centre, then moves it to the centre and
    // scales it; the int casts truncate toward zero.
    double rotatedX = x * Math.cos(rotation) - y * Math.sin(rotation);
    y = x * Math.sin(rotation) + y * Math.cos(rotation);
    x = rotatedX;
    x += centerX;
    y += centerY;
    position.x = (int) (x * scale);
    position.y = (int) (y * scale);
    return position;
  }
}
