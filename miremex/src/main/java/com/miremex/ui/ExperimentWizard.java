/*
 * A one-page wizard: addPages builds the model page, canFinish follows that page's completeness,
 * and performFinish loads the page values and always returns true.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.WorkspaceContext;

public class ExperimentWizard extends ModelWizard2 {
	private String name;
	private boolean forceOverwrite;

	public ExperimentWizard(String title, String fileName, String defaultMessage, String helpId,
			WorkspaceContext context, boolean forceOverwrite) {
		super(title, defaultMessage, helpId, false, context);
		this.name = fileName;
		this.forceOverwrite = forceOverwrite;
	}

	@Override
	public boolean performFinish() {
		loadPageValues();
		return true;
	}

	@Override
	public void addPages() {
		modelPage = createPage(workspace, location, DatabaseLabels.experimentPageTitle, getPageDescription(),
				defaultName, targetLocation, false, forceOverwrite);
		// Seeds the page with the file name passed to the constructor, so the page starts from
		// that name.
		modelPage.setPendingValue(name);
		addPage(modelPage);
	}

	protected String getPageDescription() {
		return DatabaseLabels.experimentPageDescription;
	}

	@Override
	public boolean canFinish() {
		return modelPage.isPageComplete();
	}
}
