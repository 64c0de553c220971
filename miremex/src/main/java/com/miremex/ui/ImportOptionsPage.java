/*
 * Wizard page that shows a field editor for a model, with two check boxes added below it, both
 * selected at first. Other wizard code reads the boxes and the chosen rows through the getters
 * once createControl has run.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMModel;

import java.util.Collection;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

class ImportOptionsPage extends WizardPage {

    private FieldsEditorComposite tableSelector;
    private OMModel model;
    private Button firstCheckbox;
    private Button secondCheckbox;

    /**
     * Leaves model null, and that null is then passed to FieldsEditorComposite in createControl.
     */
    protected ImportOptionsPage() {
        super("page2");
    }

    public ImportOptionsPage(OMModel model) {
        super("page2");
        this.model = model;
    }

    @Override
    public void createControl(Composite parent) {
        tableSelector = new FieldsEditorComposite(parent, SWT.NONE, this, model);

        // The check boxes are children of the editor composite, so they are placed by that
        // composite's layout.
        firstCheckbox = new Button(tableSelector, SWT.CHECK);
        firstCheckbox.setText(DatabaseLabels.ka);
        firstCheckbox.setSelection(true);
        secondCheckbox = new Button(tableSelector, SWT.CHECK);
        secondCheckbox.setText(DatabaseLabels.kl);
        secondCheckbox.setSelection(true);

        setControl(tableSelector);
        setTitle(DatabaseLabels.eb);
        setDescription(DatabaseLabels.l);
    }

    public Button getFirstCheckbox() {
        return firstCheckbox;
    }

	public Button getSecondCheckbox() {
		return secondCheckbox;
	}

	/**
	 * Works only after createControl; before that tableSelector is null and this call throws
	 * NullPointerException.
	 */
	public Collection<FieldDefinition> getSelectedItems() {
        return tableSelector.getRows();
    }

    /**
     * Asks the wizard container to re-evaluate its navigation buttons, so it needs the page to be
     * attached to a wizard.
     */
    public void refreshButtons() {
        getContainer().updateButtons();
    }

}
