/*
 * Adds no behaviour of its own, specialising the offset editable to rail stoplines.
 */
package com.miremex.graphicaleditor.editable.markup.rail;

import com.miremex.graphicaleditor.editable.markup.EditableOffset;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailStopline;

public class EditableRailStopline extends EditableOffset<OMRailStopline> {

  public EditableRailStopline(OMRailStopline model) {
    super(model);
  }
}
