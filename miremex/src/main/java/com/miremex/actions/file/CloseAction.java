/*
 * Closes models after offering to save any unsaved ones, and stops a running model before removing
 * it. closeWithSavePrompt picks the dirty models and shows a save dialog for them. Unless that
 * dialog is denied or saving fails, closeModels removes the models inside one workspace
 * transaction under a progress dialog. For each model, removeModelFromWorkspace stops the executor
 * if it is running that model's project. It then deletes the autosave on manual closing, removes
 * the model from the context and the generation list, saves the open-models list and clears the
 * model's file hash.
 */
package com.miremex.actions.file;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.application.MireMexWorkbenchAdvisor;
import com.miremex.internal.util.PerformanceTracker;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ExperimentListener;
import com.miremex.ui.ModelExecutor;
import com.miremex.ui.ModelFileHashes;
import com.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class CloseAction extends AbstractSelectionListenerAction 
{
	/**
	 * The values -1 and 2 are the return codes that ISaveModelsDialog.isDenied treats as a denial
	 * (ESC or cancel).
	 */
	public static final int DIALOG_ESC = -1; 
	public static final int DIALOG_SAVE = 0;
	public static final int DIALOG_DISCARD = 1;
	public static final int DIALOG_CANCEL = 2;

	public CloseAction(IWorkbenchWindow window) 
	{
		super(window);
		
		setId("com.miremex.actions.file.CloseAction");
		setText(ActionsMessages.closeText);
		setToolTipText(ActionsMessages.closeTooltip);
	}
	
	/**
	 * One or zero models get a simple prompt dialog; two or more get a selection dialog, so three
	 * dirty models open SaveModelsSelectionDialog.
	 */
	public static ISaveModelsDialog createSaveDialog(Collection<OMModel> models, Shell shell, boolean saveAllVisible){		
		if(models.size() <= 1)
			return SaveModelsPromptDialog.create(shell, 0, models, saveAllVisible);

		return new SaveModelsSelectionDialog(shell, 0, models, saveAllVisible);
	}

	/**
	 * Only dirty models are offered for saving. Clean models in the collection are still closed,
	 * and with no dirty models everything closes without a dialog.
	 */
	static void closeWithSavePrompt(Collection<OMModel> models){
		Collection<OMModel> models2save = ActionUtilities.collectDirtyModels(models);
		boolean fCancel = false;

		if(models2save.size() > 0){
			ISaveModelsDialog dlg = createSaveDialog(models2save, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), true);		
			// Window.OK is 0, so this branch runs when the user chose save. A false result from
			// saveModels turns the close into a cancel.
			if(dlg.open() == Window.OK)
				fCancel = !SaveAction.saveModels(dlg.getModelsToSave(), false);
			// The |= keeps a cancel caused by a failed save even when the dialog itself was not
			// denied.
			fCancel |= dlg.isDenied();
		}

		if(!fCancel){			
			closeModels(models);			
		}		
	}

	public void run()
	{	
		// Pending edits are applied before closeWithSavePrompt checks which models are dirty.
		ActionUtilities.applyChanges();	
		closeWithSavePrompt(ActionUtilities.getSelectedModels(actualSelecton));
	}

	/**
	 * Get workspace and all its models in transaction and perform close operation on them.
	 * The operation is wraped into an <code>IRunnableWithProgress</code> 
	 * @param models
	 */
	public static void closeModels(final Collection<OMModel> models){
		// A null collection is rejected, while an empty one returns before any progress dialog is
		// created.
		if(models == null)
			throw new IllegalArgumentException();
		if(models.size() <= 0)
			return;		

		// This must run on the UI thread, because Display.getCurrent() returns null on any other
		// thread.
		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
		try {
			// With fork false and cancelable false, the work runs on the UI thread and cannot be
			// cancelled. Exceptions from the runnable come back wrapped in
			// InvocationTargetException and are shown in an error dialog.
			progressDialog.run(false, false, new IRunnableWithProgress() {			
				@Override
				public void run(IProgressMonitor monitor) {
					closeModelsInTransaction( models, true, monitor);
				}
			});			
		} catch (InvocationTargetException e) {
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(),
													DialogMessages.closeErrorTitle, e);			
		} catch (InterruptedException e) {
		}		
	}
	
	/**
	 * Same removal as closeModels but without progress UI, and the caller decides whether
	 * autosaves are deleted.
	 */
	public static void closeModelsWithoutDialog(final Collection<OMModel> models, boolean manualClosing) {
		closeModelsInTransaction(models, manualClosing, new NullProgressMonitor());
	}
	
	private static void closeModelsInTransaction(final Collection<OMModel> models, boolean manualClosing, IProgressMonitor monitor) {
		// With a single model, the task label names its file and no per-model subtasks are shown.
		// With several models, each file name appears as a subtask.
		boolean oneSaved = models.size() == 1;
		String message;
		if(oneSaved){
			OMModel model = models.iterator().next();
			message = String.format(DialogMessages.closingModelFormat, model.getFileName());			
		}
		else{
			message = DialogMessages.closingModelsLabel;
		}
		monitor.beginTask(message, IProgressMonitor.UNKNOWN);
		
		// The loop iterates a snapshot copy, so it does not depend on the caller's collection
		// staying unchanged while models are removed.
		Collection<OMModel> models2close = new ArrayList<OMModel>(models);
		MireMexWorkspace workspace = MireMexWorkspace.getWorkspace();

		Object eventID = PerformanceTracker.start();
		// The transaction begins before the first removal. The finally block ends it, completes
		// the monitor and records the timing even if a removal throws.
		workspace.beginTransaction();
		try {	
			for(OMModel model : models2close){
				if(!oneSaved){
					monitor.subTask(String.format(DialogMessages.closingModelFormat, model.getFileName()));
				}
				removeModelFromWorkspace(workspace.getContext(), model, manualClosing);			
			}
			// Command history for the closed models is cleared only after every model has been
			// removed.
			MireMexWorkspace.getCommandStack().clearStack(models2close);
		}
		finally {
			monitor.done();			
			workspace.endTransaction();		
			PerformanceTracker.finish(eventID, String.format("Closed %s models", models2close.size()));						
		}
	}
	
	/**
	 * Remove model from workspace context. If the corresponding model
	 * is running, stops it first.
	 * 
	 * @param model model to be removed
	 */
	private static void removeModelFromWorkspace(WorkspaceContext context, final OMModel model, boolean manualClosing){
		final String modelName = model.getName();
		
		ModelExecutor executor = context.getModelExecutor();
		// The executor is stopped only when it is running and its Java project is this model's
		// build project; otherwise the model is removed at once.
		if(executor.isRunning() && executor.getJavaProject() == ModelWorkSupport.getBuildJavaProject(model)) {							
					
			// This starts false; the listener sets it on the stop event.
			final AtomicBoolean success = new AtomicBoolean(false);
			// On the stop event the listener flags success and queues the removal with asyncExec.
			// The removal therefore runs later on the UI thread, after this method has returned.
			ExperimentListener listener = new ExperimentListener() {
				
				@Override
				public void stop(IExperiment exp) {
					success.set(true);				
					Display.getDefault().asyncExec(new Runnable() {						
						@Override
						public void run() {
							if (manualClosing) {
								SaveAction.deleteAutosave(model);
							}
							context.removeModelElement(model);								
					    	OpenModelAction.removeFromModelsForGeneration(model);
						}
					});					
				}
			};		
			
			// The listener is registered before stop and unregistered after it, so only the stop
			// triggered here is observed.
			executor.addListener(listener);
			executor.stop(); // sync
			executor.removeListener(listener);
			// If no stop event arrived during the synchronous stop, the model is removed directly
			// instead of through the listener.
			if(!success.get()){
				System.err.println("Model was not successfully stoped. Just remove it from workspace. This may cause problems on next open!!!");
				if (manualClosing) {
					SaveAction.deleteAutosave(model);
				}
				// Models whose name appears in revertModelsName are removed with the two-argument
				// overload and true; others use the single-argument call.
				if(null != OpenModelAction.revertModelsName && OpenModelAction.revertModelsName.contains(modelName)) {
					context.removeModelElement(model, true);
				} else {
					context.removeModelElement(model);								
				}
				OpenModelAction.removeFromModelsForGeneration(model);
			}
		}
		else{
			if (manualClosing) {
				SaveAction.deleteAutosave(model);
			}
			if(null != OpenModelAction.revertModelsName && OpenModelAction.revertModelsName.contains(modelName)) {
				context.removeModelElement(model, true);
			} else {
				context.removeModelElement(model);								
			}
	    	OpenModelAction.removeFromModelsForGeneration(model);
		}
				
		// Saves the open file list so Miremex will reopen the file the next time the application is started. 
		MireMexWorkbenchAdvisor.saveOpenModelsList();
		
		// The stored file hash is dropped once the model has been removed.
		ModelFileHashes.clearModelHash(model);		
	}
	
}
