/*
 * Wizard page for naming a model. It builds a name input bound to the given model and pre-fills it
 * with the initial name, all selected, so typing replaces it. It returns whatever text is in the
 * field.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMModel;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

class ModelNameWizardPage extends WizardPage  {

	private OMModel model;
	private String initialName;
	private ElementNameComposite2 nameInput;

	public ModelNameWizardPage(OMModel model, String initialName) {
		super("page1");
		this.model = model;
		this.initialName = initialName;
	}

	@Override
	public void createControl(Composite parent) {
		nameInput = new ElementNameComposite2(parent, SWT.NONE, this);
		nameInput.setModel(model);
		Text text = nameInput.getNameText();
		text.setText(initialName);
		// Selecting all means the user's first keystroke overwrites the suggestion instead of
		// appending to it.
		text.selectAll();
		setControl(nameInput);
		setTitle(DatabaseLabels.modelNamePageTitle); 
		setDescription(DatabaseLabels.modelNamePageDescription); 
	}
	
	/**
	 * Reads the live text field, so it works only after createControl; nothing here trims or
	 * checks the text.
	 */
	public String getEnteredName() {
		return nameInput.getNameText().getText();
	}

}
