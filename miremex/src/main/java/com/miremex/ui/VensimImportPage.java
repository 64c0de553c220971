/*
 * Holds the loader and model path for a Vensim import and shows a ViewsSettingsComposite built
 * from them. Each getter forwards to one method of that composite. Until createControl has run,
 * importControl is null and any getter throws NullPointerException.
 */
package com.miremex.ui;

import com.miremex.serialization.imports.mdl.MDLLoader;
import com.miremex.serialization.imports.mdl.ViewsArrangement;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page with the settings for importing a Vensim model.
 */
public class VensimImportPage extends WizardPage {
	
	private MDLLoader mdlLoader;
	private String modelPath;

	private ViewsSettingsComposite importControl;
	
	/**
	 * Create the wizard page.
	 */
	protected VensimImportPage(MDLLoader mdlLoader, String modelPath) {
		// Fixed page name by which the wizard identifies this page.
		super("Vensim model import page");
		
		setTitle(DialogMessages.VENSIM_IMPORT_PAGE_TITLE);
		setDescription(DialogMessages.VENSIM_IMPORT_PAGE_DESCRIPTION);
		
		this.mdlLoader = mdlLoader;
		this.modelPath = modelPath;
	}

	/**
	 * Create contents of the wizard page
	 */
	public void createControl(Composite parent) {
				
		// The loader and path from the constructor are handed to the composite, which builds its
		// settings controls from them.
		importControl = new ViewsSettingsComposite(mdlLoader, modelPath, parent, SWT.NONE);

		setControl(importControl);
	}

	public int getSelectedIndex() {
		return importControl.getPageSize();
	}

	public boolean isSkipFirstRow() {
		return importControl.getFirstRow();
	}

	public boolean isUseColumnHeaders() {
		return importControl.getCapitalize();
	}

	/**
	 * @return the location of the views
	 */
	public ViewsArrangement getViewsArrangement() {
		return importControl.getArrangement();
	}

	public boolean isCreateViews() {
		return importControl.getViewNavigationButtons();
	}
	
	public int getOptionIndex() {
		return importControl.getCount();
	}

	public boolean isValid() {
		return importControl.getResetArrowColors();
	}


}
