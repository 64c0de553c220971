/*
 * Round handle on the edge of a blocked zone, at its start angle, or at start plus the zone's
 * sweep when type is exactly END_ANGLE. getPosition puts a point at the zone radius on the +x
 * axis, rotates it by the model angle plus the zone rotation, moves it to the zone centre and
 * scales it.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.editable.markup.IEditableWithBlockedZone;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.BlockedZoneOperation;
import com.miremex.objectmodel.elements.graphical.markup.material.IMarkupWithBlockedZone;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.geometry.Point;

public class BlockedZoneHandle extends AbstractArcAngleHandle {
  private IEditableWithBlockedZone zone;


  public BlockedZoneHandle(IEditableWithBlockedZone zone, int type) {
    this.zone = zone;
    this.type = type;
  }

  @Override
  public Point getPosition() {
    IMarkupWithBlockedZone mark = zone.getModel();
    double angle = mark.getBlockedZoneStartAngle() + zone.getRotation();
    // This is an equality check, not a bit test, so a type that combines END_ANGLE with other
    // flags keeps the start angle.
    if (type == END_ANGLE) {
      angle += mark.getBlockedZoneAngle();
    }
    position.setPreciseLocation(zone.getRadius(), 0d);
    CoordinateRounder.rotatePoint(position, (float) angle);
    position.translate(zone.getX(), zone.getY());
    position.performScale(scale);
    return position;
  }

  @Override
  public Class<? extends AbstractHandleOperation> getOperationClass() {
    return BlockedZoneOperation.class;
  }
}
