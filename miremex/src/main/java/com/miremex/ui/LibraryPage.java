/*
 * Hosts a JarExportComposite built for the given library, and passes its jar path, option values
 * and option-selected flag on to the wizard. Each getter reads the composite directly, so
 * createControl must have run first.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.library.OMLibrary;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page for library export
 */
class LibraryPage extends WizardPage {
	private JarExportComposite content;
	private OMLibrary library;

	public LibraryPage(OMLibrary library)
	{
		super("page1");
		this.library = library;
	}

	@Override
	public void createControl(Composite parent)
	{
		content = new JarExportComposite(parent, SWT.NONE, this, library);
		setControl(content);
		setTitle(DatabaseLabels.libraryPageTitle);
		setDescription(DatabaseLabels.libraryPageDescription);
	}

	public String getSelectedName()
	{
		return content.getJarPath();
	}

	public Object getItem(Integer key) {
		return content.getOptionValue(key);
	}

	public boolean isSelectionValid()
	{
		return this.content.isOptionSelected();
	}
}
