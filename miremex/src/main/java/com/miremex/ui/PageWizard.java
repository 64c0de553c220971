/*
 * Wraps a single BannerWizardPage in a wizard titled with the page's help text and lets the page's
 * own checks decide whether finish and cancel may proceed. refresh triggers finish on an attached
 * ElementWizardDialog whenever the wizard can finish.
 */
package com.miremex.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.Wizard;

public class PageWizard extends Wizard implements Refreshable
{

	private BannerWizardPage wizardPage;
	private Dialog dialog;
	
	public PageWizard(BannerWizardPage page)
	{
		super();
		this.wizardPage = page;
	}

	@Override
	public void addPages()
	{
		super.addPages();
		setWindowTitle(wizardPage.getHelpText());
		addPage(wizardPage);
	}
	
	@Override
	public boolean performFinish()
	{
		return wizardPage.isValid();
	}
	
	@Override
	public boolean performCancel()
	{
		return wizardPage.canProceed();
	}
	
	public BannerWizardPage getPage()
	{
		return wizardPage;
	}
	
	public void setDialog(Dialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void refresh()
	{
		// Only an ElementWizardDialog exposes finishPressed, so with no dialog or any other
		// dialog, refresh has no effect.
		if (dialog != null && dialog instanceof ElementWizardDialog && canFinish())
		{
			((ElementWizardDialog)dialog).finishPressed();
		}
	}
}
