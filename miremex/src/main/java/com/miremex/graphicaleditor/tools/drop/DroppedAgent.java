/*
 * Drops an agent from the palette by running the new-agent wizard and creating a population. It
 * acts only when the viewer shows an active object class. First it checks model limits: active
 * object classes always, and embedded objects unless the drop is type-only. Each hit limit is
 * added to forceSupportedRuntimes for the wizard. The drop is refused with a message when a
 * type-only drop hits the class limit, or when both limits hit. After OK, one compound command
 * creates the population plus any missing library dependencies and the new embedded object is
 * selected. applyChanges on the wizard data runs in every case once the dialog stage is reached.
 */
package com.miremex.graphicaleditor.tools.drop;

import com.miremex.graphicaleditor.commands.CreatePopulationCommand;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.tools.DropTool;
import com.miremex.objectmodel.commands.ALObservableListCommandFactory;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.agents.FakeAgent;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.ui.LicenseGuard;
import com.miremex.ui.ModelComponent;
import com.miremex.ui.ModelLimit;
import com.miremex.ui.ModelLimitChecker;
import com.miremex.ui.NewAgentWizard;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class DroppedAgent extends AbstractDroppedElement<FakeAgent>
{
    public DroppedAgent(DropTool tool, FakeAgent element)
    {
        super(tool, element);
    }

    @Override
    public void performDrop(DropTool tool)
    {
        createPopulationFromAgent(tool, element, editor);
    }

    private void createPopulationFromAgent(DropTool tool, FakeAgent a, IEditor editor)
    {
        if (tool.getViewer().getContainerElement() instanceof OMActiveObjectClass)
        {
            OMActiveObjectClass omaoc = (OMActiveObjectClass)tool.getViewer().getContainerElement();

            Set<ModelLimit> forceSupportedRuntimes = new HashSet<>();

            ModelLimitChecker uiHelper = ModelLimitChecker.getInstance();

            // A non-null result is the message describing the hit limit, later shown by
            // LicenseGuard.
            String existingAMC = uiHelper.checkModelLimit(omaoc.getModel(), OMActiveObjectClass.class, 1);
            String existingEmbedded;

            // A hit limit alone does not stop the drop; the wizard is told about it through
            // forceSupportedRuntimes.
            if (existingAMC != null){
                forceSupportedRuntimes.add(ModelLimit.numberOfAgentsLimit);
            }

            // Type-only drops are refused on the class limit alone. Other drops are refused only
            // when the class limit and the embedded-object limit are both hit.
            if (a.isAgentTypeOnly()){
               if (existingAMC != null){
                   LicenseGuard.showMessage(existingAMC);

                   deactivate();
                   return;
               }
            } else {
                existingEmbedded = uiHelper.checkAgentLimit(omaoc, OMEmbeddedObject.class, 1);

                if (existingEmbedded != null){
                    forceSupportedRuntimes.add(ModelLimit.numberOfEOLimit);
                }

                if (existingAMC != null && existingEmbedded != null){
                    LicenseGuard.showMessage(existingEmbedded);

                    deactivate();
                    return;
                }
            }

            NewAgentWizard newAgentWizard = new NewAgentWizard(
                omaoc,
                a.getFlowChartsUsage(),
                forceSupportedRuntimes,
                uiHelper.getPrefix()
            );



            // The same data object is passed to the population command and finalised by
            // applyChanges.
            ModelComponent result = newAgentWizard.getWizardData();

            try
            {
                WizardDialog wizardDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), newAgentWizard);
                wizardDialog.setPageSize(780, 470);
                // The editor session is started before the wizard opens and ended after it closes,
                // whether the user pressed OK or cancelled.
                activate();
                if (wizardDialog.open() == Window.OK)
                {
                    CreatePopulationCommand cmCommand = new CreatePopulationCommand(
                        omaoc,
                        result,
                        new GPrecisionPoint(a.getX(), a.getY()));

                    CompoundCommand compoundCommand = new CompoundCommand("Create population command");
                    compoundCommand.addCommand(cmCommand);
                    // Adds one dependency command per library package the model does not yet
                    // depend on, so existing dependencies are not added twice.
                    result.libraryPackages()
                        .filter(newDependency -> !omaoc.getModel().getDependencies().contains(newDependency))
                        .map(omlib -> new ALObservableListCommandFactory(omaoc.getModel(), "Model Or Library Dependencies").createAddCommand(omlib))
                        .forEach(compoundCommand::addCommand);

                    // The population and its dependencies run together as one command on the
                    // workspace stack.
                    MireMexWorkspace.getCommandStack().execute(compoundCommand);

                    tool.getViewer().setSelectionToElement(cmCommand.getEmbeddedObject(), false);
                }

                deactivate();
            }
            finally
            {
                // Runs even when the dialog is cancelled or an exception escapes.
                result.applyChanges();
            }
        }
    }
}
