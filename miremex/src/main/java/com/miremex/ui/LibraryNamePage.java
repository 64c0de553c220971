/*
 * Wizard page showing a name input panel whose name field is prefilled and preselected. The page
 * exposes the panel's name and description fields as the library name and folder.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMModel;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

class LibraryNamePage extends WizardPage {
	private ElementNameInputPanel libraryNameComposite;
	private OMModel model;
	/**
	 * Initial value for the name field. setLibraryName takes effect only if it is called before
	 * createControl, because the field is filled only there.
	 */
	private String libraryName = "MyLibrary";

    public LibraryNamePage(OMModel model) {
		super("page1"); //$NON-NLS-1$
		this.model = model;
	}

	public LibraryNamePage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	@Override
	public void createControl(Composite parent) {
		libraryNameComposite = new ElementNameInputPanel(parent, SWT.NONE, this);
		Text textField = libraryNameComposite.getNameText();
		textField.setText(libraryName);
		textField.selectAll();
		setControl(libraryNameComposite);
		setTitle(DatabaseLabels.newLibraryPageTitle);
		setDescription(DatabaseLabels.newLibraryPageDescription);
	}

	/**
	 * Reads the panel's description field as the folder. Like getLibraryName, it needs
	 * createControl to have run first, since the panel is created there.
	 */
	public String getLibraryFolder() {
		return libraryNameComposite.getDescriptionText().getText();
	}

	public String getLibraryName() {
		return libraryNameComposite.getNameText().getText();
	}

	public void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
	}

	public OMModel getModel() {
		return model;
	}

}
