/*
 * Diamond handle at the middle of an arc's sweep, dragged with the middle-point operation. Its
 * position is computed the same way as the arc end points: on the rotated ellipse around the arc
 * centre, then scaled and truncated to whole pixels.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.editable.presentation.EditableArc;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.ArcMiddlePointOperation;

import org.eclipse.draw2d.geometry.Point;

public class ArcMiddlePointHandle extends AbstractDiamondHandle {
  private EditableArc arc;

  public ArcMiddlePointHandle(EditableArc arc) {
    this.arc = arc;
  }

  @Override
  public Class<? extends AbstractHandleOperation> getOperationClass() {
    return ArcMiddlePointOperation.class;
  }

  @Override
  public Point getPosition() {
    double centerX = arc.getX();
    double centerY = arc.getY();
    double radiusX = (arc.getWidth()) / 2d;
    double radiusY = (arc.getHeight()) / 2d;
    double rotation = Math.toRadians(arc.getRotation());
    // Halfway angle: start 30 with sweep 120 gives 30 + 90 + 60 = 180, which the sine and minus
    // cosine below place at (0, radiusY) before rotation.
    double angle = (arc.getStartAngle() + 90 + arc.getAngle() / 2);
    double x = radiusX * Math.sin(Math.toRadians(angle));
    double y = -radiusY * Math.cos(Math.toRadians(angle));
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
