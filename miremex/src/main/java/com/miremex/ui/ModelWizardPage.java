package com.miremex.ui;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.dimension.Dimension;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The page of {@link NewDimensionWizard}: it holds the {@link DimensionEditor}, which reports its
 * name validation through this page's messages.
 */
public class ModelWizardPage extends WizardPage {

	private final OMModel model;
	private final NewDimensionWizard wizard;
	private final Dimension sourceDimension;
	private final String name;
	private DimensionEditor panel;

	public ModelWizardPage(OMModel model, NewDimensionWizard wizard, Dimension sourceDimension, String name) {
		super(ModelWizardPage.class.getName());
		this.model = model;
		this.wizard = wizard;
		this.sourceDimension = sourceDimension;
		this.name = name;
		setTitle(DatabaseLabels.wizardTitle);
	}

	@Override
	public void createControl(Composite parent) {
		panel = new DimensionEditor(parent, SWT.NONE, model, wizard, this, sourceDimension, name);
		panel.restoreSelection();
		setControl(panel);
	}

	public DimensionEditor getPanel() {
		return panel;
	}

	/**
	 * The name entered for the new dimension.
	 */
	public String getValue() {
		return panel.getName3();
	}
}
