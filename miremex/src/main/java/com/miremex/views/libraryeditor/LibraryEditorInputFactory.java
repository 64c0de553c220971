/*
 * Persists and restores library editor inputs by library id. saveState writes the id as a decimal
 * string under the libraryId key. createElement parses it back and searches every model in the
 * global workspace context for a library with that id, then wraps the first match in a new
 * LibraryEditorInput. LibraryEditorInput reports this factory's id, which ties the saved state to
 * this factory.
 */
package com.miremex.views.libraryeditor;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.library.OMLibrary;

import java.util.ArrayList;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class LibraryEditorInputFactory implements IElementFactory {
    /**
     * Must match the id under which the factory is registered, or saved editors cannot be
     * restored.
     */
    private static final String FACTORY_ID = "com.miremex.views.libraryeditor.LibraryEditorInputFactory"; //$NON-NLS-1$
    private static final String LIBRARY_ID_KEY = "libraryId";

    /**
     * Create an instance of library editor input.
     *
     * @param memento
     */
    @Override
    public IAdaptable createElement(IMemento memento) {
        String libraryId = memento.getString(LIBRARY_ID_KEY);
        // A memento without the key restores nothing.
        if(libraryId == null) {
            return null;
        }
        // A value that is not a decimal number throws NumberFormatException here.
        Long libId = Long.parseLong(libraryId);

        WorkspaceContext context = MireMexWorkspace.getGlobalContext();
        // Models and each model's libraries are copied into lists so they can be walked by index.
        ArrayList<OMModel> modelList = new ArrayList<OMModel>(context.getModels());
        for (int i = 0; i < modelList.size(); i++) {
            OMModel modelTmp = null;
            modelTmp = modelList.get(i);
            ArrayList<OMLibrary> tmplst = new ArrayList<OMLibrary>(modelTmp.getLibraries());
            for (int j = 0; j < tmplst.size(); j++) {
                // Models are searched in order and the first library with a matching id wins; if
                // none matches, null is returned and no editor is restored.
                if (tmplst.get(j).getId() == libId.longValue()) {
                    OMLibrary tmpLib = tmplst.get(j);
                    LibraryEditorInput editorInput = new LibraryEditorInput(tmpLib);
                    return editorInput;
                }
            }
        }
        return null;

    }

    /**
     * @return the factory ID for this element factory.
     */
    public static String getFactoryId() {
        return FACTORY_ID;
    }

    /**
     * Save the state of a library editor to a memento.
     *
     * @param memento
     */
    public static void saveState(IMemento memento, LibraryEditorInput input) {
        OMLibrary library = input.getLibrary();
        Long libraryId = library.getId();
        // For example, a library id of 42 is stored as the string "42", which createElement parses
        // back with Long.parseLong.
        memento.putString(LIBRARY_ID_KEY, Long.valueOf(libraryId).toString());

    }

}
