package com.miremex.ui;

import com.miremex.objectmodel.elements.OMModel;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Page naming the module (the folder in the repository) that the model is imported into. The name
 * starts as the model's name and can be edited; a blank name leaves the choice to the wizard, which
 * then uses the model's name. The name is kept in a field so that the wizard's worker thread can
 * read it.
 */
public class ModuleSelectionPage extends WizardPage {

	private final ModelProvider modelProvider;

	private Text nameText;

	private volatile String selectedName;

	public ModuleSelectionPage(String pageName, String title, ImageDescriptor titleImage, ModelProvider modelProvider) {
		super(pageName, title, titleImage);
		this.modelProvider = modelProvider;
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText(WizardMessages.nameLabel);
		nameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		nameText.addModifyListener(e -> {
			String name = nameText.getText().trim();
			selectedName = name.isEmpty() ? null : name;
		});
		OMModel model = modelProvider.getModelElement();
		if (model != null)
			nameText.setText(model.getName());
		setControl(composite);
	}

	/**
	 * True once the page shows its name field.
	 */
	public boolean isNameEditable() {
		return nameText != null;
	}

	/**
	 * The module name entered, or null when the field is blank or not shown yet.
	 */
	public String getSelectedName() {
		return selectedName;
	}
}
