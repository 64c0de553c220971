/*
 * Wraps a services model in the generic graphical editable, adding no behaviour of its own.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;

public class EditableServices extends AbstractGraphicalEditable<Services> {
  public EditableServices(Services model) {
	  super(model);
  }
}
