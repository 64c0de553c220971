/*
 * Opens the file-system location of the OMResource selected in a tree. selectionChanged records
 * the first tree element when it is a resource and disables the action otherwise. run walks up
 * from the resource's absolute path to the nearest existing entry, then opens it as a folder or
 * reveals it as a file.
 */
package com.miremex.actions.file;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.internal.util.FileUtils2;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.ui.ActionsMessages;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public class OpenResourceFolderAction extends AbstractSelectionListenerAction {

    private OMResource resource = null;

    public OpenResourceFolderAction(IWorkbenchWindow window) {
        super(window);
        setId("com.miremex.actions.file.OpenResourceFolderAction");
        setText(ActionsMessages.openResourceFolderLabel);
        setEnabled(true);
    }

    @Override
    public void run() {
        if(resource == null)
            return;
        Path resourcePath = existingAncestor(resource.getAbsolutePath());
        if(Files.isDirectory(resourcePath))
            FileUtils2.openFolder(resourcePath.toString());
        else
            FileUtils2.revealFile(resourcePath.toString());
    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        super.selectionChanged(part, selection);
        if (selection instanceof TreeSelection) {
            Object sel = ((TreeSelection) selection).getFirstElement();
            if (sel instanceof OMResource) {
                resource = (OMResource) sel;
                setEnabled(true);
                return;
            }
        }
        resource = null;
        setEnabled(false);
    }

    private Path existingAncestor(Path resourcePath) {
        // Links are not followed, so a dangling link still counts as existing and is revealed
        // itself.
        if(Files.exists(resourcePath, LinkOption.NOFOLLOW_LINKS))
            return resourcePath;
        return existingAncestor(resourcePath.getParent());
    }

}
