/*
 * Base for resizable status dialogs. Subclasses lay out their fields with a FormLayout inside
 * 10-pixel margins and report validity through computeStatus, which is evaluated once when the
 * dialog contents are first built.
 */
package com.miremex.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public abstract class StatusFormDialog extends StatusDialog {
	public StatusFormDialog(Shell parentShell) {
		super(parentShell);	
	}
	
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		FormLayout layout = new FormLayout();
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.marginTop = 10;
		layout.marginBottom = 10;
		composite.setLayout(layout);
		createFields(composite);
		return composite;
	}
	
	/** Vertical order of fields' creation determines tab traversal order. */
	abstract void createFields(Composite parent);
	
	/** Returns the current status of the dialog fields. */
	abstract IStatus computeStatus();
	
	@Override
	protected Control createContents(Composite parent) {
		// The status is computed only after super.createContents has built both the dialog area
		// and the button bar, so the first status can already reach the OK button.
		Control r = super.createContents(parent);
		updateStatus(computeStatus());
		return r;		
	}
	
	/** Explicitly update Status */
	@Override
	public void updateStatus(IStatus status) {
		// Declared public here, widening the inherited protected method, so code outside the
		// dialog hierarchy can push a new status.
		super.updateStatus(status);
	}
}
