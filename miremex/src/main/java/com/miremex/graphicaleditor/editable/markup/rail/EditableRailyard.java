package com.miremex.graphicaleditor.editable.markup.rail;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailyard;

import java.util.Set;

/**
 * Wraps a railyard model in the generic graphical editable. Its affected-properties query returns
 * null.
 */
public class EditableRailyard extends AbstractGraphicalEditable<OMRailyard> {
  public EditableRailyard(OMRailyard model) {
	  super(model);
  }

  @Override
  public Set<String> getAffectedProperties() {
    return null;
  }
}
