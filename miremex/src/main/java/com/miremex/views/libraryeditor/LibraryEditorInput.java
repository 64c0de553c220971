/*
 * Editor input wrapping one library so the workbench can open, compare and restore a library
 * editor. Identity is the wrapped library: equals and hashCode defer to it, which lets openEditor
 * find an editor already showing it. For a library in the workspace, the input is its own
 * persistable element and stores its state through LibraryEditorInputFactory, whose createElement
 * rebuilds an input from the saved library id.
 */
package com.miremex.views.libraryeditor;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class LibraryEditorInput implements IEditorInput, IPersistableElement {

    private final OMLibrary library;

    public LibraryEditorInput(OMLibrary library) {
        this.library = library;
    }

    @Override
    public boolean exists() {
        // Returning false keeps the input out of the workbench's recently opened list.
        return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    @Override
    public String getName() {
        String name = "";
        if (library != null) {
            // The title comes from the name of the library's getModel(); a null library gives an
            // empty name.
            name = library.getModel().getName();
        }
        return name;
    }

    @Override
    public IPersistableElement getPersistable() {
        // Returning null marks the input as not restorable, so editors for libraries outside the
        // workspace are not saved across sessions.
        return ModelUtilities.isInWorkspace(library) ? this : null;
    }

    @Override
    public String getToolTipText() {
        return "Library";
    }

    @Override
    public Object getAdapter(Class adapter) {
        // Only the two model-element types adapt to the wrapped library; any other request gets
        // null.
        if (adapter.equals(OMAbstractModelElement.class) || adapter.equals(AbstractModelElement.class)) {
            return library;
        } else {
            return null;
        }
    }

    public OMLibrary getLibrary() {
        return library;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LibraryEditorInput)) {
            return false;
        } else {
            LibraryEditorInput castedOther = (LibraryEditorInput) other;
            return castedOther.getLibrary().equals(library);
        }
    }

    @Override
    public int hashCode() {
        // A null library hashes to 0.
        return library == null ? 0 : library.hashCode();
    }

    /*
     * (non-Javadoc) Method declared on IPersistableElement.
     */
    @Override
    public void saveState(IMemento memento) {
        // The factory writes only the library id, which is enough for createElement to find the
        // library again.
        LibraryEditorInputFactory.saveState(memento, this);
    }

    /*
     * (non-Javadoc) Method declared on IPersistableElement.
     */
    @Override
    public String getFactoryId() {
        return LibraryEditorInputFactory.getFactoryId();
    }
}
