/*
 * Debounces requests to reload a model whose file changed on disk, then asks the user and reloads
 * it. proposeReload stores a timestamp per model id, and only the first request starts a
 * background thread. That thread waits until two seconds pass with no newer request, then
 * schedules a UI job. The job skips closed or unchanged models, saves an autosave copy, then
 * closes and reopens the model. Its finally block clears the model's entry, so a later request
 * starts a new wait.
 */
package com.miremex.actions.file;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ModelFileHashes;
import com.miremex.ui.StringDecoder;
import com.miremex.util.ErrorHandlingUtils;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class ReloadModelAction 
{
	
	private static int delaySeconds = 2;
	private static ConcurrentMap<Long, Instant> lastProposed = new ConcurrentHashMap<Long, Instant>();

	public static synchronized void proposeReload(OMModel model) {
		long modelId = model.getId();
		Instant old = lastProposed.put(modelId, Instant.now());
		// A pending entry means a waiting thread already exists; the fresh timestamp only extends
		// its wait.
		if(old != null) return;
		
		// wait until no new reload proposal for this model arrived during the delay
		Thread thread = new Thread(() -> {
			Instant last = null;
			do {
				try {
					last = lastProposed.get(modelId);
					// Polls every 200 ms (2*1000/10). A request arriving at t=1.5 s keeps the
					// thread waiting until about t=3.5 s.
					Thread.sleep(delaySeconds*1000/10);
				} catch (InterruptedException e) {
					ErrorHandlingUtils.log(e);
				}
			} while (last != null && last.plusSeconds(delaySeconds).isAfter(Instant.now()));
			
			Job job = new UIJob(new StringDecoder(new long[] {-1121910450222114601L,7135662339782116811L,1335436744286159597L}).toString()) {
				
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					try {
						if (!MireMexWorkspace.getGlobalContext().getModels().contains(model)) {
							ErrorHandlingUtils.log(String.format("Model %s is already closed", model.getName()));
							return Status.CANCEL_STATUS;
						}
						String fileName = model.getFileName();
						String md5 = ModelFileHashes.getStoredHash(fileName);
						// A match with the stored MD5 means the file content is unchanged, so
						// nothing is reloaded.
						if (ModelFileHashes.computeMd5(fileName).equals(md5))
							return Status.OK_STATUS;
						if (!MessageDialog.openQuestion(PlatformUI.getWorkbench().getDisplay().getActiveShell(), DialogMessages.reloadTitle, String.format(DialogMessages.reloadPrompt, model.getName())))
							return Status.CANCEL_STATUS;
						List<OMModel> models = new ArrayList<>();
						models.add(model);
						String autosave = SaveAction.getAutosaveFileName(model);
						// The in-memory state is written to the autosave file before closing, so
						// it can be restored if reopening fails.
						SaveAction.save(autosave, model, false, null);
						CloseAction.closeModelsWithoutDialog(models , false);
						if(!reopenModel(model)) {
							if (!MessageDialog.openQuestion(PlatformUI.getWorkbench().getDisplay().getActiveShell(), DialogMessages.reopenFailedTitle, String.format(DialogMessages.reopenFailedPrompt, model.getName())))
								return Status.CANCEL_STATUS;
							Set<String> models2 = new HashSet<>();
							models2.add(autosave);
							// Reopens from the autosave, then points the model back at the
							// original file name and saves, which writes the in-memory state over
							// the disk version.
							OpenModelAction.openProjects(models2, true, true, false);
							OMModel model2 = MireMexWorkspace.getGlobalContext().getModels().stream()
									.filter(m -> m.getFileName().equals(autosave))
									.findFirst().get();
							model2.setFileName(fileName);
							SaveAction.save(model2, false);
						}
					} catch (Exception e) {
						ErrorHandlingUtils.log(e);
					} finally {
						lastProposed.remove(modelId);
					}
					return Status.OK_STATUS;
				}
			};
			
			job.schedule();
		});
		thread.setDaemon(true);
		thread.start();
	}

	private static boolean reopenModel(OMModel model) {
		try {
			Set<String> models2 = new HashSet<>();
			models2.add(model.getFileName());
			OpenModelAction.openProjects(models2, true, true, false);
		} catch (Exception e) {
			ErrorHandlingUtils.log(e);
		}
		// Success is judged by whether a model with that file name is open afterwards, because
		// exceptions from openProjects are only logged here.
		return MireMexWorkspace.getGlobalContext().getModels().stream()
				.anyMatch(m -> m.getFileName().equals(model.getFileName()));
	}

}
