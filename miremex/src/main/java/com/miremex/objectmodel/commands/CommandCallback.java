package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A callback is used to create a concrete object by the command that is to be added to the given container.
 *
 * @param <T> the type of the created AME
 */
@FunctionalInterface
public interface CommandCallback<T extends OMAbstractModelElement> {

	/**
	 * Returning null makes CreateCommandWithCallback add and remove nothing.
	 */
	public T create(IContainer parent);

}
