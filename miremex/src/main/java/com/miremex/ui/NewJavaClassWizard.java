package com.miremex.ui;

import com.miremex.objectmodel.elements.OMFolder;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;

import org.eclipse.jface.wizard.Wizard;

/**
 * Runs a two-page wizard with a name page and an import options page. On finish it creates a Java
 * class element from their values and places it in the folder given to the constructor. The
 * created class and the class selected on the name page stay null until performFinish runs.
 */
public class NewJavaClassWizard extends Wizard {
	private SurveyPromptWizardPage namePage;
	private ImportOptionsPage optionsPage;

	private String defaultName = DefaultNames.CLASS_NAME;
	private OMModel model;
	private OMFolder folder;
	private OMJavaClass createdClass;
	private OMJavaClass selectedClass;

	public NewJavaClassWizard(OMModel model, OMFolder folder) {
		this.model = model;
		this.folder = folder;
	}

	@Override
	public boolean performFinish() {
		selectedClass = namePage.getSelectedClass();

		// Reads both pages, so both must already exist from addPages; the two checkbox states are
		// passed in page order.
		createdClass = ModelElementFactory.createJavaClass(namePage.getClassName(), namePage.getQualifiedName(), namePage.isComplete(), 
				optionsPage.getSelectedItems(), optionsPage.getFirstCheckbox().getSelection(), optionsPage.getSecondCheckbox().getSelection());

		createdClass.setFolder(folder);

		return true;
	}

	@Override
	public void addPages() {
		super.addPages();
		setWindowTitle(DialogMessages.NEW_JAVA_CLASS_WIZARD_TITLE);
		// The suggested name is the free element name the model derives from the default class
		// name.
		namePage = new SurveyPromptWizardPage(model, model.getFreeElementName(defaultName));
		addPage(namePage);

		optionsPage = new ImportOptionsPage(model);
		addPage(optionsPage);
	}


	public OMJavaClass getCreatedClass() {
		return createdClass;
	}

	public OMJavaClass getSelectedClass() {
		return selectedClass;
	}

}
