/*
 * Runs a one-page wizard that asks for a library name and folder and, on finish, creates an
 * OMLibrary from them. Callers read the result with getLibrary after the wizard closes.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.library.OMLibrary;

import org.eclipse.jface.wizard.Wizard;

public class LibraryWizard extends Wizard {

    private LibraryNamePage libraryPage;
    private OMLibrary library;
    private OMModel model;
    /**
     * Initial name shown on the page. setLibraryName affects the page only if called before
     * addPages, and this field is never updated from what the user types.
     */
    private String libraryName = "MyLibrary";

    public LibraryWizard(OMModel model) {
        this.model = model;
    }

    public boolean performFinish() {
        // Fills the new library from the page, with the folder text becoming its description.
        // Returning true lets the wizard close.
        library = ElementCreator.create(OMLibrary.class);
        library.setName(libraryPage.getLibraryName());
        library.setDescription(libraryPage.getLibraryFolder());
        return true;
    }

    public void addPages() {
        super.addPages();
        setWindowTitle(DatabaseLabels.libraryWizardTitle);

        libraryPage = new LibraryNamePage(model);
        libraryPage.setLibraryName(libraryName);
        addPage(libraryPage);
    }

    public String getLibraryName() {
        return libraryName;
    }

    public void setLibraryName(String libraryName) {
        this.libraryName = libraryName;
    }

    /**
     * Null until performFinish has run, for example when the wizard was cancelled.
     */
    public OMLibrary getLibrary() {
        return library;
    }
}
