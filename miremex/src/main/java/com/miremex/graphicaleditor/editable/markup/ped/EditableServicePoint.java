/*
 * Wraps a service point model for the graphical editor. Rotation reads and writes go straight to
 * the model. The origin element starts as the model itself and is held separately.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServicePoint;

import java.util.Set;

public class EditableServicePoint extends AbstractGraphicalEditable<ServicePoint> implements IOriginable, IRotatable {

  /**
   * The element this editable reports as its origin. The constructor sets it to the wrapped model,
   * and setOrigin can replace it later.
   */
  private OMAbstractModelElement origin;
  
  /**
   * Passes the model to the superclass before setOrigin, so the origin refers to the same model
   * object that is being edited.
   */
  public EditableServicePoint(ServicePoint model) {
    super(model);
    setOrigin(model);
  }

  @Override
  public Set<String> getAffectedProperties() {
    return null;
  }
  
  @Override
  public float getRotation(){
    return model.getRotation();
  }

  @Override
  public void setRotation(float value) {
    model.setRotation(value);
  }

  @Override
  public OMAbstractModelElement getOrigin() {
    return origin;
  }

  @Override
  public void setOrigin(OMAbstractModelElement origin) {
    this.origin = origin;
  }
}
