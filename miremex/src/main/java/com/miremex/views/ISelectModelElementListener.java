/*
 * Callback that receives the IStructuredSelection passed when a model element selection is
 * broadcast.
 */
package com.miremex.views;

import org.eclipse.jface.viewers.IStructuredSelection;

public interface ISelectModelElementListener {
	
	void selectModelElement(
			IStructuredSelection selection);

}
