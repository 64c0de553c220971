/*
 * Adds a toolbar action that exports one selected model through the RTM export wizard.
 * selectionChanged enables it only when exactly one model is selected and that model's regular
 * experiments include at least one that is neither an optimization experiment nor excluded from
 * build; that model is then remembered. run applies pending changes, saves the model if dirty, and
 * opens the wizard dialog, returning early if the save does not succeed.
 */
package com.miremex.actions.model;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.file.SaveAction;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.ExportToRtmWizard;
import com.miremex.ui.UiStrings;
import com.miremex.ui.WizardDialog2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ExportModelToRTMAction extends AbstractSelectionListenerAction {

    /**
     * Model from the last selection that enabled the action; run exports it. Selections that
     * disable the action leave it unchanged.
     */
    private Model model;

    public ExportModelToRTMAction(IWorkbenchWindow window) {
        super(window);
        configureAction();
    }

    private void configureAction() {
        setId("com.miremex.actions.model.ExportModelToRTMAction");
        setText(ActionLabels.exportToRtm);
        setToolTipText(UiStrings.exportModelToolTip);
        setImageDescriptor(im.findImage("Rtm", ImageManager.ImageType.TOOLBAR, false));
        // Disabled until selectionChanged finds a qualifying model.
        setEnabled(false);
    }

    public void run() {
        ActionUtilities.applyChanges();

        if (model != null) {
            // model has to be saved before export
            if (!SaveAction.saveDirtyModel(model)) {
                return;
            }

            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            ExportToRtmWizard wizard = new ExportToRtmWizard(model);

            WizardDialog2 wizardDialog = new WizardDialog2(shell, wizard);
            wizardDialog.open();
        }
    }

    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        super.selectionChanged(part, selection);

        boolean enable = false;

        // Reads the selection stored during the superclass call just above.
        List<Model> selectedModels = ActionUtilities.getSelectedModels(actualSelecton);
        if (selectedModels.size() == 1) {
            // we can export only single model
            Model candidate = selectedModels.get(0);
            Collection<IExperiment> allExperiments = new ArrayList<>();
            Collection<IExperiment> exportedExperiments = new ArrayList<>();

            // Only getExperiments is collected here; custom experiments are not considered for
            // this export.
            Collections.addAll(allExperiments,
                    candidate.getExperiments().toArray(new IExperiment[candidate.getExperiments().size()]));
            for (IExperiment experiment : allExperiments) {
                if (experiment instanceof OptimizationExperiment) {
                    continue;
                }
                // The cast requires every experiment that is not an optimization to be an
                // AbstractModelElement.
                boolean excludedFromBuild = ((AbstractModelElement) experiment).isExcludeFromBuild();
                if (excludedFromBuild) {
                    continue;
                }
                // experiment good for export
                exportedExperiments.add(experiment);
            }
            // Example: experiments A (optimization) and B (excluded) give an empty list and a
            // disabled action; an extra included experiment C makes it one entry and enables
            // export.
            if (exportedExperiments.size() > 0) {
                // has good experiments for export
                enable = true;
                model = candidate;
            }
        }

        // Several selected models, or none, keep enable false.
        setEnabled(enable);
    }
}
