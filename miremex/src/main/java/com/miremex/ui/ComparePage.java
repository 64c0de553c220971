/*
 * Wizard page that hosts a ParameterSelector and exposes the OMParameter values chosen in it. The
 * page never reports itself complete, so Finish is never enabled from it, and Next is enabled only
 * once at least one parameter is selected.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ComparePage extends WizardPage {
	private ParameterSelector panel;
	public ComparePage() {
		super("compare runs experiment page2");
	}

	@Override
	public void createControl(Composite parent) {
		panel = new ParameterSelector(parent, SWT.NONE, this);
		setControl(panel);
		setDescription(DialogMessages.compareRunsParametersPageDescription);
		setTitle(DialogMessages.compareRunsParametersPageTitle);
	}
	public ParameterSelector getPanel() {
		return panel;
	}

	/**
	 * Works only after createControl has built the panel; before that, panel is null.
	 */
	public OMParameter[] getParameters() {
		return panel.getSelectedParameters();
	}

	@Override
	public boolean isPageComplete() {
		return false;
	}

	@Override
	public boolean canFlipToNextPage() {
		return panel.hasSelectedParameters();
	}

}
