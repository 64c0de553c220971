/*
 * Copies the absolute filesystem path of a selected resource to the system clipboard.
 * selectionChanged stores the first element of a tree selection when it is an OMResource and
 * disables the action otherwise. run reads that stored element and puts its path on the AWT system
 * clipboard.
 */
package com.miremex.actions.file;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.ui.ActionsMessages;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.Optional;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public class CopyPathToClipboardAction extends AbstractSelectionListenerAction {

    /**
     * Set only by selectionChanged and null whenever the current selection is not a resource, in
     * which case run does nothing.
     */
    private OMAbstractModelElement selectedElement;

    public CopyPathToClipboardAction(IWorkbenchWindow window) {
        super(window);

        setId("com.miremex.actions.file.CopyToClipboardAction");
        setText(ActionsMessages.copyPathText);
        // The action starts enabled before any selection arrives, so run relies on its null check.
        setEnabled(true);
    }

    @Override
    public void run() {

        if (selectedElement == null) {
            return;
        }

        Optional<String> pathOptional = getResourcePath(selectedElement);

        if (pathOptional.isPresent()) {
            StringSelection stringSelection = new StringSelection(pathOptional.get());
            Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
            // A null owner means no callback is made when another application replaces the
            // clipboard contents.
            clpbrd.setContents(stringSelection, null);
        }
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        super.selectionChanged(part, selection);

        if (selection instanceof TreeSelection) {
            TreeSelection treeSelection = (TreeSelection) selection;
            // In a multi-selection only the first element is considered.
            Object selectedObject = treeSelection.getFirstElement();

            if (selectedObject instanceof OMResource) {
                this.selectedElement = (OMAbstractModelElement) selectedObject;
                this.setEnabled(true);
                return;
            }
        }

        this.selectedElement = null;
        this.setEnabled(false);
    }

    /**
     * Returns the resource's absolute path, or an empty Optional for any element that is not an
     * OMResource.
     */
    private Optional<String> getResourcePath(OMAbstractModelElement element) {

        Optional<String> result = Optional.empty();

        if (element instanceof OMResource) {
            OMResource res = (OMResource) element;
            return Optional.of(res.getAbsolutePath().toString());
        }

        return result;
    }

}
