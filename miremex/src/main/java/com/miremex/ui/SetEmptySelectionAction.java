/*
 * Action that clears the property sheet when run; its id is the class's full name.
 */
package com.miremex.ui;

import com.miremex.actions.AbstractSimpleAction;
import com.miremex.internal.util.EditorUtils;

public class SetEmptySelectionAction extends AbstractSimpleAction {
	public SetEmptySelectionAction() {
		setId(this.getClass().getName());
		setText("Set empty selection to properties");
	}

	@Override
	public void run() {
		EditorUtils.clearPropertySheet();
	}
}
