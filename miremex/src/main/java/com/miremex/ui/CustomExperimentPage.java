/*
 * Wizard page whose control is a ModelFileChooser and whose experiment name is the path picked in
 * that chooser. The page always reports itself complete, so the wizard never waits on this page.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class CustomExperimentPage extends WizardPage {
	private ModelFileChooser contentComposite;

	public CustomExperimentPage() {
		super("custom experiment page2");
		setTitle(DatabaseLabels.customExperimentPageTitle); 
		setDescription(DatabaseLabels.customExperimentPageDescription); 
	}

	@Override
	public void createControl(Composite parent) {
		contentComposite = new ModelFileChooser(parent, SWT.NONE, this);
		setControl(contentComposite);
	}

	public ModelFileChooser getContent() {
		return contentComposite;
	}

	@Override
	public boolean isPageComplete() {
		return true;
	}

	/**
	 * Reads the chooser created in createControl, so calling this before the control exists fails
	 * on a null field.
	 */
	public String getExperimentName() {
		return contentComposite.getPath();
	}
}
