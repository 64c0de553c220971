package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.references.IReferencable;

/**
 * T is unchecked, so the caller's target type must match the manager kind.
 */
public interface IWorkspaceContext extends IContainer, IReferencable {
	/**
	 * Returns requested project manager by manager type.
	 */
	public <T> T getManager(WorkspaceManagerType type);
}
