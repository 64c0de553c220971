/*
 * Passes the first selected indicator to the problem view's locateProblem with the value 2.
 * selectionChanged stores the selection and enables the action for a non-empty structured
 * selection, unless any selected object is an OMModel or a Frame. setActivePart records the part,
 * and run requires that part to be a ProblemView.
 */
package com.miremex.views.problem.actions;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.views.problem.ProblemView;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ShowInPropertiesActionDelegate implements IObjectActionDelegate
{

    private ISelection selection = null;

    private IWorkbenchPart activePart;

    public ShowInPropertiesActionDelegate()
    {
        super();
    }

    public void run(IAction action)
    {
        // Writes a trace line to standard output each time the action runs.
        System.out.println("ShowInPropertiesActionDelegate.run()"); //$NON-NLS-1$
        if (activePart == null || !(activePart instanceof ProblemView)) {
            return;
        }

        if (selection == null || selection.isEmpty()) {
            return;
        }

        // The size assert is checked only when assertions are enabled; otherwise the first
        // selected element is used whatever the selection size.
        if (selection instanceof IStructuredSelection) {
            // selection contains only one element
            assert ((IStructuredSelection) selection).size() == 1;
            Indicator indicator = (Indicator) ((IStructuredSelection) selection).getFirstElement();
            ((ProblemView) activePart).locateProblem(indicator, 2);
        }
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
        this.selection = selection;

        // For an empty or non-structured selection the enabled state is left as it was.
        if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
            boolean isEnabled = true;
            IStructuredSelection selectionTmp = (IStructuredSelection) selection;
            // Scans every selected object and stops at the first model or frame, which disables
            // the action for the whole selection.
            for (Iterator<?> it = selectionTmp.iterator(); it.hasNext();) {
                Object selected = it.next();
                if (selected instanceof OMModel || selected instanceof Frame) {
                    isEnabled = false;
                    break;
                }
            }
            action.setEnabled(isEnabled);
        }

    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
        this.activePart = targetPart;
    }
}
