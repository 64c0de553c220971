package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.Collection;

/**
 * Adds the commands that a change of a property of an element calls for besides the change
 * itself (see {@link GlobalRelatedCommandsFactory}).
 */
public interface AdditionalCommandsProcessor {
	void processAdditionalCommands(OMAbstractModelElement source, String propertyName, Object value, Object oldValue,
			Collection<ICommand> commands);
}
