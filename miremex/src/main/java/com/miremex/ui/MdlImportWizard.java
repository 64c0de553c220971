/*
 * Imports a model from an MDL source through two wizard pages, one for import options and one for
 * the new model's name and location. Moving forward from the options page fills the name page with
 * a free name based on the default model name. On finish, ModelImportTask copies the options into
 * the shared MDLLoader and runs the import in a progress dialog, after which the created model and
 * the loader's log are stored and the log is shown in the conversion log view. Failures are logged
 * and reported in an error dialog, yet finishing still returns true.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.serialization.SerializationException;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.serialization.imports.mdl.MDLLoader;
import com.miremex.serialization.imports.mdl.ViewsArrangement;
import com.miremex.util.EclipseProgressMonitorAdaptor;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.conversionlog.ConversionLogView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;

public class MdlImportWizard extends ModelWizard {

	/**
	 * The constructor already changes the settings of the shared loader, so those settings stay on
	 * it after the task is done; createdModel stays null unless run completes the import.
	 */
	private class ModelImportTask implements IRunnableWithProgress {
		
		MDLLoader loader;
		OMModel createdModel;
		String modelName;
		String folderName;
		String sourceName;
		
		public ModelImportTask(MDLLoader loader, String folderName, String sourceName,
				boolean addNavigationButtons, int aligntToGrid, boolean camelCase, boolean subscript,
				int maxLineLength, boolean defaultArrows, ViewsArrangement arrangement) {
			
			this.loader = loader;
			this.folderName = folderName;
			this.sourceName = sourceName;
			
			// pass wizard parameters to the loader
			loader.setAddViewNavigationButtons(addNavigationButtons);
			loader.setAlignToGrid(aligntToGrid);
			loader.setCamelCaseSpaces(camelCase);
			loader.setCapitalizeFirstLetterOfSubscript(subscript);
			loader.setMaxLineLength(maxLineLength);
			loader.setResetDefaultArrowColors(defaultArrows);
			loader.setViewsArrangement(arrangement);
		}

		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException {

			// IRunnableWithProgress.run may only throw InvocationTargetException or
			// InterruptedException, so a SerializationException is wrapped, and monitor.done in
			// finally closes the progress even when the import fails.
			try {
				createdModel = loader.createMireMexModel(folderName, 
						sourceName, EclipseProgressMonitorAdaptor.getFor(monitor));
			} catch (SerializationException ex) {
				throw new InvocationTargetException(ex);
			} finally {
				monitor.done();
			}
		}

		public List<ImportLogEntry> getImportLog() {
			List<ImportLogEntry> log = new ArrayList<>();
			for (com.miremex.serialization.imports.ImportLogEntry e : loader.getLastLog()) {
				// model is the enclosing wizard's field, not createdModel, so this gives correct
				// entries only after performFinish has assigned that field.
				log.add(new ImportLogEntry((Model) model, e));
			}
			return log;
		}

		public OMModel getModel() {
			return createdModel;
		}
		
	}
	
	private MDLLoader loader;
	private WorkspaceContext workspaceContext;
	private OMModel model;
	private String sourceName;
	private String defaultModelName;
	
	private VensimImportPage filePage;
	private NewModelWizardPage namePage;
	private List<ImportLogEntry> importLog;
	
	public MdlImportWizard(MDLLoader loader, WorkspaceContext context, 
			String sourceName, String defaultModelName) {
		this.loader = loader;
		this.workspaceContext = context;
		this.sourceName = sourceName;
		this.defaultModelName = defaultModelName;
		setWindowTitle(DialogMessages.gkd);
	}

	@Override
	public void addPages() {
		filePage = new VensimImportPage(loader, sourceName);
		
        addPage(filePage);

        namePage = new NewModelWizardPage(
        		workspaceContext, "", DialogMessages.fd, DialogMessages.ck, null, "", true, false, false);

		addPage(namePage);
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		if (page == filePage) {
			// The free name is computed again each time the user moves forward from the options
			// page, so going back and then forward again replaces any name typed on the name page.
			namePage.setModelName(workspaceContext.getFreeElementName(defaultModelName));
			return namePage;
		}
		return super.getNextPage(page);
	}

	@Override
	public boolean canFinish() {
        // Finish stays disabled on the options page, whatever it contains, and on the name page
        // while it shows an error.
        if (getContainer().getCurrentPage() == namePage && namePage.getErrorMessage() == null) {
            return true;
        }
        return false;
	}

	@Override
	public boolean performFinish() {
		
        ModelImportTask task = new ModelImportTask(loader, namePage.getLocation(), namePage.getLibraryName(),
				filePage.isCreateViews(), filePage.getOptionIndex(), filePage.isSkipFirstRow(), 
				filePage.isUseColumnHeaders(), filePage.getSelectedIndex(), 
				filePage.isValid(), filePage.getViewsArrangement());

		try {
			ProgressMonitorDialog dlg = new ProgressMonitorDialog(getContainer().getShell());
			// Passing true for fork runs the task outside the UI thread, and false for cancelable
			// hides the cancel button.
			dlg.run(true, false, task);
		} catch (final InvocationTargetException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			// The cause, usually the SerializationException, is preferred so that the dialog shows
			// its message and not the wrapper's.
			Throwable t = e.getCause() != null ? e.getCause() : e;
			String msg = t.getMessage();
			MessageDialog.openError(getShell(), DialogMessages.bmc, msg);
		} catch (final InterruptedException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			MessageDialog.openError(getShell(), DialogMessages.bmc, e.getMessage());
		}
		
		// This is also reached after a failure, where createdModel was never set and model becomes
		// null.
		model = task.getModel();
		// This must follow the assignment above, because the task's getImportLog reads the
		// wizard's model field.
		importLog = task.getImportLog();
		
		ConversionLogView.showConversionResults(importLog);
		// Returning true closes the wizard after both success and failure.
		return true;
	}

	@Override
	public OMModel getModel() {
		return model;
	}
	
	public List<ImportLogEntry> getImportLog() {
		return importLog;
	}

	@Override
	public String getModelName() {
		return namePage.getModelName();
	}

	@Override
	public String getModelPath() {
		return namePage.getModelPath();
	}
}
