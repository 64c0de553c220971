/*
 * Sends a selected Java compile problem to the problem view's locateProblem with the value 1.
 * selectionChanged stores the selection and enables the action only for one Indicator whose reason
 * is JAVA_COMPILE_INDICATOR. setActivePart records the part, and run requires that part to be a
 * ProblemView.
 */
package com.miremex.views.problem.actions;

import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.miremex.views.problem.ProblemView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ShowInJavaSourceActionDelegate implements IObjectActionDelegate
{

    private ISelection selection = null;

    private IWorkbenchPart activePart;

    public ShowInJavaSourceActionDelegate()
    {
        super();
    }

    public void run(IAction action)
    {
        // The action does nothing unless it was invoked from the problem view.
        if (activePart == null || !(activePart instanceof ProblemView)) {
            return;
        }

        if (selection == null || selection.isEmpty()) {
            return;
        }

        // The cast to Indicator relies on the enablement rule in selectionChanged; the assert is
        // checked only when assertions are enabled.
        if (selection instanceof IStructuredSelection) {
            // selection contains only one element
            assert ((IStructuredSelection) selection).size() == 1;
            Indicator indicator = (Indicator) ((IStructuredSelection) selection).getFirstElement();
            ((ProblemView) activePart).locateProblem(indicator, 1);
        }
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
        this.selection = selection;

        boolean isEnabled = false;
        if (!selection.isEmpty() && selection instanceof IStructuredSelection && ((IStructuredSelection) selection).size() == 1) {
            Object selectedObject = ((IStructuredSelection) selection).getFirstElement();
            // Calling equals on the enum constant means a null reason gives false and disables the
            // action instead of throwing.
            isEnabled = selectedObject instanceof Indicator && IndicatorReasonEnum.JAVA_COMPILE_INDICATOR.equals(((Indicator) selectedObject).getReason());
        }
        action.setEnabled(isEnabled);

    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
        this.activePart = targetPart;
    }
}
