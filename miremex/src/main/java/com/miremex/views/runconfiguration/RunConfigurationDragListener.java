/*
 * Turns a drag from the run configuration tree into additions to the inputs or outputs list.
 * dragStart checks the tree selection, puts both lists into addition mode and publishes the
 * selection through the shared DNDTransferData singleton. dragFinished clears that data, asks each
 * list's DND support whether the drop landed inside it, runs an add command on the workspace
 * command stack and selects the result. Each list is fetched through its supplier at the moment it
 * is used.
 */
package com.miremex.views.runconfiguration;

import com.miremex.components.dnd.list.DNDTransferData;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationOutput;
import com.miremex.objectmodel.support.cloud.RunConfigurationUtils;
import com.miremex.ui.DialogMessages;
import com.miremex.util.ErrorHandlingUtils;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

/**
 * DragListener for tree in the run configuration editor
 *
 */
public class RunConfigurationDragListener implements DragSourceListener {

    private final OMRunConfiguration configuration;
    private final TreeViewComposite treeView;
    /**
     * Suppliers rather than composites, so every get() returns whatever list the editor holds at
     * that moment.
     */
    private Supplier<ListComposite<OMRunConfiguration, OMRunConfigurationInput>> inputsListSupplier;
    private Supplier<ListComposite<OMRunConfiguration, OMRunConfigurationOutput>> outputsListSupplier;

    public RunConfigurationDragListener(OMRunConfiguration configuration, TreeViewComposite treeView,
                                        Supplier<ListComposite<OMRunConfiguration, OMRunConfigurationInput>> inputsListSupplier,
                                        Supplier<ListComposite<OMRunConfiguration, OMRunConfigurationOutput>> outputsListSupplier) {
        this.configuration = configuration;
        this.treeView = treeView;
        this.inputsListSupplier = inputsListSupplier;
        this.outputsListSupplier = outputsListSupplier;
    }

    @Override
    public void dragFinished(DragSourceEvent event) {
        // Cleared first, before either branch runs, so the published selection does not linger
        // after the drag ends.
        DNDTransferData.getInstance().setData(null);
        // Inputs are checked before outputs; if both lists report a drop inside, only the inputs
        // branch runs.
        if (inputsListSupplier.get().getDNDSupport().isDroppedInside()) {
            List<?> selection = ((IStructuredSelection) treeView.getTreeViewer().getSelection()).toList();
            IInput[] inputs = RunConfigurationEditorUtils.getInputsToAdd(configuration, selection);
            ICommand command = RunConfigurationUtils.createAddInputsCommand(configuration, inputs);
            MireMexWorkspace.getCommandStack().execute(command);
            // Inputs are selected where the first added input ended up after the command ran,
            // whereas outputs below are inserted and selected at the drop index the list recorded.
            int index = RunConfigurationEditorUtils.getIndexOfFirstAddedInput(configuration, inputs);
            inputsListSupplier.get().selectAddedElement(index);
        } else if (outputsListSupplier.get().getDNDSupport().isDroppedInside()) {
            List<?> selection = ((IStructuredSelection) treeView.getTreeViewer().getSelection()).toList();
            IOutput[] outputs = RunConfigurationEditorUtils.getOutputsToAdd(configuration, selection);
            ICommand command = RunConfigurationUtils.createAddOutputsCommand(configuration,
                    outputsListSupplier.get().getDNDSupport().getDNDToIndex(), outputs);
            MireMexWorkspace.getCommandStack().execute(command);
            outputsListSupplier.get().selectAddedElement(outputsListSupplier.get().getDNDSupport().getDNDToIndex());
        }
        // Both flags are reset after every drag, including one dropped elsewhere, so the next drag
        // starts clean.
        inputsListSupplier.get().getDNDSupport().setDroppedInside(false);
        outputsListSupplier.get().getDNDSupport().setDroppedInside(false);
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        List<?> selection = ((IStructuredSelection) treeView.getTreeViewer().getSelection()).toList();
        // A selection with any disallowed element shows an error and returns before addition mode
        // is set or any transfer data is published.
        if (!RunConfigurationEditorUtils.isAllElementsAllowed(selection)) {
            ErrorHandlingUtils.showErrorDialog(DialogMessages.elementsNotAllowedInRunConfiguration);
            return;
        }
        inputsListSupplier.get().getDNDSupport().setAdditionMode();
        outputsListSupplier.get().getDNDSupport().setAdditionMode();
        DNDTransferData.getInstance().setData(selection);
    }
}
