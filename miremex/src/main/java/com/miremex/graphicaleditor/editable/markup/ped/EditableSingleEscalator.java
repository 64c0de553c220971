/*
 * Gives a read-only position for an escalator model. When the escalator sits inside an escalator
 * group, its stored placement is treated as relative to the group: that offset is rotated by the
 * group's rotation and added to the group's location. Otherwise the escalator's own coordinates
 * are used as they are. Every coordinate setter is a no-op, so position follows only the model.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalator;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EditableSingleEscalator extends AbstractOriginableEditable<OMEscalator> {

  /**
   * A single point reused on every getPosition call; callers get this same instance, and it is
   * overwritten each time a position is requested.
   */
  private PrecisionPoint position = new PrecisionPoint();
  
  public EditableSingleEscalator(OMEscalator origin) {
    super(origin);
  }

  @Override
  public double getX() {
    // Recomputes the full position through getPosition, so X always matches the current group
    // placement.
    return getPosition().preciseX();
  }

  @Override
  public double getY() {
    return getPosition().preciseY();
  }

  @Override
  public void setX(double x) {
    // not supported
  }

  @Override
  public void setY(double y) {
    // not supported
  }

  @Override
  public Point getPosition() {
    // Recomputed on every call rather than cached, so moving or rotating the parent group is
    // picked up immediately.
    computeEscalatorPosition(position, getOrigin());
    return position;
  }

  /**
   * Writes into the given point instead of allocating a new one. Example: a group at (100, 50)
   * with rotation 0 and a relative offset of (10, 0) gives (110, 50).
   */
  private static void computeEscalatorPosition(PrecisionPoint position, OMEscalator escalator) {
    if (escalator.getParent() instanceof EscalatorGroup) { // moved by group offsets
      EscalatorGroup parent = (EscalatorGroup)escalator.getParent();

      PrecisionPoint relativePosition = new PrecisionPoint(0, 0); // relative position
      Utilities.getEscalatorPosition(relativePosition, escalator);

      double parentX = parent.getX();
      double parentY = parent.getY();

      // The offset is rotated before translation, so the group's rotation pivots its escalators
      // around the group's own location.
      CoordinateRounder.rotate(relativePosition, parent.getRotation());
      position.setPreciseLocation(parentX, parentY);
      position.translate(relativePosition);
    }
    else { // position is absolute
      position.setPreciseLocation(escalator.getX(), escalator.getY());
    }
  }
  
  @Override
  public void setPosition(Point point){
    // not supported
  }

  @Override
  public void setPosition(double x, double y) {
    // not  supported
  }
}
