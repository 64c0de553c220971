/*
 * Hosts the run configuration editor: a horizontal sash with the model tree on the left and, on
 * the right, a vertical sash with the inputs list above the outputs list. init stores the input
 * and registers model listeners through RunConfigurationListenersAggregator, which dispose removes
 * again. createPartControl builds the widgets and attaches tree drag support. The editor never
 * reports itself dirty, and doSave does nothing.
 */
package com.miremex.views.runconfiguration;

import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationOutput;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.ui.OptionLabels;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;

public class RunConfigurationEditor extends EditorPart {

    private static final int SASH_WIDTH = 5;

    private RunConfigurationEditorInput editorInput;

    private TreeViewComposite treeView;

    private ListComposite<OMRunConfiguration, OMRunConfigurationInput> inputsComposite;
    private ListComposite<OMRunConfiguration, OMRunConfigurationOutput> outputsComposite;

    private RunConfigurationListenersAggregator listenersAggregator;
    private Composite parentComposite;
    private SashForm sashForm;

    public RunConfigurationEditor() {
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) {
        setSite(site);
        setInput(input);
        // The other methods read the configuration from this field, so init must run first; any
        // other kind of input fails here with a ClassCastException.
        editorInput = (RunConfigurationEditorInput)input;
        setPartName(OptionLabels.runConfigurationEditorName);
        listenersAggregator = new RunConfigurationListenersAggregator(editorInput.getElement(), this);
        listenersAggregator.addListeners();
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void createPartControl(Composite parent) {
        parentComposite = parent;
        sashForm = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);
        sashForm.setSashWidth(SASH_WIDTH);
        sashForm.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
        treeView = new TreeViewComposite(sashForm, editorInput.getElement(), this::addAndSelectElements);
        SashForm secondSashForm = new SashForm(sashForm, SWT.VERTICAL | SWT.SMOOTH);
        secondSashForm.setSashWidth(SASH_WIDTH);
        inputsComposite = new ListComposite<>(secondSashForm, new InputsData(editorInput.getElement()));
        outputsComposite = new ListComposite<>(secondSashForm, new OutputsData(editorInput.getElement()));
        // The tree and the lists split the width 40 to 60, and the inputs and outputs lists split
        // the right side 40 to 60.
        sashForm.setWeights(new int[]{40, 60});
        secondSashForm.setWeights(new int[]{40, 60});
        addTreeDragSupport();
    }

    /**
     * Callback from the tree view. It adds the elements to the configuration and selects the last
     * one added. The returned index counts inputs first and outputs after them, and -1 selects
     * nothing. For example, with 3 inputs, index 2 selects the third input and index 4 selects the
     * second output (4 - 3 = 1).
     */
    private void addAndSelectElements(List<?> elements) {
        int lastIndex = RunConfigurationEditorUtils.addElements(editorInput.getElement(), elements);

        if (lastIndex == -1) return;

        // indices past the inputs belong to the outputs list
        if (lastIndex < editorInput.getElement().getInputsList().size()) {
            inputsComposite.selectAddedElement(lastIndex);
        } else {
            outputsComposite.selectAddedElement(lastIndex - editorInput.getElement().getInputsList().size());
        }
    }

    private void addTreeDragSupport() {
        int ops = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT;
        Transfer[] transfers = new Transfer[]{ObjectTransfer.getInstance()};

        // The lambdas read the editor fields only when called, so they return the composites the
        // editor holds at drag time.
        treeView.getTreeViewer().addDragSupport(ops, transfers,new RunConfigurationDragListener(
                editorInput.getElement(), treeView, ()->inputsComposite, ()->outputsComposite));
    }

    @Override
    public void dispose() {
        listenersAggregator.removeListeners();
        super.dispose();
    }

    @Override
    public void setFocus() {
    }

    public void showElement(OMRunConfigurationInput element) {
        // The position comes from indexOf, so an element missing from the inputs list passes -1.
        inputsComposite.scrollToElement(editorInput.getElement().getInputsList().indexOf(element));
    }

    public void refreshTree(){
        treeView.refresh();
    }

    public void refreshInputs(){
        inputsComposite.refresh();
    }

    public void refreshOutputs(){
        outputsComposite.refresh();
    }

    public void refresh(){
        // rebuild the whole editor contents
        sashForm.dispose();
        // Disposing the outer sash also disposes every child widget, so fresh tree and list
        // composites can be built in the same parent. layout(true, true) then lays out the new
        // widgets.
        createPartControl(parentComposite);
        parentComposite.layout(true, true);
    }
}
