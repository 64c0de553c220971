package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

/**
 * Offers a newer build of the product. Download fetches the build: on Windows it is an installer,
 * which is started once downloaded; elsewhere the build's page opens in the browser. Skip stores
 * the version so that automatic checks offer it no more; a manual check has no Skip.
 */
public class UpdateDialog extends MessageDialog {

	private static final int DOWNLOAD = 0;
	private static final int SKIP = 1;

	private static volatile boolean updateInProgress;
	private static volatile Process installer;

	private final AppVersion newerVersion;
	private final String url;
	private final boolean isWindows;

	public UpdateDialog(Shell parentShell, AppVersion running, AppVersion newerVersion, String url, boolean isWindows,
			boolean manualCheck) {
		super(parentShell, DialogMessages.dialogTitle, null,
				String.format(DatabaseLabels.updateAvailableMessage, newerVersion) + " (" + running + ")", //$NON-NLS-1$ //$NON-NLS-2$
				INFORMATION, manualCheck
						? new String[] { DialogMessages.downloadButtonLabel, IDialogConstants.CANCEL_LABEL }
						: new String[] { DialogMessages.downloadButtonLabel, IDialogConstants.SKIP_LABEL,
								IDialogConstants.CANCEL_LABEL },
				DOWNLOAD);
		this.newerVersion = newerVersion;
		this.url = url;
		this.isWindows = isWindows;
	}

	/**
	 * @return whether an update is being downloaded
	 */
	public static boolean isUpdateInProgress() {
		return updateInProgress;
	}

	/**
	 * @return whether the installer of an update runs
	 */
	public static boolean isInstalling() {
		Process process = installer;
		return process != null && process.isAlive();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == DOWNLOAD) {
			download();
		} else if (buttonId == SKIP && getButtonLabels().length == 3) {
			MireMexPreferences.getPreferenceStore().setValue("MireMex.SkipVersion", newerVersion.toString()); //$NON-NLS-1$
		}
		super.buttonPressed(buttonId);
	}

	private void download() {
		if (!isWindows) {
			Program.launch(url);
			return;
		}
		File destination;
		try {
			destination = File.createTempFile("update-" + newerVersion, ".exe"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			return;
		}
		DownloadJob job = new DownloadJob(DialogMessages.downloadingTaskName, url, destination.getPath());
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void aboutToRun(IJobChangeEvent event) {
				updateInProgress = true;
			}

			@Override
			public void done(IJobChangeEvent event) {
				updateInProgress = false;
				if (event.getResult() == Status.OK_STATUS) {
					try {
						installer = new ProcessBuilder(destination.getPath()).start();
					} catch (IOException e) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					}
				}
			}
		});
		job.schedule();
	}
}
