/*
 * Menu action that opens the dongle setup wizard in a modal wizard dialog, using an icon found
 * through the plug-in's image manager. The dialog's parent is the active workbench window's shell
 * when there is one, and no shell otherwise.
 */
package com.miremex.actions.help;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DongleSetupWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class DongleUpdateAction extends Action {

  /**
   * Shared by every instance and resolved from the UI plug-in's bundle once, when the class is
   * initialised.
   */
  protected static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault()
    .getBundle());

  public DongleUpdateAction() {
    setId("com.miremex.actions.DongleUpdateAction");
    setText(ActionsMessages.dongleUpdateActionText);
    setImageDescriptor(im.findImage("icons/etool16/DongleUpdate_co.gif"));
  }
  
  @Override
  public void run() {
    IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    Shell shell = null;
    if (activeWorkbenchWindow != null) {
      shell = activeWorkbenchWindow.getShell();
    }

    WizardDialog dlg = new WizardDialog(shell, new DongleSetupWizard()) {
      @Override
      public void setShellStyle(int newShellStyle) {
        // The RESIZE bit is cleared from every style the dialog asks for, so the wizard window
        // keeps a fixed size; the page size never drops below 250 by 200.
        if ((newShellStyle & SWT.RESIZE) != 0) {
          newShellStyle &= ~SWT.RESIZE;
        }

        super.setShellStyle(newShellStyle);
      }
    };
    dlg.setMinimumPageSize(250, 200);
    dlg.open();
  }
}
