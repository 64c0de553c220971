/*
 * Wizard page that shows a ValueInputComposite for the model settings and refreshes it on refresh
 * and each time the page is shown.
 */
package com.miremex.ui;

import org.eclipse.swt.widgets.Composite;

public class ModelSettingsWizardPage extends NumberedWizardPage<ModelComponent> {
	private ValueInputComposite settingsControl;

	protected ModelSettingsWizardPage(ModelComponent model) {
		super(model, "");
		setTitle(DatabaseLabels.ckm);
	}

	@Override 
	public void createControl(Composite parent) {
		settingsControl = new ValueInputComposite(parent, this);
		setControl(settingsControl);
	}

	@Override
	public void refresh() {
		super.refresh();
		settingsControl.refresh();
	}

	@Override
	public boolean isValid() {
		// The page is valid only once the settings composite is no longer editable, and
		// isPageComplete also needs the base page to be complete.
		return !settingsControl.isEditable();
	}

	@Override
	public boolean isPageComplete() {
		if (isValid() && super.isPageComplete())
			return true;
		return false; 
	}

	@Override
	public void dispose() {
		settingsControl.dispose();
		super.dispose();
	}

	@Override
	public void onShow() {
		settingsControl.refresh();
	}
}
