/*
 * Downloads and unpacks a browser engine pack in the background after the user agrees to it.
 * download() reads the archive's size over HTTP and stops with an error dialog if the size is
 * unknown. Otherwise it asks the user, showing the size, then opens the progress view and
 * schedules a download job into a temporary file. A listener on that job tracks the in-progress
 * flag, and after a successful download it schedules a second job. That job waits until no model
 * is running, replaces the pack folder with the archive's contents, sets the ready flag and hides
 * the progress view.
 */
package com.miremex.actions.help;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.internal.util.DataDirectoryProvider;
import com.miremex.internal.util.HttpUtils;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.DownloadJob;
import com.miremex.util.CommonFileUtils;
import com.miremex.util.EclipseProgressMonitorAdaptor;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * The two flags are static, so every instance of the action and every direct caller of download()
 * share them.
 */
public class DownloadChromiumPackAction extends Action {

  {
    setId("com.miremex.actions.DownloadChromiumPackAction");
    setText(ActionsMessages.downloadChromiumPackActionText);
  }

  @Override
  public void run() {
    download();
  }

  public static final String CHROMIUM_PACK_URL = "https://www.vendor.example/files/chromium-131-pack.zip";
  /**
   * Set when the download job starts running and cleared when it finishes in any state; while it
   * is set, download() returns at once without asking anything.
   */
  private static boolean downloadInProgress = false;
  /**
   * Set to true after an extraction completes without an I/O error; this class never resets it.
   */
  private static boolean chromiumPackReady = false;

  public static void download() {
    if (downloadInProgress) {
      return;
    }

    // Stays -1 if the URL cannot be parsed, and a negative length from HttpUtils is handled the
    // same way: the user is told the size is unavailable and nothing is downloaded.
    int size = -1;

    String message;
    String downloadUrl = CHROMIUM_PACK_URL;
    try {
      size = HttpUtils.getContentLength(new URL(downloadUrl));
    } catch (MalformedURLException e1) {
      ErrorHandlingUtils.log(e1);
    }
    if (size < 0) {
      message = DialogMessages.downloadSizeUnavailableMessage;
      MessageDialog.openError(null, DialogMessages.dialogTitle, message);
      return;
    }

    String[] buttons = { DialogMessages.downloadButtonLabel, IDialogConstants.CANCEL_LABEL };
    message = DialogMessages.downloadChromiumPackQuestion;
    // The message is the question, a blank line, then the size label followed by the size as
    // formatted by DownloadJob.formatBytes.
    String sizeDescription = String.format("%s %s", DialogMessages.downloadSizeLabel, DownloadJob.formatBytes(size));
    message = String.format("%s\n\n%s", message, sizeDescription);

    MessageDialog dlg = new MessageDialog(null, DialogMessages.dialogTitle, null, message, MessageDialog.INFORMATION,
        buttons, 0);
    int button = dlg.open();
    // Index 0 is the Download button; Cancel, or closing the dialog, gives a different value and
    // ends the action.
    if (button != 0) {
      return;
    }

    // Taken on the calling thread, which opens dialogs and so is the UI thread; the background
    // unzip job later uses this display for its syncExec calls.
    Display display = Display.getCurrent();
    
    //TODO: fill this variable somehow. Maybe put it to some shared place.
    DataDirectoryProvider dataDirectoryProvider = null;
    File chromiumFolder = new File(dataDirectoryProvider.getDataDirectory(), SharedUtils.getChromiumPackFolderName());

    // show progress view
    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    String viewId = "org.eclipse.ui.views.ProgressView";
    final IWorkbenchPage activePage = window.getActivePage();
    try {
      // Brings the standard progress view forward so the user can watch both jobs; if the view
      // cannot be opened, the error is only logged.
      activePage.showView(viewId, null, IWorkbenchPage.VIEW_ACTIVATE);
    } catch (PartInitException e) {
      ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
    }

    Path destination = null;
    try {
      destination = Files.createTempFile("chromiunm-pack", ".tmp");
    } catch (IOException e) {
      e.printStackTrace();
    }
    File destinationFile = destination.toFile();
    // The temporary archive is removed only when the JVM exits, not after extraction.
    destinationFile.deleteOnExit();
    
    DownloadJob downloadJob = new DownloadJob(DialogMessages.downloadChromiumPackJobName, downloadUrl,
        destination.toString());
    // Keeps downloadInProgress in step with the job and chains extraction onto a successful
    // download.
    downloadJob.addJobChangeListener(new JobChangeAdapter() {
      @Override
      public void aboutToRun(IJobChangeEvent event) {
        downloadInProgress = true;
        super.aboutToRun(event);
      }

      @Override
      public void done(IJobChangeEvent event) {
        downloadInProgress = false;
        // Extraction starts only when the result is the shared OK_STATUS instance; a cancelled or
        // failed download stops here.
        if (event.getResult() == Status.OK_STATUS) {
          
          Job unzipJob = new Job(DialogMessages.unpackChromiumPackJobName) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
              try {
                // A one-element array lets the syncExec lambda pass the chosen button index back
                // to this worker thread.
                int animationResult[] = { 0 };
                // While a model is running the user is asked to retry or abort. Retry (0) checks
                // the executor again, while Abort or closing the dialog leaves a non-zero value
                // and cancels the unpack.
                while (MireMexWorkspace.getGlobalContext().getModelExecutor().isRunning()
                    && animationResult[0] == 0) {
                  display.syncExec(() -> animationResult[0] = MessageDialog.open(MessageDialog.WARNING,
                      null,
                      DialogMessages.dialogTitle,
                      DialogMessages.modelRunningMessage,
                      0,
                      new String[] { IDialogConstants.RETRY_LABEL, IDialogConstants.ABORT_LABEL }));
                }

                if (animationResult[0] != 0) {
                  return Status.CANCEL_STATUS;
                }

                int totalSize = -1;
                // The number of zip entries becomes the progress total; try-with-resources closes
                // the file before the extraction opens it again.
                try (ZipFile file = new ZipFile(destinationFile)) {
                  totalSize = file.size();
                }

                monitor.beginTask("", totalSize);
                // An existing pack folder is deleted first, so files from an earlier pack do not
                // mix with the new ones.
                if (chromiumFolder.exists()) {
                  CommonFileUtils.deleteDirectory(chromiumFolder);
                }
                chromiumFolder.mkdirs();
                ZipUtils.extractToFolder(destinationFile, chromiumFolder, EclipseProgressMonitorAdaptor.getFor(monitor));
                chromiumPackReady = true;
              } catch (IOException ex) {
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
                return new Status(IStatus.ERROR, DownloadChromiumPackAction.class.getName(), ex.getMessage(), ex);
              }
              
              // Hiding the view works on the workbench page, so it runs synchronously on the UI
              // thread.
              display.syncExec(() -> {
                IViewPart view = activePage.findView(viewId);
                activePage.hideView(view);
              });
              return Status.OK_STATUS;
            }
          };

          unzipJob.schedule();
        }
      }
    });

    downloadJob.schedule();
  }
}
