/*
 * Base wizard page whose control is a ConfirmationComposite built from the stored help text and
 * link, and which is titled on creation. Next is always enabled, and hasValidInput reads the
 * panel's selection, so createControl must have run before it is called.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public abstract class BaseSettingsPage extends WizardPage {

	private ConfirmationComposite settingsPanel;
	private String pageTitle;
	private String helpText;
	private String helpUrl;

	protected BaseSettingsPage(String pageTitle, String helpText, String helpUrl) {
		super("");
		this.pageTitle = pageTitle;
		this.helpText = helpText;
		this.helpUrl = helpUrl;
	}

	@Override
	public void createControl(Composite parent) {
		this.settingsPanel = new ConfirmationComposite(
				parent, 
				this, 
				helpText, 
				helpUrl);
		this.setControl(settingsPanel);
		this.setTitle(pageTitle);
	}
	
	@Override
	public boolean canFlipToNextPage() {
		return true;
	}

	public boolean hasValidInput() {
		return settingsPanel.isSelected();
	}

	public abstract void loadContent();
}
