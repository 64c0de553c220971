/*
 * Periodically saves every model with unsaved changes to its autosave file. One daemon Timer
 * thread runs one TimerTask at a time: enableAutosave replaces the task and disableAutosave
 * cancels it. Each dirty model is handed to the UI thread, which schedules an Eclipse Job that
 * does the save in the background.
 */
package com.miremex.application;

import com.miremex.actions.file.SaveAction;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.LicenseGuard;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.widgets.Display;

public class AutosaveManager {
	
	private static final long startDelayMs = 1000;
	private static final long millisPerMinute = 60_000;
	
	/**
	 * Daemon, so it never keeps the JVM alive; cancelling a task leaves the timer usable for the
	 * next one.
	 */
	private static final Timer timer = new Timer("autosave", true);
	private static TimerTask autosaveTask = null;

	public static void enableAutosave(int minutes) {
		cancelTask();
		// The period is a long; e.g. 5 minutes gives 300,000 ms after a 1 s start. A period of
		// zero or less makes Timer.schedule throw IllegalArgumentException.
		timer.schedule(createTask(), startDelayMs, minutes * millisPerMinute);
	}
	
	public static void disableAutosave() {
		cancelTask();
	}
	
	private static void cancelTask() {
		if (autosaveTask != null) {
			autosaveTask.cancel();
			autosaveTask = null;
		}
	}
	
	private static TimerTask createTask() {
		autosaveTask = new TimerTask() {
			@Override
			public void run() {
				// Iterates a copy so that models opened or closed meanwhile don't disturb the
				// loop.
				List<OMModel> models = new ArrayList<>(MireMexWorkspace.getGlobalContext().getModels());
				for (OMModel model : models) {
					if (model.isDirty()) {
						autosaveModel(model);
					}
				}
			}
		};
		return autosaveTask;
	}
	
	private static void autosaveModel(OMModel model) {
		// Skipped while the license dialog flag is set; the model stays dirty and is tried again
		// on the next tick.
		if (LicenseGuard.inDialog.get()) {
			return;
		}
		String fileName = SaveAction.getAutosaveFileName(model);
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				Job autosaveJob = new Job(DialogMessages.autosaveJobName) {
					@Override
					public IStatus run(IProgressMonitor monitor) {
						try {
							SaveAction.save(fileName, model, false, null);
							// Waits the start delay again after saving; an interruption is only
							// printed.
							Thread.sleep(startDelayMs);
						} catch (InterruptedException e) {
							System.out.println("Error during start sleeping thread");
						} catch (IllegalStateException e) {
							IStatusLineManager statusLineManager = MireMexApplication.getStatusLineManager();
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() {
									statusLineManager.setErrorMessage(null);
									statusLineManager.setMessage(ErrorMessages2
											.autosaveFailedMessage);
								}
							});				
							return new Status(IStatus.WARNING, MireMexUIPlugin.ID, IStatus.WARNING, "internal warning", e);
						}
						return Status.OK_STATUS;
					}
				};
				autosaveJob.schedule();
			}
		});		
	}
	
}
