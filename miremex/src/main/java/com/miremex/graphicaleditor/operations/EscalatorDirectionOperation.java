/*
 * Sets an escalator's movement direction from where its handle is dragged along the escalator
 * group. The pointer is taken out of view scale, made relative to the group's position and turned
 * back by the group's rotation, which is captured once at construction. A point past the lower
 * landing length plus half the length means UP; anything else means DOWN. An editable that can
 * validate is checked against a set holding only its own origin.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorMovementDirection;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalator;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.UiStrings;

import java.util.HashSet;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class EscalatorDirectionOperation extends AbstractHandleOperation {

  protected IEditable         editable;
  /**
   * Direction before the drag, read in the constructor.
   */
  protected EscalatorMovementDirection initialDirection;
  private String              operationName;
  private HashSet<OMAbstractModelElement> validationOrigins;
  
  float groupRotation = 0f;
  
  public EscalatorDirectionOperation(IEditable editable) {
    this(editable, UiStrings.ESCALATOR_DIRECTION_OPERATION_PREFIX + " " + editable.getModel().getName());
  }
  
  public EscalatorDirectionOperation(IEditable editable, String operationName) {
    this.editable = editable;
    this.operationName = operationName;
    initialDirection = ((OMEscalator)editable.getModel()).getMovementDirection();
  
    // The model must be an OMEscalator whose parent is an EscalatorGroup, or these casts fail.
    groupRotation = ((EscalatorGroup)editable.getModel().getParent()).getRotation();
    
    if (editable instanceof IValidateable) {
      this.setValidation(true);
      validationOrigins = new HashSet<>(1, 1);
      validationOrigins.add(((IValidateable)editable).getOrigin());
    }
  }
  
  @Override
  public void update() {
    updateDirection();
  }
  
  private void updateDirection(){
    OMEscalator escalator = (OMEscalator) editable.getModel();
    EscalatorGroup parent = ((EscalatorGroup)escalator.getParent());
  
    PrecisionPoint location = new PrecisionPoint(getLocation());
    location.scale(1 / getHandle().getScale());
    location.translate(-parent.getX(), -parent.getY());
  
    CoordinateRounder.rotate(location, -groupRotation);
    
    // For example, a lower landing of 2 and a length of 10 put the boundary at x = 7; a point at
    // exactly 7 gives DOWN.
    boolean upDirection = location.preciseX() > parent.getLowerLandingLength() + parent.getLength() / 2.0;
  
    escalator.setMovementDirection(upDirection ? EscalatorMovementDirection.UP : EscalatorMovementDirection.DOWN);
    
    if (isValidation()) {
      setValid(((IValidateable) editable).validate(validationOrigins));
    }
  }
  
  @Override
  public String getOperationString() {
    return operationName;
  }
  
  @Override
  public String getStatusMessage() {
    return UiStrings.HANDLE_DRAG_STATUS_MESSAGE;
  }
  
  @Override
  public String getCoordinatesMessage() {
    // Shows the enum constant name of the current direction.
    return ((OMEscalator) editable.getModel()).getMovementDirection().name();
  }

}
