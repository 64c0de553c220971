/*
 * For an action-chart element that has a predecessor, appends to the command list the
 * return-consistency command built for that predecessor, if one is produced.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.action.ActionChartUtilities;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;

import java.util.List;

public class EditHelper {
    public static void addEditExtraCommands(OMAbstractModelElement element, List<ICommand> commands) {
        ICommand command;
        if (element instanceof OMAbstractActionElement) {
            OMAbstractActionElement ae = (OMAbstractActionElement) element;
            // The assignment inside the condition keeps a null command out of the list.
            if (ae.getPrevious() != null && (command = ActionChartUtilities.createReturnConsistencyCommand(ae.getPrevious())) != null) {
                commands.add(command);
            }
        }
    }
}
