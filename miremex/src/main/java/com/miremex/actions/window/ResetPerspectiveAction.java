package com.miremex.actions.window;

import com.miremex.application.MireMexWorkbenchWindowAdvisor;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DialogMessages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class ResetPerspectiveAction extends Action {
    public ResetPerspectiveAction() {
        setId("com.miremex.actions.window.ResetPerspectiveAction");
        setText(ActionsMessages.RESET_PERSPECTIVE);
        setToolTipText(ActionsMessages.RESET_PERSPECTIVE_TOOLTIP);
    }

    @Override
    public void run() {
        try {
            // A null parent leaves the confirm dialog without an owning shell.
            final boolean ok = MessageDialog.openConfirm(null, DialogMessages.RESET_PERSPECTIVE_TITLE, DialogMessages.RESET_PERSPECTIVE_MESSAGE);
            if (ok) {
                final IWorkbench workbench = PlatformUI.getWorkbench();
                final IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
                if (page != null) {
                    page.resetPerspective();
                    // Runs after the reset so it acts on the restored layout, as after perspective
                    // activation in ShowViewAction.
                    MireMexWorkbenchWindowAdvisor.removeUnusedActionSets(page);
                }
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
