/*
 * Saves the single selected model under a new name, location and Java package. The action is
 * enabled only while exactly one model is selected. On run it proposes a free name and a default
 * folder, then opens ExperimentWizard. On OK, one progress runnable does the work in order: it
 * deletes the autosave, copies class path entries, renames, moves files, reinitializes the
 * database, regenerates Java resources, updates package and SVN revision, selects, saves and
 * records history. Any failure there is logged and shown in an error dialog.
 */
package com.miremex.actions.file;

import com.miremex.MireMexCorePlugin;
import com.miremex.ImageManager;
import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.model.ModelExporter;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.application.MireMexWorkbenchAdvisor;
import com.miremex.externalalp.ExternalAlpUtils;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.ExperimentWizard;
import com.miremex.ui.UiUtils;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.modeltree.ModelTreeView;

import java.sql.SQLException;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public  class SaveAsAction extends AbstractSelectionListenerAction{

	/**
	 * Static, so one image manager bound to the UI plugin bundle is shared by all instances.
	 */
	protected static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

	public SaveAsAction(IWorkbenchWindow wnd) {
		super(wnd);
		setId("com.miremex.actions.saveas");
		setText(ActionsMessages.SaveAsAction_text);
		setToolTipText(ActionsMessages.SaveAsAction_toolTip);
		setImageDescriptor(imageManager.findImage("icons/etool16/SaveAs_edit.gif"));
		// Starts disabled; selectionChanged turns it on once exactly one model is selected.
		setEnabled(false);
	}
	
	@Override
	public void run() {
		// Safe to take index 0 only because the action is enabled for a single selected model.
		final OMModel model = ActionUtilities.getSelectedModels(actualSelecton).get(0);
		final WorkspaceContext wc = WorkspaceContext.getFor(model);
		
		String name = wc.getFreeElementName(model.getName());
		
		String modelFolder = UiUtils.getDefaultModelLocation();		
		String sep = java.io.File.separator;
		// Pattern.LITERAL is needed because the separator on Windows is a backslash, which is a
		// regex escape character.
		String[] folders = Pattern.compile(sep, Pattern.LITERAL).split(modelFolder);
		
		String path;
		StringBuffer sb = new StringBuffer();
		// If the default location already ends in a folder named after the model, the parent
		// folder is used instead. For example, "/m/Foo" with model "Foo" splits into "", "m",
		// "Foo" and yields "/m/".
		if (folders[folders.length - 1].equals(model.getName())) {
			for (int i = 0; i < folders.length - 1; i++) {
				sb.append(folders[i]);
				sb.append(sep);
			}
			path = sb.toString();
		} else
			path = modelFolder;
		
		final ExperimentWizard wizard = new ExperimentWizard(name, path, model.getName(), model.getJavaPackageName(), wc, 
				ExternalAlpUtils.isExtendedAlpFormat(model.getFileName()));
		
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		WizardDialog dialog = new WizardDialog(shell, wizard);		
	
		// Nothing changes unless the wizard finishes with OK.
		if (dialog.open() == Window.OK) {			
			try {
				// The first false runs the work in the UI thread, which the dialogs and view calls
				// inside need; the second makes it non-cancelable.
				PlatformUI.getWorkbench().getProgressService().run(false, false, new IRunnableWithProgress() {					
					@Override
					public void run(IProgressMonitor monitor){
						try{							
							monitor.beginTask(DialogMessages.SaveAsAction_taskName, IProgressMonitor.UNKNOWN);
							
							// delete old autosave
							SaveAction.deleteAutosave(model);
							
							// copy module class path
							String modelDirFullPath = wizard.getModelPath();							
							// This runs before changeModelLocation, while the model still has its
							// old location.
							ModelExporter.copyModuleClassPathEntries(model, modelDirFullPath, false);
							
							// rename
							model.setName(wizard.getLocation());
							
							// move files and update FS links						 
							wc.changeModelLocation(model, modelDirFullPath, wizard.getModelName());
							// A database failure is only logged, so the save-as carries on.
							try{
								wc.getDatabaseManager().initializeDatabaseIfExists(model);
							}catch (SQLException e){
								ErrorHandlingUtils.log(MireMexCorePlugin.getDefault(),e);
							}
							wc.getModelGenerationManager().recreateJavaResources(model);

							// update java package name
							if (!model.getJavaPackageName().equals(wizard.getLibraryName()))
								model.setJavaPackageName(wizard.getLibraryName());

							// update SVN revisions
							OpenModelAction.updateModelSVNRevision(model);
							
							// The model is revealed under its new name before it is saved.
							selectInModelTree(model);
							SaveAction.save(model, false);
							
				            // The history gets the new file name, which is only known after the
				            // move.
				            wc.getSettings().addModelFileToHistory(model.getFileName());
							MireMexWorkbenchAdvisor.saveOpenModelsList(); 
						}
						catch (Throwable t){
							// A Throwable stops every later step; the error is logged and shown
							// with its localized message.
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
							MessageDialog.openError(shell, ErrorMessages2.SaveAsAction_errorTitle, String.format("%s %s", ErrorMessages2.SaveAsAction_errorMessage, t.getLocalizedMessage()) );
						}
						finally{
							monitor.done();
						}
					}
				});												
			} catch (Exception e) {
				// Should never happen as we don't throw from our own IRunnableWithProgress
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "SaveAs action failed.", e); 
			}
		}
	}

	/**
	 * Reveals and selects the assigned model in model tree.
	 * Does nothing if ModelTreeView is not loaded.
	 */
	private void selectInModelTree(final OMModel model){
		// showView opens or activates the tree view. A PartInitException is swallowed, so saving
		// still goes on.
		IWorkbenchPage page = window.getActivePage();	
		try{
			ModelTreeView stv = (ModelTreeView)page.showView("com.miremex.views.modeltree.ModelTreeView", null, IWorkbenchPage.VIEW_ACTIVATE);
			stv.setSelection(new StructuredSelection(model));
		}
		catch (PartInitException e){}
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		super.selectionChanged(part, selection);
			
		List<OMModel> models = ActionUtilities.getSelectedModels(actualSelecton);		
		// This check keeps run from meeting an empty or multiple selection.
		setEnabled(models.size() == 1);
	}
}
