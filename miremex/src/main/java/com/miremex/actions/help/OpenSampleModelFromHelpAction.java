/*
 * Live help action that opens a sample model when it is triggered from a help page. The help
 * system first passes an initialization string of three semicolon-separated fields: plugin id,
 * folder and example name. These are stored for later. run then switches to the UI thread,
 * restores and activates the workbench window, and opens the example. If the example belongs to
 * the pro examples plug-in and the current edition equals one specific value, an information
 * dialog is shown instead.
 */
package com.miremex.actions.help;

import com.miremex.actions.OpenExampleAction;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.LicenseManager;

import org.eclipse.help.ILiveHelpAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class OpenSampleModelFromHelpAction implements ILiveHelpAction {
  private static final String EXAMPLES_PLUGIN_ID = "com.miremex.examples.pro";

  private String pluginId;
  private String folderName;
  private String exampleName;

  @Override
  public void setInitializationString(String data) {
    if (data == null) {
      throw new IllegalArgumentException("Plug-in ID and example name are not specified");
    }

    // split drops empty trailing fields, so "a;b;" gives two parts and is rejected just like a
    // string with too few or too many fields.
    String[] s = data.split(";");
    if (s.length != 3) {
      throw new IllegalArgumentException("There must be tree arguments separated by \";\" : Plugin_ID;folder;exampleName");
    }

    pluginId = s[0];
    folderName = s[1];
    exampleName = s[2];
  }

  @Override
  public void run() {
    // syncExec runs the work on the UI thread and blocks until it finishes; nothing happens if no
    // workbench window is active.
    Display.getDefault().syncExec(new Runnable() {
      @Override
      public void run() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window != null) {
          Shell shell = window.getShell();
          shell.setMinimized(false);
          shell.forceActive();

          if (pluginId.equals(EXAMPLES_PLUGIN_ID) && LicenseManager.getEdition() == 1232) {
            MessageDialog.openInformation(shell, DialogMessages.dialogTitle, DialogMessages.exampleNotAvailableMessage);
          } else {
            OpenExampleAction.openExample(pluginId, folderName, exampleName);
          }
        }
      }
    });

  }
}
