package com.miremex.ui;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The node of the tool pages (Git and the others under it): it holds no settings of its own and
 * points to the pages below it.
 */
public class GeneralPreferencePage3 extends PreferencePage {

	public GeneralPreferencePage3() {
		noDefaultAndApplyButton();
	}

	@Override
	protected Control createContents(Composite parent) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText("Expand the tree to edit the preferences of a tool."); //$NON-NLS-1$
		return label;
	}
}
