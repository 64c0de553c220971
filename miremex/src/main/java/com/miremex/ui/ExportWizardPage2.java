/*
 * Wraps an ExportModelWizardPage panel as a JFace wizard page for exporting a model. createControl
 * builds the panel with the wizard's dialog settings, and every getter forwards to that panel. The
 * getters are therefore usable only after createControl has run.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.IExperiment;

import java.util.Locale;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**Export options*/
class ExportWizardPage2 extends WizardPage {
    private ExportModelWizardPage exportPanel;
    private OMModel model;
	/**
	 * One image manager shared by all instances, bound to the plugin's bundle.
	 */
	private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault()
			.getBundle());
    
    public ExportWizardPage2(OMModel m) {
        super("page1");
        model = m;
        setImageDescriptor(imageManager.findImage("icons/export_wiz_big.gif"));
    }
    
    public void createControl(Composite parent) {
        IDialogSettings dialogSettings = getDialogSettings();
        exportPanel = new ExportModelWizardPage(parent, SWT.NONE, this, model, dialogSettings);
        setControl(exportPanel);
        setTitle(DatabaseLabels.exportPageTitle);
        // The description ends with the model's name, e.g. the export description then " " then
        // the name.
        setDescription(DatabaseLabels.exportPageDescription + " " + model.getName());
    }

    public String getOutputPath() {
        return exportPanel.getExportPath();
    }

    public IExperiment getExperiment() {
        return exportPanel.getSelectedExperiment();
    }

    /**
     * Readiness here means the panel's browse-model-folder state.
     */
    public boolean isReady() {
        return exportPanel.isBrowseModelFolder();
    }

    public Locale getLocale() {
        return exportPanel.getSelectedLocale();
    }

    /**
     * Forwards to the panel's completeness check.
     */
    public boolean isOptionChecked() {
        return exportPanel.isComplete();
    }

    /**
     * Assumes the container is a WizardDialog; any other container makes this cast throw
     * ClassCastException.
     */
    public WizardDialog getDialog(){
    	return (WizardDialog)getContainer();
    }
}
