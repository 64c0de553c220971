/*
 * Drags one edge of an object's blocked zone around the object's position. update() takes the
 * pointer out of view scale and makes it relative to the object. It measures the pointer's angle
 * from the reference vector, minus the object's rotation, and snaps it unless ALT is held. New
 * start and sweep angles then go to the working model, always computed from the unchanged origin
 * model, and the operation is marked valid or not by validating the editable.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.markup.IEditableWithBlockedZone;
import com.miremex.graphicaleditor.handles.BlockedZoneHandle;
import com.miremex.objectmodel.elements.graphical.markup.material.IMarkupWithBlockedZone;
import com.miremex.ui.CoordinateRounder;

import java.util.Collections;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

public class BlockedZoneOperation extends AbstractHandleOperation {
  
  private IEditableWithBlockedZone editable;
  
  public BlockedZoneOperation(IEditableWithBlockedZone editable) {
    this.editable = editable;
    setValidation(true);
  }
  
  @Override
  public void update() {
    PrecisionPoint location = new PrecisionPoint();
    location.setLocation(getLocation());
    location.performScale(1 / getHandle().getScale());
    location.translate(-editable.getX(), -editable.getY());
    Vector p = new Vector(location);
    double angle = CoordinateRounder.angleBetween(CoordinateRounder.REFERENCE_VECTOR, p);
    angle = CoordinateRounder.normalizeAngle(angle - editable.getRotation());
    double length = p.getLength();
    if (!isModifier(ALT)) {
      angle = getSnapManager().getSnappedAngle((float)angle, length);
    }
    IMarkupWithBlockedZone originModel = editable.getOrigin();
    IMarkupWithBlockedZone resultModel = editable.getModel();
  
  
    // handle type 2 moves the end of the blocked zone, the other one moves its start
    if(((BlockedZoneHandle)getHandle()).getType() == 2){
      // The sweep becomes the pointer angle minus the original start. CTRL keeps the original
      // sweep and moves the start instead. With SHIFT, an original start of 0 and sweep of 90 with
      // the end dragged to 100 give a difference of -10, so the start becomes -5 and the sweep
      // 100.
      double resultAngle = CoordinateRounder.normalizeAngle(angle - originModel.getBlockedZoneStartAngle());
      if (isModifier(CTRL)) {
        resultAngle = originModel.getBlockedZoneAngle();
        resultModel.setBlockedZoneStartAngle(angle - resultAngle);
      }
      resultModel.setBlockedZoneAngle(resultAngle);
      if (isModifier(SHIFT)) {
        double angleDiff = originModel.getBlockedZoneAngle() - resultModel.getBlockedZoneAngle();
        resultModel.setBlockedZoneStartAngle(originModel.getBlockedZoneStartAngle() + angleDiff / 2d);
        resultModel.setBlockedZoneAngle(originModel.getBlockedZoneAngle() - angleDiff);
      }
    }
    else {
  
      // The original end stays fixed, so the sweep is the original end angle minus the pointer
      // angle. SHIFT is checked after CTRL and overrides it. For example, an original start of 10
      // and sweep of 80 with the pointer at 0 give a SHIFT sweep of 80 + 2 * 10 = 100.
      double finalAngle = CoordinateRounder.normalizeAngle((originModel.getBlockedZoneAngle() + originModel.getBlockedZoneStartAngle()) - angle);
      if (isModifier(CTRL)) {
        finalAngle = originModel.getBlockedZoneAngle();
      }
      if (isModifier(SHIFT)) {
        double startAngleDiffPrev = originModel.getBlockedZoneStartAngle() - angle;
        finalAngle = originModel.getBlockedZoneAngle() + startAngleDiffPrev * 2d;
      }
      resultModel.setBlockedZoneStartAngle(angle);
      resultModel.setBlockedZoneAngle(finalAngle);
    }
    setValid(editable.validate(Collections.emptySet()));
  }
  
}
