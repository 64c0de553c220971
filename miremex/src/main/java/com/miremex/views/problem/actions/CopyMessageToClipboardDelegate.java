/*
 * Copies one selected problem from the problem view to the system clipboard as plain text: its
 * description and the location of the element it refers to. The workbench stores the target part
 * through setActivePart and the selection through selectionChanged. selectionChanged also enables
 * the action only for a single Indicator, and run later reads both fields. The copied location is
 * built from the selectable model element behind the indicator: its element path and its object
 * type name.
 */
package com.miremex.views.problem.actions;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.ui.DialogMessages;
import com.miremex.views.problem.ProblemView;
import com.miremex.views.problem.ProblemViewLabelProvider;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class CopyMessageToClipboardDelegate implements IObjectActionDelegate
{

    /**
     * Last selection passed to selectionChanged; run does nothing while it is null or empty.
     */
    private ISelection selection = null;

    /**
     * Part recorded by setActivePart; run acts only when this is a ProblemView.
     */
    private IWorkbenchPart activePart;

    public CopyMessageToClipboardDelegate()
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

        // A Clipboard holds native resources, so the finally block disposes it on every exit,
        // including the early return after a clipboard error.
        Clipboard cb = new Clipboard(Display.getCurrent());
        try {
            // Both casts rely on selectionChanged having enabled the action only for a structured
            // selection of exactly one Indicator.
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            Indicator indicator = (Indicator) structuredSelection.getFirstElement();

            // Stays empty when no selectable element is found, so the text then ends with the
            // location label followed by an empty path.
            String path = ""; //$NON-NLS-1$
            OMAbstractModelElement element = ModelUtilities.getSelectableElement(indicator.getElement());
            if (element != null) {
                // The copied text is shaped like "<description label>: msg. <location label>:
                // <path> - <type name>".
                path = ProblemViewLabelProvider.buildElementPath(element) + " - " + element.getObjectTypeName(); //$NON-NLS-1$
            }
            Transfer[] transfers = new Transfer[] { TextTransfer.getInstance() };
            Object[] data =
                    new Object[] { DialogMessages.problemDescriptionLabel + ": " + indicator.getMessage() + ". " + DialogMessages.problemLocationLabel + ": " + path}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            try {
                cb.setContents(data, transfers);
            }
            catch (SWTError e) {
                // Only a failure to take the clipboard is swallowed and ends the copy quietly; any
                // other SWT error is rethrown.
                if (e.code != DND.ERROR_CANNOT_SET_CLIPBOARD)
                    throw e;
                return;
            }
        }
        finally {
            cb.dispose();
        }
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
        this.selection = selection;

        // Enabled only when exactly one object is selected and it is an Indicator; several objects
        // or any other type disable the action.
        boolean isEnabled = false;
        if (!selection.isEmpty() && selection instanceof IStructuredSelection && ((IStructuredSelection) selection).size() == 1
                && ((IStructuredSelection) selection).getFirstElement() instanceof Indicator) {
            isEnabled = true;
        }
        action.setEnabled(isEnabled);

    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
        this.activePart = targetPart;
    }
}
