/*
 * Action bar contributor for the library editor; it adds nothing beyond the platform's default
 * behaviour.
 */
package com.miremex.views.libraryeditor;

import org.eclipse.ui.part.EditorActionBarContributor;

public class LibraryEditorActionBarContributor extends EditorActionBarContributor {
    public LibraryEditorActionBarContributor() {
        super();
    }

}
