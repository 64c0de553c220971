/*
 * Undoable command that sets one named property on a model element through ModelUtilities,
 * capturing the prior value at construction so undo can restore it. execute and redo write the new
 * value and undo writes the old one. After redo or undo it opens and focuses the library editor
 * for the owner, or for the owner's parent when the owner is not itself a library. getModels
 * returns what ModelUtilities.getAMEModels gives for the owner.
 */
package com.miremex.views.libraryeditor;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ErrorMessages2;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Suppresses the warning from casting the untyped property value to List<String>.
 */
@SuppressWarnings("unchecked")
public class LibraryPropertyChangeCommand implements ICommand {
    private final OMAbstractModelElement owner;
    private final String propertyName;
    /**
     * Not final because the constructor sets it in one of two branches.
     */
    private Object oldValue;
    private final Object newValue;



	public LibraryPropertyChangeCommand(OMAbstractModelElement owner, String name, Object value) {
        this.owner = owner;
        propertyName = name;
        newValue = value;
        // For the list-valued "Library AOC entries" property, the current entries are copied into
        // a new list, so undo keeps the original entries even if the returned list is later
        // changed in place. This branch needs the current value to be non-null, since addAll
        // throws on null.
        if (propertyName.equals("Library AOC entries"))
        {
        	ArrayList<String> oldArray = new ArrayList<String>();
        	List<String> curArray = (List<String>)ModelUtilities.getPropertyValue(owner, name);
        	oldArray.addAll(curArray);
        	oldValue = oldArray;
        }
        else
        	oldValue = ModelUtilities.getPropertyValue(owner, name);
    }

    @Override
    public void redo() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // redo reuses execute, so it writes the same new value the first run did.
        execute();
        try {
            LibraryEditorInput editorInput = new LibraryEditorInput(
                    owner instanceof OMLibrary ? (OMLibrary) owner : (OMLibrary) owner.getParent());
            window.getActivePage().openEditor(editorInput, "com.miremex.views.libraryeditor.LibraryEditor").setFocus();
        } catch (PartInitException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }

    }

    @Override
    public void undo() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // Restores the value captured in the constructor, which for the AOC entries property is
        // the copied list.
        ModelUtilities.setPropertyValue(owner, propertyName, oldValue);
        try {
            LibraryEditorInput editorInput = new LibraryEditorInput(
                    owner instanceof OMLibrary ? (OMLibrary) owner : (OMLibrary) owner.getParent());
            window.getActivePage().openEditor(editorInput, "com.miremex.views.libraryeditor.LibraryEditor").setFocus();
        } catch (PartInitException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
    }

    @Override
    public void execute() {
        ModelUtilities.setPropertyValue(owner, propertyName, newValue);

    }

    @Override
    public String getCommandName() {
        return ErrorMessages2.changeLibraryPropertyCommandName;
    }

    public final Set<OMModel> getModels() {
        return ModelUtilities.getAMEModels(owner);
    }

}
