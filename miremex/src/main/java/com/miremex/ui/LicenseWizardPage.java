/*
 * Asks for a licence key and the name it is licensed to, in two bordered text fields laid out in a
 * two-column grid. The page starts incomplete and is complete only while both fields hold
 * non-blank text. The getters return trimmed entries and need createControl to have built the
 * fields.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMModel;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Page of the model's licence activation: the licence key and the name of its owner; it is
 * complete when both are given.
 */
public class LicenseWizardPage extends WizardPage {

	private Text keyText;
	private Text nameText;

	public LicenseWizardPage(OMModel model, String modelName) {
		super("license", DatabaseLabels.licenseWizardTitle, null); //$NON-NLS-1$
		// The model's own name stands in when no name is passed.
		setDescription(DatabaseLabels.licensePageDescription + " (" + (modelName != null ? modelName : model.getName()) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = UiUtils.createGridComposite(parent, 2, false);
		UiUtils.createLabel(composite, "License key:"); //$NON-NLS-1$
		keyText = createField(composite);
		UiUtils.createLabel(composite, "Licensed to:"); //$NON-NLS-1$
		nameText = createField(composite);
		setControl(composite);
	}

	private Text createField(Composite composite) {
		Text text = new Text(composite, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Both fields share this check, so editing either one re-tests both; text of only spaces
		// counts as empty.
		text.addModifyListener(e -> setPageComplete(!keyText.getText().trim().isEmpty() && !nameText.getText().trim().isEmpty()));
		return text;
	}

	public String getFieldText() {
		return keyText.getText().trim();
	}

	public String getEnteredName() {
		return nameText.getText().trim();
	}
}
