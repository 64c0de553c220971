/*
 * Applies one element template to every selected element as a single command on the workspace
 * command stack. Enablement follows the viewer's check that all selected items share one type,
 * re-evaluated on each selection change.
 */
package com.miremex.actions.templates;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.templates.ElementTemplate;
import com.miremex.templates.ElementTemplateManger;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Applies template to selected elements.
 */
public class ApplyTemplateAction extends AbstractViewerAction implements ISelectionChangedListener {

    private final ElementTemplate template;

    public ApplyTemplateAction(ElementTemplate template, FigureCanvasViewer viewer) {
        super(viewer);
        this.template = template;
        setId("com.miremex.actions.template.apply");
        updateEnabledState();
        setText(template.getName());
    }

    private void updateEnabledState() {
        setEnabled(getViewer().isAllSelectedItemsHaveSameType());
    }

    @Override
    public void run() {
        // Per-element commands are gathered into one compound command, so one undo reverts the
        // template on all elements. Elements that yield no command are left out, and if none yield
        // one, the empty compound is still executed.
        CompoundCommand cmd = new CompoundCommand();
        for (OMAbstractModelElement elem : getViewer().getSelectedElements()) {
            CompoundCommand apply = ElementTemplateManger.createApplyTemplateCommand(this.template, elem);
            if (apply != null) {
                cmd.addCommand(apply);
            }
        }
        MireMexWorkspace.getCommandStack().execute(cmd);
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        updateEnabledState();
    }

}
