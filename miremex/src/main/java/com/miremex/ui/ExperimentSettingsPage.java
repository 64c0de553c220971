/*
 * Wizard page that shows a header note, an AnalysisPanel and a footer note in one column, and
 * later returns the panel's text as a summary. createControl must run before getSummary, because
 * the panel only exists after it.
 */
package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ExperimentSettingsPage
	extends
		ResourceSelectionPage {

	private AnalysisPanel analysisPanel;

	public ExperimentSettingsPage(String title, String description, ImageDescriptor image) {
		super(title, description, image);
	}

	public void createControl(Composite parent) {
		Composite composite = createGridComposite(parent, 1);

		GridData gridData = new GridData();
		// Caps the header note at 500 pixels wide so that SWT.WRAP breaks it into lines rather
		// than stretching the page.
		gridData.widthHint = 500;

		final Label message = new Label(composite, SWT.LEFT | SWT.WRAP);
		message.setText(WizardMessages.ExperimentSettingsHeader);
		message.setLayoutData(gridData);

		analysisPanel = new AnalysisPanel(null, null);

		analysisPanel.setLabel(WizardMessages.ExperimentSettingsLabel);
		analysisPanel.createControl(composite);

		// A fresh GridData is made for the footer because SWT layout data must not be shared
		// between controls.
		gridData = new GridData();
		gridData.widthHint = 500;
		final Label message1 = new Label(composite, SWT.LEFT | SWT.WRAP);
		message1.setText(WizardMessages.ExperimentSettingsFooter);
		message1.setLayoutData(gridData);

		setControl(composite);
	}

	public String getSummary() {
		// Writes the panel's current text back into it before returning that same text.
		analysisPanel.setText(analysisPanel.getText());
		return analysisPanel.getText();
	}

}
