/*
 * Check-box action that switches a Python connection on and off. Checking it starts the shared
 * connector with the workspace from the static supplier and shows the returned connection
 * information in a dialog whose first button copies it to the clipboard. Unchecking stops the
 * connector, and the label flips between the enable and disable texts to match.
 */
package com.miremex.actions;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.python.PythonConnector;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DialogMessages;

import java.util.function.Supplier;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class EnablePythonConnectionAction extends Action {

    /**
     * Index of the button built from the first label; its press is intercepted so it copies
     * instead of closing the dialog.
     */
    private static final Integer copyButtonId = 0;
    /**
     * Must be set through setWorkspaceSupplier before the action is first checked, because run
     * calls get on it.
     */
    private static Supplier<Object> workspaceSupplier;

    public static void setWorkspaceSupplier(Supplier<Object> workspaceSupplier) {
        EnablePythonConnectionAction.workspaceSupplier = workspaceSupplier;
    }

    public EnablePythonConnectionAction() {
        super(ActionsMessages.enablePythonText, AS_CHECK_BOX);
        setId(ENABLE_PYTHON_CONNECTION_ID);
        setImageDescriptor(ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle()).findImage("icons/obj16/Api_obj.png"));
        setEnabled(true);
        setChecked(false);
    }

    @Override
    public void run() {
        // The check state has already been toggled when run executes, so checked means the
        // connection has just been turned on.
        if (isChecked()) {
            String connectionInfo = PythonConnector.startStaticInstance(workspaceSupplier.get());
            Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
            MessageDialog dialog = new MessageDialog(shell, DialogMessages.dialogTitle, null,
                    DialogMessages.connectionMessagePrefix + connectionInfo, MessageDialog.INFORMATION, 0,
                    new String[] { DialogMessages.okLabel, DialogMessages.cancelLabel }) {
                @Override
                protected void createButtonsForButtonBar(Composite parent) {
                    super.createButtonsForButtonBar(parent);
                    // The copy listener is attached after the super call, because the buttons
                    // exist only once it has created them.
                    Button copyButton = getButton(copyButtonId);
                    copyButton.addSelectionListener(SelectionListener.widgetSelectedAdapter((e) -> {
                        Clipboard cb = MireMexWorkspace.getClipboard();
                        cb.clearContents();
                        TextTransfer textTransfer = TextTransfer.getInstance();
                        cb.setContents(new String[] { connectionInfo }, new Transfer[] { textTransfer });
                    }));
                }

                @Override
                protected void buttonPressed(int buttonId) {
                    // Pressing the first button only copies and keeps the dialog open; the other
                    // button closes it as usual.
                    if (buttonId == copyButtonId) {
                        return;
                    }
                    super.buttonPressed(buttonId);
                }
            };
            // open blocks until the dialog closes; the label changes whichever button closed it,
            // and the connector started above keeps running in either case.
            dialog.open();
            this.setText(ActionsMessages.disablePythonText);
        } else {
            PythonConnector.stopStaticInstance();
            this.setText(ActionsMessages.enablePythonText);
        }
    }

    public static final String ENABLE_PYTHON_CONNECTION_ID = "com.miremex.commands.EnablePythonConnectionAction"; //$NON-NLS-1$

}
