/*
 * Wizard page holding a SeriesEditorComposite. getExperiments returns that composite's series, so
 * it works only after createControl has built the composite.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class SensitivityExperimentPage
	extends
		WizardPage {

	private SeriesEditorComposite settingsPanel;

	public SensitivityExperimentPage() {
		super("sensitivity analysis experiment page3");
	}

	public void createControl(Composite parent) {
		settingsPanel = new SeriesEditorComposite(parent, SWT.NONE, this);
		setControl(settingsPanel);
		setTitle(DatabaseLabels.SensitivityPageTitle);
		setDescription(DatabaseLabels.SensitivityPageDescription);
	}

	/**
	 * Always complete, so the wizard never blocks on this page.
	 */
	public boolean isPageComplete() {
		return true;
	}

	public ExperimentSetting[] getExperiments() {
		return settingsPanel.getSeries();
	}
}
