package com.miremex.actions.edit;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;

/**
 * A tool bar button that takes the focus when pressed, before its action runs: a text being
 * edited in place loses the focus and is committed first (so undo undoes that edit too).
 */
public class FocusGainableContributionItem extends ActionContributionItem {

	public FocusGainableContributionItem(IAction action) {
		super(action);
	}

	@Override
	public void fill(ToolBar parent, int index) {
		super.fill(parent, index);
		Listener focusListener = event -> {
			if (!parent.isDisposed() && parent.getItem(new org.eclipse.swt.graphics.Point(event.x, event.y)) == getWidget()) {
				parent.setFocus();
			}
		};
		parent.addListener(SWT.MouseDown, focusListener);
		if (getWidget() != null) {
			getWidget().addListener(SWT.Dispose, e -> {
				if (!parent.isDisposed()) {
					parent.removeListener(SWT.MouseDown, focusListener);
				}
			});
		}
	}
}
