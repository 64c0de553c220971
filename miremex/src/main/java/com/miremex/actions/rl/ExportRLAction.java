/*
 * Exports a model's single reinforcement learning experiment to a zip archive. When enabled, the
 * action hands the selected model to perform, which applies pending changes, requires a successful
 * save and opens the export wizard. exportZip first writes the experiment's export into a fresh
 * temporary directory through exportToTempFolder. It then zips that directory inside the wizard
 * container's progress runner and moves the archive to the requested path. Once exportZip has the
 * temporary directory, it deletes it whether the zipping succeeds or fails.
 */
package com.miremex.actions.rl;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.file.SaveAction;
import com.miremex.actions.model.ExportModelAction;
import com.miremex.internal.util.ExportConstants;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.OMRLExperiment;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ExportRLWizard;
import com.miremex.util.CommonFileUtils;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Exports the RL experiment of a model to a .zip archive.
 */
public class ExportRLAction extends AbstractSelectionListenerAction {

    /**
     * Set only while exactly one model is selected and it has exactly one RL experiment, which is
     * not ignored; otherwise null, and the action stays disabled.
     */
    private OMModel selectedModel;
    public static final int CONNECTION_TIMEOUT = 10 * 1000;
    public static final int RETRY_COUNT = 2;

    public ExportRLAction(IWorkbenchWindow window) {
	super(window);
	configure();
    }

    private void configure() {
	setId("com.miremex.actions.model.ExportRLAction");
	setText(DialogMessages.exportRLActionText);
	setToolTipText(ActionsMessages.exportRLActionToolTip);
	setImageDescriptor(im.findImage("RLExperiment", ImageManager.ImageType.OBJECT, false)); //$NON-NLS-1$
	setEnabled(false);
    }

    /**
     * Clears selectedModel on every call, so anything other than exactly one selected model leaves
     * the action disabled. A model with no non-ignored RL experiment shows the reason in the
     * label. A model that has a non-ignored experiment but more than one RL experiment in total
     * stays disabled with no reason shown.
     */
    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection sel) {
	super.selectionChanged(part, sel);

	List<OMModel> models = ActionUtilities.getSelectedModels(this.actualSelecton);
	selectedModel = null;
	String disabledReason = null;
	if (models.size() == 1) {
	    OMModel model = models.get(0);
	    if (model.getRLExperiments().stream().anyMatch(ModelUtilities::notIgnored)) {
		// perform accepts a model only when it has exactly one RL experiment.
		if (model.getRLExperiments().size() == 1) {
		    selectedModel = model;
		}
	    } else {
		disabledReason = DialogMessages.noRLExperimentsReason;
	    }
	}

	setEnabled(selectedModel != null);
	// The label is rebuilt on every call, so a reason left from an earlier selection disappears
	// when disabledReason stays null, e.g. label becomes text plus " (reason)" only in the
	// no-experiment case.
	setText(DialogMessages.exportRLActionLabel + (disabledReason != null ? (" (" + disabledReason + ")") : ""));
    }

    @Override
    public void run() {
	if (selectedModel != null) {
	    perform(selectedModel);
	}
    }

    /**
     * Accepts a model whose RL experiment list has exactly one entry, or an RL experiment itself;
     * anything else, null included, is reported as an error and nothing opens. Pending edits are
     * applied before the save check so the saved model includes them, and a false result from
     * saveDirtyModel stops before the wizard, which always receives the model.
     */
    public static void perform(OMAbstractModelElement element) {
	OMModel model = (element != null) ? element.getModel() : null;
	if (!((element instanceof OMModel && model.getRLExperiments().size() == 1) || (element instanceof OMRLExperiment))) {
	    ErrorHandlingUtils.error("Not an RL experiment: " + element); //$NON-NLS-1$
	    return;
	}

	ActionUtilities.applyChanges();

	if (!SaveAction.saveDirtyModel(model)) {
	    return;
	}

	Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	ExportRLWizard wizard = new ExportRLWizard(model);
	WizardDialog dialog = new WizardDialog(shell, wizard);
	dialog.setPageSize(800, 220);
	dialog.open();
    }

    /**
     * Exports the experiment's model for reinforcement learning into a new temporary directory, in
     * English, and returns its canonical path; on success the caller owns that directory and must
     * delete it. A false export result or any thrown error shows the export-failed dialog, and an
     * interruption shows nothing; on every failure the directory, if already created, is removed
     * and empty is returned.
     */
    protected static Optional<String> exportToTempFolder(OMRLExperiment experiment, Shell shell) {
	String fname = null;
	try {
	    fname = Files.createTempDirectory("temp_model_dir").toFile().getCanonicalPath(); //$NON-NLS-1$
	    if (ExportModelAction.exportModel(experiment.getModel(), ExportType.REINFORCEMENT_LEARNING, experiment,
		    ExportConstants.TargetPlatform.DEFAULT, fname, Locale.ENGLISH, false, shell)) {
		return Optional.of(fname);
	    } else {
		ErrorHandlingUtils.showErrorDialog(DialogMessages.exportFailed);
	    }
	} catch (InterruptedException ex) {
	} catch (Throwable t) {
	    ErrorHandlingUtils.showErrorDialog(DialogMessages.exportFailed, t);
	}
	if (fname != null) {
	    CommonFileUtils.deleteDirectory(new File(fname));
	}
	return Optional.empty();
    }

    /**
     * Returns zipPath once the archive is in place, or empty when the export or the zipping
     * failed, in which case a dialog has already been shown unless the export was interrupted.
     */
    public static Optional<String> exportZip(String zipPath, OMRLExperiment experiment, IWizardContainer container) {
	Optional<String> tmp = exportToTempFolder(experiment, container.getShell());
	if (!tmp.isPresent()) {
	    return Optional.empty();
	}

	try {
	    // Runs forked and not cancelable; the container wraps exceptions thrown inside, and they
	    // surface in the catch below.
	    container.run(true, false, new IRunnableWithProgress() {
		@Override
		public void run(IProgressMonitor pm) {
		    try {
			File f = new File(zipPath);
			// The archive takes the target file's name but is built elsewhere, then moved over any
			// existing file at zipPath after missing parent directories are created.
			File zip = ZipUtils.addFolderToZip(tmp.get(), f.getName());
			try {
			    Path dst = f.toPath();
			    Files.createDirectories(dst.getParent());
			    Files.move(zip.toPath(), dst, StandardCopyOption.REPLACE_EXISTING);
			} finally {
			    // Removes the directory holding the freshly built archive whether or not the move
			    // succeeded.
			    CommonFileUtils.deleteDirectory(zip.getParentFile());
			}
		    } catch (IOException e) {
			// run cannot declare IOException, so it is rethrown unchecked to reach the outer
			// catch.
			throw new UncheckedIOException(e);
		    }
		}
	    });
	} catch (Exception ex) {
	    ErrorHandlingUtils.showErrorDialog(DialogMessages.exportFailed, ex);
	    return Optional.empty();
	} finally {
	    // The temporary export directory is removed on success and failure alike.
	    CommonFileUtils.deleteDirectory(new File(tmp.get()));
	}
	return Optional.of(zipPath);
    }

}
