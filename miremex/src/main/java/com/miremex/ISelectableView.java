package com.miremex;

import org.eclipse.jface.viewers.ISelection;

/**
 * A view whose selection can be set from outside, as undo and redo do to show the changed element.
 */
public interface ISelectableView {
	void setSelection(ISelection selection);
}
