/*
 * Collects the options for rendering a model through a single ExportWizardPage. On finish it
 * stores the chosen flags in a persisted dialog-settings section and records the render name in
 * the render history; callers read the results through the getters after the wizard closes.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.Wizard;

public class RenderModelWizard extends Wizard {
    private String renderName;
    private OMActiveObjectClass exportClass;
    private boolean openSceneAfterExport;
    private boolean export3dObjects;
    private boolean localRender;
    private ExportWizardPage page;
    private final OMModel model;
    private IDialogSettings settings;

    public RenderModelWizard(OMModel model) {
        this.model = model;
        IDialogSettings ds = MireMexUIPlugin.getDefault().getDialogSettings();
        // The section is created once and reused, so the stored flags survive between wizard runs.
        settings = ds.getSection("RenderModelWizard");
        if (settings == null) {
            settings = ds.addNewSection("RenderModelWizard");
        }
        setDialogSettings(settings);
    }

    @Override
    public boolean performFinish() {
        // page is set in addPages, which the wizard framework calls before finishing.
        exportClass = page.getActiveObjectClass();
        renderName = page.getFileName();

        openSceneAfterExport = page.isValid();
        export3dObjects = page.canFinish();
        localRender = page.isOptionChecked();

        settings.put("RenderModelWizardPageComposite.OPEN_SCENE_AFTER_EXPORT", openSceneAfterExport);
        settings.put("RenderModelWizardPageComposite.LOCAL_RENDER", isLocalRender());
        settings.put("RenderModelWizardPageComposite.EXPORT_3D_OBJECTS", export3dObjects);

        // History is kept per model id in the workspace settings.
        MireMexWorkspace.getGlobalContext().getSettings().addToRenderHistory(model.getId(), renderName);
        return true;
    }

    @Override
    public void addPages() {
        super.addPages();
        setWindowTitle(DialogMessages.renderModelWizardTitle);
        page = new ExportWizardPage(model);
        addPage(page);
    }

    public String getRenderName() {
        return renderName;
    }

    public OMActiveObjectClass getExportClass() {
        return exportClass;
    }

    public boolean isExport3dObjects() {
        return export3dObjects;
    }

    public boolean isLocalRender() {
        return localRender;
    }

    public boolean isOpenSceneAfterExport() {
        return openSceneAfterExport;
    }
}
