/*
 * Compound command bound to one library. After undo or redo runs its sub-commands through the
 * superclass, it opens the library editor for that library in the active workbench page and
 * focuses it, so the user sees the result. A PartInitException from opening the editor is logged,
 * not thrown, and the model change stays applied.
 */
package com.miremex.views.libraryeditor;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class LibraryCompoundCommand extends CompoundCommand {
    private final OMLibrary library;

    /**
     * The library is kept only to build the editor input after undo and redo.
     */
    LibraryCompoundCommand(OMLibrary library) {
        this.library = library;
    }

    @Override
    public void undo() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        super.undo();
        try {
            LibraryEditorInput input = new LibraryEditorInput(this.library);
            // openEditor compares inputs with equals, which compares libraries, so an editor
            // already showing this library is brought forward instead of a second one being
            // opened.
            window.getActivePage().openEditor(input, "com.miremex.views.libraryeditor.LibraryEditor").setFocus();
        } catch (PartInitException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
    }

    @Override
    public void redo() {
        // Same flow as undo, but replays the sub-commands forward.
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        super.redo();
        try {
            LibraryEditorInput input = new LibraryEditorInput(this.library);
            window.getActivePage().openEditor(input, "com.miremex.views.libraryeditor.LibraryEditor").setFocus();
        } catch (PartInitException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }

    }
}
