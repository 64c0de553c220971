/*
 * Command that reports which models it touches and can validate itself, accepting everything
 * unless overridden.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMModel;

import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public interface ICommand extends IBasicCommand {
	Set<OMModel> getModels();
	
	default IStatus validate(ValidateOptions options) {
		return Status.OK_STATUS;
	}
}
