package com.miremex.graphicaleditor.operations;

import com.miremex.objectmodel.commands.ICommand;

/**
 * Interface providing methods for operation creation
 */
public interface IOperationable {

	/**
	 * Check whether this editable supports given operation class
	 * @param c class of intended operation
	 */
	boolean supportsOperation(Class<? extends IOperation> c);

	/**
	 * Creates an instance of subclass of IOperation.
	 * {@link #supportsOperation(Class)}
	 * @param c subclass of IOperation
	 */
	<T extends IOperation> T createOperation(Class<T> c);

	/**
	 * Creates a command for this element
	 */
	ICommand createCommand();
}
