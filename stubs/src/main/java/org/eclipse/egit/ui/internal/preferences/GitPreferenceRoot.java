package org.eclipse.egit.ui.internal.preferences;

import org.eclipse.egit.ui.Activator;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Stand-in for EGit's root "Git" preference page (EGit is not served by a registry): a plain page
 * over the EGit stand-in's in-memory preference store. EGit's own Git settings are not rebuilt.
 */
public class GitPreferenceRoot extends PreferencePage {

	public GitPreferenceRoot() {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		noDefaultAndApplyButton();
	}

	@Override
	protected Control createContents(Composite parent) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText("Git repositories are cloned with JGit; there are no further Git settings.");
		return label;
	}
}
