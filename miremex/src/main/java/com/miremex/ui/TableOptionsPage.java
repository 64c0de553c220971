/*
 * The single page of DatabaseImportWizard; it builds a NameTableComposite from the model, wizard,
 * source options and name it was given. The wizard reads the entered name through getText and the
 * table rows through getOptionsControl, both of which need createControl to have run.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.options.OMOptionsList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class TableOptionsPage extends WizardPage {

	private OMModel model;
	private NameTableComposite optionsControl;
	private DatabaseImportWizard wizard;
	private OMOptionsList options;
	private String name;

	/**
	 * Pages made by this constructor or the next one have no model, wizard, options or name, so
	 * createControl passes nulls to the composite.
	 */
	public TableOptionsPage() {
		super("page1"); //$NON-NLS-1$
	}

	public TableOptionsPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	public TableOptionsPage(OMModel model, DatabaseImportWizard wizard, OMOptionsList options, String name) {
		super("page2");
		this.model = model;
		this.wizard = wizard;
		this.options = options;
		this.name = name;
	}

	@Override
	public void createControl(Composite parent) {
		optionsControl = new NameTableComposite(parent, SWT.NULL, model, wizard, this, options, name);
		setControl(optionsControl);
		setTitle(UiMessages.mhj);
		setDescription(UiMessages.gf);
	}

	public NameTableComposite getOptionsControl() {
		return optionsControl;
	}

	public String getText() {
		return optionsControl.getName();
	}
}
