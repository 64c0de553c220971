package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.Collection;

/**
 * Adds the commands that a change of one kind ("Child added", a property name ...) brings along,
 * so related elements follow the change in the same undoable step.
 */
public interface RelationsProcessor {
	/**
	 * @return the kind of change handled: a property name or "Child added", "Child removed"
	 */
	String getPropertyName();

	/**
	 * @param element     the changed element (the parent for added and removed children)
	 * @param value       the new value (the child for added and removed children)
	 * @param outCommands where the related commands go
	 */
	void processAdditionalCommands(OMAbstractModelElement element, Object value, Collection<ICommand> outCommands);
}
