/*
 * Workbench action that runs an update check on demand. The UpdateChecker is built with true on
 * the first run and reused on every later run. An IOException from the check is printed and shown
 * to the user in an error dialog with the plug-in's I/O error message. dispose releases nothing.
 */
package com.miremex.actions.help;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.UpdateChecker;
import com.miremex.util.ErrorHandlingUtils;

import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class CheckForUpdatesAction extends Action implements ActionFactory.IWorkbenchAction {

  private UpdateChecker updater = null;

  public CheckForUpdatesAction() {
    setId("com.miremex.actions.CheckForUpdatesAction");
    setText(ActionsMessages.checkForUpdatesActionText);
  }

  @Override
  public void run() {
    // Created only once and kept in the field, so repeated clicks share one checker.
    if (updater == null) {
      updater = new UpdateChecker(true);
    }

    try {
      // lets the IOException handler below compile
      if (false) {
        throw (IOException) null;
      }
      updater.checkForUpdates();
    } catch (IOException e) {
      e.printStackTrace();
      ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.ioErrorMessage);
    }
  }

  @Override
  public void dispose() {
  }
}
