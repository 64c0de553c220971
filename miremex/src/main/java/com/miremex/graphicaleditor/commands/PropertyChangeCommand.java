/*
 * Records the property changes made to one model element while a listener is attached, then
 * replays them as an undoable command. Between startListen and stopListen, each property event
 * from the element keeps the first old value and the latest new value under the property name.
 * execute and redo write the new values back inside a workspace transaction, and undo writes the
 * old values. Two such commands with the same command name and the same element can be merged, so
 * a run of edits undoes as one step.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.beans.PropertyChangeListener;
import java.util.HashMap;

public class PropertyChangeCommand
    extends ElementCommand
    implements ICombinableCommand {

  /**
   * map (property name, old value)
   */
  private final HashMap<Object, Object> oldValues = new HashMap<Object, Object>();

  /**
   * map (property name, new value)
   */
  private final HashMap<Object, Object> newValues = new HashMap<Object, Object>();

  /**
   * Set only by startListen and stopListen, so it tells whether the listener is registered;
   * transient keeps it out of serialized state.
   */
  private transient boolean listening;

  private final PropertyChangeListener listener =
      (evt) -> {
          String propertyName = evt.getPropertyName();
          // Events from any source other than this command's element, and events whose name
          // isDepricatedProperty accepts, are ignored.
          if (evt.getSource() == getElement() && !isDepricatedProperty(propertyName)) {
            // Only the first old value per property is kept. For example, width 10→20 then 20→30
            // leaves old 10 and new 30, so undo returns to the state before listening began.
            if (!oldValues.containsKey(propertyName))
              oldValues.put(propertyName, evt.getOldValue());
            newValues.put(propertyName, evt.getNewValue());
          }
        };
  /**
   * Names in this fixed set are never recorded by the listener. A null name throws
   * NullPointerException.
   */
  public static boolean isDepricatedProperty(String propertyName) {
    return propertyName.equals("Size") ||
        propertyName.equals("bounds") ||
        propertyName.equals("Indicator added") ||
        propertyName.equals("Indicator removed") ||
        propertyName.equals("Indicators changed") ||
        propertyName.equals("Java Package Name") ||
        propertyName.equals("Connection changed");
  }

  /**
   * Dropping the name from both maps means neither execute nor undo touches that property.
   */
  public void removeProperty(String propertyName) {
    oldValues.remove(propertyName);
    newValues.remove(propertyName);
  }

  public PropertyChangeCommand(
      final OMAbstractContainerElement container,
      final OMAbstractModelElement element) {
    super(container, element);
  }

  /**
   * Registers the same listener instance that stopListen removes, so the two calls belong in
   * pairs.
   */
  public void startListen() {
    ModelUtilities.addPropertyChangeListener(element, listener);
    listening = true;
  }

  public void stopListen() {
    ModelUtilities.removePropertyChangeListener(element, listener);
    listening = false;
  }

  public boolean isListening() {
    return listening;
  }

  @Override
  public void execute() {
    // Only when acquireTransaction returns true does the finally block end the transaction.
    final boolean isInTransaction = MireMexWorkspace.getWorkspace().acquireTransaction();
    try {
      for (Object propertyName : newValues.keySet()) {
        Object newValue = newValues.get(propertyName);
        try {
          ModelUtilities.setPropertyValue(element, (String)propertyName, newValue);
        } catch (ClassCastException ex){
          // A failed cast is only reported, and the loop goes on to set the remaining properties.
          System.err.println("PropertyChangeCommand.execute() " +
              "Cannot set property " + propertyName + " with value of type " + newValue.getClass().getName());
        }
      }
    } finally {
      if (isInTransaction) MireMexWorkspace.getWorkspace().endTransaction();
    }
  }

  @Override
  public void redo() {
    execute();
    super.redo();
  }

  @Override
  public void undo() {
    // Each recorded old value is written back, which undoes every property the listener saw.
    for (Object propertyName : oldValues.keySet()) {
      Object oldValue = oldValues.get(propertyName);
      try {
        ModelUtilities.setPropertyValue(element, (String)propertyName, oldValue);
      } catch (ClassCastException ex){
        System.err.println("PropertyChangeCommand.undo() " +
            "Cannot set property " + propertyName + " with value of type " + oldValue.getClass().getName());
      }
    }
    super.undo();
  }

  @Override
  public boolean isCombinableWithCommand(ICommand oc) {
    // The other command must be a PropertyChangeCommand with an equal command name and the very
    // same element, compared by reference.
    if (oc == null || !(oc instanceof PropertyChangeCommand) ||
        !this.getCommandName().equals(oc.getCommandName()) ||
        !(((PropertyChangeCommand)oc).getElement() == getElement()))
      return false;
    return true;
  }

  @Override
  public void combineWithCommand(ICommand anotherCommand) {
    PropertyChangeCommand otherCommand = (PropertyChangeCommand) anotherCommand;
    // old values of the other command replace this command's old values;
    // new values of the other command are taken only where this command has none.
    for (Object prop : otherCommand.oldValues.keySet()) {
      // Trace: this holds width old 20 and new 30, the other holds old 10 and new 20; the result
      // is old 10 and new 30. A property found only in the other command also takes that command's
      // new value.
      oldValues.put(prop, otherCommand.oldValues.get(prop));
      if (!newValues.containsKey(prop)) {
        newValues.put(prop, otherCommand.newValues.get(prop));
      }
    }
  }

  @Override
  public boolean isEmpty() {
    // Empty only when no property was recorded; a property whose old and new values are equal
    // still makes the command non-empty.
    if (newValues.isEmpty() && oldValues.isEmpty()) return true;
    return false;
  }

  @Override
  public String toString() {
    return "PropertyChangeCommand [oldValues=" +
        oldValues +
        ", newValues=" +
        newValues +
        ", element=" +
        element + "]";
  }
}
