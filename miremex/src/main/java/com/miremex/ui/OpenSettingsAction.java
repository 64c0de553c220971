package com.miremex.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Action that opens the {@link LicenseAgreementDialog}.
 */
public class OpenSettingsAction extends Action implements ActionFactory.IWorkbenchAction {

    private IWorkbenchWindow window;

    /**
     * Creates the action.
     *
     * @param _window an instance of IWorkbenchWindow whose shell is used to open the dialog
     */
    public OpenSettingsAction(IWorkbenchWindow _window) {
        // A null window is rejected up front, so run can only find it null after dispose.
        if (_window == null) {
            throw new IllegalArgumentException();
        }
        window = _window;
        setText(ActionsMessages.actionText);
        setToolTipText(ActionsMessages.actionText);
        // set action id
        setId(new StringDecoder(new long[]{-6631719383029894747L, 8801286594828515623L}).toString());
        // set command definition id
        setActionDefinitionId(new StringDecoder(new long[]{6567376434459808118L, 4933590638129481183L,
                -9071707074031470634L, 5169655556093209L, -2526436778181593142L}).toString());

    }

    @Override
    public void run() {
        // dispose clears window, so running after dispose does nothing.
        if (window != null) {
            LicenseAgreementDialog dialog = new LicenseAgreementDialog(window.getShell());
            dialog.open();
        }
    }

    public void dispose() {
        window = null;
    }

}
