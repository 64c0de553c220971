/*
 * Sets one named property of a model element as an undoable command. The current value is read in
 * the constructor, so the command must be built before the property changes. execute and redo
 * write the new value, and undo writes the captured old one.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

/**
 * Sets a single property of an element; the old value is remembered for undo.
 */
public class PropertyCommand extends ElementCommand {
  
  private final String propertyName; // e.g. "Name", "Text", "Margin" etc.
  private final Object oldValue;
  private final Object newValue;
  
  public PropertyCommand(final OMAbstractContainerElement container, 
      final OMAbstractModelElement element, final String propertyName, final Object newValue) {
    super(container, element);
    
    this.propertyName = propertyName;
    this.newValue = newValue;
    // Captured at construction; this becomes the value undo restores.
    oldValue = ModelUtilities.getPropertyValue(element, propertyName);
  }
  
  /**
   * A ClassCastException from the setter is swallowed, leaving the property as it was.
   */
  protected void setValue(final Object value) {
    try {
      ModelUtilities.setPropertyValue(element, propertyName, value);
    } catch (ClassCastException ex){
    }
  }

  @Override
  public void execute() {
    setValue(newValue);
  }

  @Override
  public void redo() {
    execute();
    super.redo();
  }

  @Override
  public void undo() {
    setValue(oldValue);
    super.undo();
  }
  
  @Override
  public boolean isEmpty() {
    // Empty when Utilities.equals finds old and new equal, for example setting a name to its
    // current text.
    return Utilities.equals(oldValue, newValue);
  }
}
