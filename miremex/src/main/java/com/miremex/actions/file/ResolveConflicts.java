/*
 * Checks a model about to be opened against other models and settles each conflict, either by
 * prompting or, when silent, by accepting it. run first scans the supplied list of models being
 * opened together and removes conflicting entries from it. It then scans the workspace's open
 * models and saves and closes the conflicting ones. A refused prompt, or a name or package
 * conflict when overwriting is forbidden, sets proceed to false; canProceed reports it, and it
 * stops the second scan.
 */
package com.miremex.actions.file;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.ui.ErrorMessages2;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;

public class ResolveConflicts implements Runnable {
	private OMModel model;
	private boolean silent;

	private boolean proceed = false;
	private boolean forbidOverwrite = false;

	private Collection<OMModel> toSave, toClose;

	private String canonicalPath;

	private List<OMModel> models, toRemove;

	public ResolveConflicts(OMModel model, List<OMModel> models, boolean silent, File modelFile) {
		this(model, models, silent, modelFile, false);
	}

	public ResolveConflicts(OMModel model, List<OMModel> models, boolean silent, File modelFile, boolean forbidOverwrite) {
		this.model = model;
		this.models = models;
		this.silent = silent;
		this.forbidOverwrite = forbidOverwrite;
		try {
			canonicalPath = modelFile.getCanonicalPath();
		} catch (IOException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		toClose = new ArrayList<>();
		toSave = new ArrayList<>();
		toRemove = new ArrayList<>();
	}

	/**
	 * Holds at most one model per conflict kind; a later match of the same kind replaces an
	 * earlier one.
	 */
	private class ConflictGroup {
		OMModel fileMatch = null;
		OMModel nameMatch = null;
		OMModel packageMatch = null;
	}

	@Override
	public void run() {
		toClose.clear();
		toSave.clear();
		proceed = true;
		ConflictGroup existingModels = new ConflictGroup();
		if(models != null) {
			collectConflicts(models,existingModels);
			processConflicts(existingModels, false);
		}
		if(!proceed) return;

		ConflictGroup openedModels = new ConflictGroup();
		collectConflicts(MireMexWorkspace.getGlobalContext().getModels(),openedModels);
		processConflicts(openedModels, true);
	}
	
	private void collectConflicts(Collection<OMModel> models, ConflictGroup models2) {
		for (OMModel m : models) {
			// Each model falls into the first kind it matches only: same canonical file, then same
			// name (stored in packageMatch), then same Java package (stored in nameMatch).
			if(m.getFileName().equals(canonicalPath)) {
				models2.fileMatch = m;
			} else 
			if(m.getName().equals(model.getName())) {
				models2.packageMatch = m;
			} else
			if(m.getJavaPackageName().equals(model.getJavaPackageName())) {
				models2.nameMatch = m;
			}
		}
	}
	
	private void processConflicts(ConflictGroup models, boolean close) {
		if(models.fileMatch != null) { //This entry point of proposedModel was already opened
			// A silent run accepts a same-file conflict without asking. Otherwise, declining keeps
			// the already-open model and aborts.
			if(silent) {
				if(close) {
					toClose.add(models.fileMatch);
				} else {
					toRemove.add(models.fileMatch);
				}					
			} else if(MessageDialog.openConfirm(null, "MireMex", String.format(ErrorMessages2.conflictPrefix +" "+ ErrorMessages2.reopenSuffix, this.model.getName()))) {
				if(close) {
					toClose.add(models.fileMatch);
				} else {
					toRemove.add(models.fileMatch);
				}
			} else {
				proceed = false;
			}
		}
		if(proceed && models.packageMatch != null)
			proceed = forbidOverwrite ? false : askAndRecord(String.format(ErrorMessages2.sameNameFormat, model.getName()), models.packageMatch, close);
		if(proceed && models.nameMatch != null)
			proceed = forbidOverwrite ? false : askAndRecord(String.format(ErrorMessages2.samePackageFormat, model.getName(), model.getJavaPackageName(), models.nameMatch.getName(), models.nameMatch.getName()), models.nameMatch, close);
		if(!proceed) return;
		if(close) {
			// Saving comes before closing, so the models the user chose to save are written before
			// they are closed.
			SaveAction.saveModels(toSave, false);
			if(models.nameMatch != null) toClose.add(models.nameMatch);
			CloseAction.closeModels(toClose);
		} else {
			// In list mode nothing is closed; the conflicting entries are dropped from the
			// caller's list.
			this.models.removeAll(toRemove);
		}
	}
	
	private boolean askAndRecord(String message, OMModel packageMatch, boolean close) {
		if(silent) {
			if(close) {
				toClose.add(packageMatch);
				toSave.add(packageMatch);
			} else {
				toRemove.add(packageMatch);
			}
			return true;
		}
		OpeningMessageDialog dialog = new OpeningMessageDialog(null, "MireMex", message);
		// Only OK records the model, and the checkbox decides whether it is also saved before
		// closing. Cancel returns false and stops processing.
		if (dialog.open() == Window.OK ) {
			if(close) {
				toClose.add(packageMatch);
				if(dialog.saveChanges()) {
					toSave.add(packageMatch);
				}
			} else {
				toRemove.add(packageMatch);
			}
			return true;
		} else {
			return false;
		}
	}
	
	public boolean canProceed() {
		return proceed;
	}
}
