/*
 * Static helpers for building property change commands. One emits a change command only when the
 * property's current value differs from the new one, and one wraps a list of simple property
 * operations into a single named compound command.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StructuredSelection;

public class CommandUtils {

    private CommandUtils() {

    }

    public static boolean createCommandWithCheck(Consumer<ICommand> commands, OMAbstractModelElement object, String propertyName, Object newValue) {
        Object oldValue = ModelUtilities.getPropertyValue(object, propertyName);
        // Null-aware inequality: old null and new null gives no command, old "a" and new "a" gives
        // none, and old null with new "a" gives one.
        boolean createCommand = oldValue != null ? !oldValue.equals(newValue) : newValue != null;
        if(createCommand){
            commands.accept(new PropertyChangeCommand(new StructuredSelection(object), propertyName, newValue));
            // Returns true only when a command was actually emitted, so callers can tell whether
            // anything changed.
            return true;
        }
        return false;
    }

    public static boolean createCommandWithCheck(Collection<ICommand> commands, OMAbstractModelElement object, String propertyName, Object newValue) {
        // Collection variant; the command is appended through add.
        return createCommandWithCheck(commands::add, object, propertyName, newValue);
    }

    public static ICommand convertToNewPropertyChangeCommandsWithCompoundCommand(String name, List<SimplePropertyChangeOperation> simplePropertyChangeOperations) {
        CompoundCommand command = new CompoundCommand(name);
        // Operations are added in list order, so the compound executes them in that order and
        // undoes them in reverse.
        simplePropertyChangeOperations.stream()
                .map(o -> PropertyChangeCommandFactory.createCommand(new StructuredSelection(o.getElement()), o.getPropertyName(), o.getNewValue()))
                .forEach(command::addCommand);
        return command;
    }

}
