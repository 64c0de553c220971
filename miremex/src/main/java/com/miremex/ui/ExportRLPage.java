package com.miremex.ui;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.OMRLExperiment;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page that allows user to export Reinforcement Learning Interface.
 *
 */
class ExportRLPage extends WizardPage
{
	private ExportOptionsComposite panel;
	private OMModel model;

	/**
	 * Constructs the page.
	 *
	 * @param model the model to export RL from
	 * @param bannerImage the page image
	 */
	public ExportRLPage(OMModel model, ImageDescriptor bannerImage)
	{
		super("page1", DatabaseLabels.exportRLPageTitle, bannerImage);
		this.model = model;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent)
	{
		// May be null when the wizard has no settings; the composite then neither reads nor stores
		// the checkbox state.
		IDialogSettings dialogSettings = getDialogSettings();
		panel = new ExportOptionsComposite(parent, SWT.NONE, this, model, dialogSettings);
		setControl(panel);
		setDescription(DatabaseLabels.exportRLPageDescription + " " + model.getName());
	}

	/**
	 * @return path to zip file that should be exported
	 */
	public String getFilePath()
	{
		return panel.getZipFilePath();
	}

	/**
	 * @return RL experiment selected by user
	 */
	public OMRLExperiment getExperiment()
	{
		return panel.getExperiment();
	}

	/**
	 * Returns the wizard dialog.
	 *
	 * @return the wizard dialog
	 */
	public WizardDialog getWizardDialog()
	{
		// The cast assumes the page is hosted in a WizardDialog.
		return (WizardDialog) getContainer();
	}

	@Override
	public boolean canFlipToNextPage()
	{
		// Next is enabled only when the page is complete, which the composite's updateStatus
		// decides.
		return isPageComplete();
	}

	/**
	 * Reading the option also writes the checkbox state into the dialog settings, so calling this
	 * persists the choice.
	 */
	public boolean isOptionSelected()
	{
		return panel.isBrowseModelFolderSelected();
	}
}
