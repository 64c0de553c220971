/*
 * A wizard page for importing tables that offers a button bar and picks the next page from the
 * import mode held by its controller. The page is complete once a mode has been chosen. Only
 * IMPORT_TABLES leads on, to ImportSourcesPage; no mode, or any other mode, leaves no next page.
 * isValid returns false in every case.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * Table import wizard page.
 */
public class TableSourceWizardPage extends NumberedWizardPage<TableImportController>
{

	/**
	 * @param controller wizard controller
	 */
	protected TableSourceWizardPage(TableImportController controller, String pageName)
	{
		super(controller, pageName);
		setTitle(DatabaseLabels.pageTitle);
	}

	@Override
	public boolean isValid()
	{
		return false;
	}

	@Override
	public void onShow()
	{
	}

	@Override
	public void createControl(Composite parent)
	{
		panel = new WizardButtonBar(parent, this);
		setControl(panel);
	}

	@Override
	public IWizardPage getNextPage()
	{
		// The controller's import mode decides the next page; null means the user has not chosen
		// one yet.
		TableWizardType selectedPagePart = getHost().getImportMode();
		if (selectedPagePart == null)
			return null;
		switch (selectedPagePart)
		{
			case IMPORT_TABLES:
				return getPage(ImportSourcesPage.class);
			default:
				return null;
		}
	}

	@Override
	public boolean isPageComplete() {
		// Completion tracks only whether a mode is chosen, not isValid.
		return getHost().getImportMode() != null;
	}

	private WizardButtonBar panel;
}
