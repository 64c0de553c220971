package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The wizard page is used for selection of the active object class.
 */
class ExportWizardPage extends WizardPage {

	/**
	 * The wizard composite with the page controls.
	 */
	private RenderModelWizardPageComposite exportPanel;

	private OMModel model;

	/**
	 * Static, so the image manager is looked up once, when the class is first initialized.
	 */
	private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

	/**
	 * Constructor.
	 *
	 * @param model the model shown on the page.
	 */
	public ExportWizardPage(OMModel model) {
		super("page");
		this.model = model;
		setImageDescriptor(imageManager.findImage("icons/export_wiz_big.gif"));
	}

	/**
	 * Creates the wizard page's controls.
	 *
	 * @param parent the parent container.
	 */
	public void createControl(Composite parent) {
		// JFace returns the wizard's dialog settings here, or null when the page has no wizard;
		// the composite receives either.
		IDialogSettings settings = getDialogSettings();
		exportPanel = new RenderModelWizardPageComposite(parent, SWT.NONE, this, model, settings);
		setControl(exportPanel);
		setTitle(DatabaseLabels.exportPageTitle);
		setDescription(DatabaseLabels.exportModelLabel + ": " + model.getName());
	}

	/**
	 * Returns the selected file name.
	 *
	 * @return the selected file name
	 */
	public String getFileName() {
		// This and the other getters read the panel, so they work only after createControl has
		// run.
		return exportPanel.getRenderPath();
	}

	/**
	 * Returns the selected active object class.
	 *
	 * @return the selected active object class.
	 */
	public OMActiveObjectClass getActiveObjectClass() {
		return exportPanel.getSelectedClass();
	}

	/**
	 * Checks whether opening the scene is selected.
	 *
	 * @return true if it is selected, otherwise false
	 */
	public boolean isValid() {
		// Reports only whether opening the scene is selected, not overall page validity.
		return exportPanel.isOpenSceneSelected();
	}

	public boolean canFinish() {
		return exportPanel.isExportObjectsSelected();
	}

	/**
	 * Checks whether the local render option is checked.
	 *
	 * @return true if the option is checked, otherwise false.
	 */
	public boolean isOptionChecked() {
		return exportPanel.isLocalRender();
	}

	/**
	 * Returns the wizard dialog to which the wizard belongs.
	 *
	 * @return the wizard dialog to which the wizard belongs.
	 */
	public WizardDialog getWizardDialog() {
		// The cast holds only when the page is shown in a WizardDialog; any other container throws
		// ClassCastException.
		return (WizardDialog) getContainer();
	}

}
