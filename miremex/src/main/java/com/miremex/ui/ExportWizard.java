/*
 * Wraps one LibraryPage in a JFace wizard for exporting a single library. addPages creates the
 * page. On finish, the page's selected name becomes the export path and is recorded in the
 * workspace settings' export history under the library's id.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.library.OMLibrary;

import org.eclipse.jface.wizard.Wizard;

public class ExportWizard extends Wizard {

    public static final Integer MODE_NEW = 0;
    public static final Integer MODE_EXISTING = 1;

    private LibraryPage page;
    private String exportPath = null;
    private OMLibrary library;

    public ExportWizard(OMLibrary library) {
        this.library = library;
    }

    @Override
    public boolean performFinish() {
        exportPath = page.getSelectedName();
        MireMexWorkspace.getGlobalContext().getSettings().addToExportHistory(library.getId(), exportPath);
        return true;
    }

    @Override
    public void addPages() {
        super.addPages();

        setWindowTitle(DialogMessages.exportLibraryTitle);
        page = new LibraryPage(library);
        addPage(page);
    }

    /**
     * Stays null until performFinish has run, so read it only after the wizard finishes.
     */
    public String getExportPath() {
        return exportPath;
    }

    public Object getPageValue(Integer key) {
        return page.getItem(key);
    }

    public boolean isReady() {
        return page.isSelectionValid();
    }

}
