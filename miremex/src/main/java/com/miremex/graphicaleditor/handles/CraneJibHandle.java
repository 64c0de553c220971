/*
 * Diamond handle at the tip of a crane jib, dragged with the jib operation. A point at the jib
 * length on the +x axis is rotated by the jib angle plus the crane rotation, moved to the crane
 * position and scaled.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.editable.markup.EditableCrane;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.CraneJibOperation;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.geometry.Point;

public class CraneJibHandle extends AbstractDiamondHandle {
  private EditableCrane crane;

  public CraneJibHandle(EditableCrane crane) {
    this.crane = crane;
  }

  @Override
  public Point getPosition() {
    position.setPreciseLocation(crane.getLenght(), 0d);
    CoordinateRounder.rotatePoint(position, (float) crane.getModel().getJibAngle() + crane.getRotation());
    position.translate(crane.getX(), crane.getY());
    position.performScale(scale);
    return position;
  }

  @Override
  public Class<? extends AbstractHandleOperation> getOperationClass() {
    return CraneJibOperation.class;
  }

  @Override
  protected int getHandleSize() {
    // Shrinks to 4 pixels when the jib is 15 pixels or shorter on screen; for example, length 10
    // at scale 1.5 gives 15 and so 4.
    if (getScale() * crane.getLenght() <= 15.0) {
      return 4;
    }
    return 6;
  }
}
