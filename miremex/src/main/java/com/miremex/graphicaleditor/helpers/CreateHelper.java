/*
 * Supplies extra commands to run when a model element is created: action elements get theirs from
 * ActionChartUtilities, and every other seed gets an empty list.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.action.ActionChartUtilities;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;

import java.util.Collection;
import java.util.Collections;

public class CreateHelper {
	
  public static Collection<? extends ICommand> createAdditionalCommands(OMAbstractModelElement seed) {
    if  (seed instanceof OMAbstractActionElement) {
      return ActionChartUtilities.createAdditionalCommandsForCreate((OMAbstractActionElement) seed);
    }
    return Collections.emptyList();
  }
}
