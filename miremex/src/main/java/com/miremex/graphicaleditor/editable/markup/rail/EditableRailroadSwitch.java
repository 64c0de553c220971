package com.miremex.graphicaleditor.editable.markup.rail;

import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;

/**
 * Rail switch node that inherits all connection and path-splitting behaviour from the point node
 * base and marks itself as rail-connectable.
 */
public class EditableRailroadSwitch extends AbstractEditablePointNode<RailroadSwitch> implements RailConnectable {

  public EditableRailroadSwitch(RailroadSwitch model) {
    super(model);
  }


}
