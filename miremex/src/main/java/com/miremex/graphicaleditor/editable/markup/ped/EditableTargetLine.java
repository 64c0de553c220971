/*
 * Edits a target line as a positionable polyline. Validation fails only when a two-point line has
 * both endpoints equal; lines with any other point count always pass.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IPointablePolylineModel;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;

import java.util.Set;

public class EditableTargetLine extends AbstractOriginableEditable<TargetLine> implements IPointablePolylineModel, IPositionable, IValidateable {

  public EditableTargetLine(TargetLine model) {
    super(model);
  }

  @Override
  public boolean validate(Set<OMAbstractModelElement> allElements ){
    // Only the two-point case is checked, so a longer line can still contain repeated points.
    if (model.getPointList().size() == 2) {
      return !getPoint(0).equals(getPoint(1));
    }
    return true;
  }
}
