/*
 * Adds a toolbar action that exports one selected model through the Forio export wizard.
 * selectionChanged sets enablement: the action is enabled only when exactly one model is selected
 * and that model has at least one regular or custom experiment that is neither an optimization
 * experiment nor excluded from build; it then remembers that model. run applies pending changes,
 * saves the model if it is dirty, and opens the wizard in a dialog, stopping if the save does not
 * succeed.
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
import com.miremex.ui.ExportToForioWizard;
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

public class ExportModelToForioAction extends AbstractSelectionListenerAction {

    public static final boolean AVAILABLE = false;

    /**
     * Model accepted by the last enabling selection; run exports this one. It is assigned only
     * when the action becomes enabled.
     */
    private Model model;

    public ExportModelToForioAction(IWorkbenchWindow window) {
        super(window);
        configureAction();
    }

    private void configureAction() {
        setId("com.miremex.actions.model.ExportModelToForioAction");
        setText(ActionLabels.exportToForio);
        setToolTipText(UiStrings.exportModelToolTip);
        setImageDescriptor(im.findImage("Forio", ImageManager.ImageType.TOOLBAR, false));
        // Starts disabled until a qualifying selection arrives.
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

            ExportToForioWizard wizard = new ExportToForioWizard(model);

            WizardDialog2 wizardDialog = new WizardDialog2(shell, wizard);
            // Keeps the wizard page at least 250 wide and 200 high.
            wizardDialog.setMinimumPageSize(250, 200);
            wizardDialog.open();
        }
    }

    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        super.selectionChanged(part, selection);

        boolean enable = false;

        // actualSelecton is read after super.selectionChanged has run, so that call has to stay
        // first.
        List<Model> selectedModels = ActionUtilities.getSelectedModels(actualSelecton);
        if (selectedModels.size() == 1) {
            // we can export only single model
            Model candidate = selectedModels.get(0);
            Collection<IExperiment> allExperiments = new ArrayList<>();
            Collection<IExperiment> exportedExperiments = new ArrayList<>();

            // Regular and custom experiments are both candidates; they are copied into one list so
            // a single loop can filter them.
            Collections.addAll(allExperiments,
                    candidate.getExperiments().toArray(new IExperiment[candidate.getExperiments().size()]));
            Collections.addAll(allExperiments,
                    candidate.getCustomExperiments().toArray(new IExperiment[candidate.getCustomExperiments().size()]));
            for (IExperiment experiment : allExperiments) {
                if (experiment instanceof OptimizationExperiment) {
                    continue;
                }
                // Each experiment that is not an optimization is cast to AbstractModelElement to
                // read its exclude flag, so every such experiment must be one.
                boolean excludedFromBuild = ((AbstractModelElement) experiment).isExcludeFromBuild();
                if (excludedFromBuild) {
                    continue;
                }
                // experiment good for export
                exportedExperiments.add(experiment);
            }
            // Example: a model with one optimization experiment and one experiment excluded from
            // build leaves this list empty, so the action stays disabled; adding one ordinary
            // included experiment enables it.
            if (exportedExperiments.size() > 0) {
                // has good experiments for export
                enable = true;
                model = candidate;
            }
        }

        // Zero or several selected models also arrive here with enable still false.
        setEnabled(enable);
    }
}
