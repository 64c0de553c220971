/*
 * Base for rename commands: it fixes the property to "Name" and accepts only names that
 * DatabaseUtils.getDBElementNameFromConnection returns unchanged. Its validation always passes.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.database.IDatabaseElement;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class AbstractDatabaseNamingCommand<T extends OMAbstractModelElement & IDatabaseElement> extends AbstractDatabaseCommand<T> {

	public AbstractDatabaseNamingCommand(T element, String name) {
		super(element, "Name", name);
		// Runs after super, so the old name is already captured; any name the helper would alter
		// throws IllegalArgumentException at construction.
		if (!DatabaseUtils.getDBElementNameFromConnection(name).equals(name)) {
			throw new IllegalArgumentException(String.format("Name is invalid: %s", name));
		}
	}

	@Override
	protected IStatus doValidate(ValidateOptions options) {
		return Status.OK_STATUS;
	}
}
