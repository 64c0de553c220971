/*
 * Wizard that creates a model from a single NewModelWizardPage. addPages builds the page through
 * the overridable createPage. performFinish copies the page's values into fields, then calls
 * createModel, which loads the model from location, library name and time unit. The getters return
 * those copied values, so they are unset until finish has run.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.intro.MireMexIntroPart;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.PlatformUI;

public class ModelWizard2 extends ModelWizard {

	protected NewModelWizardPage modelPage;
	private OMModel createdModel;
	private String modelName;

	private String libraryName;
	private String modelPath;

	protected WorkspaceContext workspace;
	private boolean autoCreate;
	protected String location;
	protected String defaultName;
	protected String targetLocation;

	/**
	 * No default name, an empty target location and auto-create enabled.
	 */
	public ModelWizard2(WorkspaceContext workspace, String location) {
		this(location, null, "", true, workspace);
	}

	public ModelWizard2(String location, String defaultName, String targetLocation, boolean autoCreate, WorkspaceContext workspace) {
		this.autoCreate = true;
		this.location = location;
		this.defaultName = defaultName;
		this.autoCreate = autoCreate;
		this.targetLocation = targetLocation;
		this.workspace = workspace;
		setWindowTitle(defaultTitle());
	}

	/**
	 * Overwrites the constructor's location with the page's value, so createModel uses the
	 * location the user entered.
	 */
	protected void loadPageValues() {
		modelName = modelPage.getModelName();
		location = modelPage.getLocation();
		libraryName = modelPage.getLibraryName();
		modelPath = modelPage.getModelPath();
		timeUnit = modelPage.getTimeUnit();
	}

	@Override
	public boolean performFinish() {
		// An incomplete hint page refuses finish before any page values are read.
		IWizardPage page = getContainer().getCurrentPage();
		if (page instanceof HintWizardPage) {
			HintWizardPage hintPage = (HintWizardPage) page;
			if (!hintPage.isComplete()) return false;
		}

		loadPageValues();
		boolean okay = true;

		try {
			createdModel = createModel();
		} catch (Throwable t) {
			okay = false;
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
			MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), DialogMessages.errorTitle, t.getMessage());
		}

		// The intro is closed only after a successful creation.
		if (okay) MireMexIntroPart.closeIntroIfActive();

		return okay;
	}

	@Override
	public void addPages() {
		// targetLocation becomes the page's location and location its default location; create is
		// true and ignoreLocation false.
		modelPage = createPage(workspace, location, DialogMessages.newModelTitle, DialogMessages.newModelDescription, defaultName, targetLocation, true, false);
		addPage(modelPage);
	}

	protected NewModelWizardPage createPage(WorkspaceContext workspace, String defaultLocation, String title, String about, String defaultName, String location, boolean create, boolean ignoreLocation) {
		// The autoCreate field is passed in addition to the create argument, which is a separate
		// flag.
		return new NewModelWizardPage(workspace, defaultLocation, title, about, defaultName, location, autoCreate, create, ignoreLocation);
	}

	protected String defaultTitle() {
		return DialogMessages.newModelTitle;
	}

	@Override
	public OMModel getModel() {
		return createdModel;
	}

	protected OMModel createModel() {
		return ModelLoader.loadModel(location, libraryName, timeUnit);
	}

	@Override
	public String getModelName() {
		return modelName;
	}

	public String getLocation() {
		return location;
	}

	public String getLibraryName() {
		return libraryName;
	}

	@Override
	public String getModelPath() {
		return modelPath;
	}

	/**
	 * Filled from the page in loadPageValues and passed to ModelLoader.
	 */
	private ModelTimeUnitEnum timeUnit;
}
