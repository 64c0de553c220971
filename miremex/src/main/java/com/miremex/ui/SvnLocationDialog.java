/*
 * A credential prompt for an SVN repository URL, built on MessageDialog with a custom area. The
 * area shows the read-only URL, a user-name field, a masked field and a remember checkbox. Field
 * text is copied into the name and description fields on focus loss and again on any button press.
 * After OK, confirmName and confirmDescription store the values in RepositoryPreferences and
 * return them. Static helpers run these dialogs and SVN error reports on the UI thread through
 * Display.syncExec, so other threads can call them.
 */
package com.miremex.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;

public class SvnLocationDialog extends MessageDialog {
    private String name;
    private String description;

    private String url;
    private Text nameText;
    private Text descriptionText;
    private Button rememberCheckBox;
    private boolean rememberChoice;

    public SvnLocationDialog(Shell shell, SVNURL svnUrl, String currentName, String currentDescription) {
        // open returns the index of the pressed button, so the OK label at index 0 matches the OK
        // constant that openDialog tests; index 0 is also the default button.
        super(shell,
                DatabaseLabels.svnDialogTitle,
                null,
                null,
                NONE,
                new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL},
                OK);
        url = svnUrl.toString();
        name = currentName;
        description = currentDescription;
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        ((GridLayout)parent.getLayout()).numColumns = 2;

        new Label(parent, SWT.NONE).setText(DatabaseLabels.svnUrlLabel);
        Text urlText = new Text(parent, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
        GridData gridData = new GridData();
        gridData.widthHint = 300;
        urlText.setLayoutData(gridData);
        urlText.setText(url.toString());

        new Label(parent, SWT.NONE).setText(DatabaseLabels.svnUserLabel);
        nameText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        nameText.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent focusEvent) {
                name = nameText.getText();
            }
        });
        nameText.setFocus();

        new Label (parent, SWT.NONE).setText(DatabaseLabels.svnPasswordLabel);
        // The masked field whose text becomes the description value and is stored through
        // updatePassword.
        descriptionText = new Text(parent, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
        descriptionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        descriptionText.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent focusEvent) {
                description = descriptionText.getText();
            }
        });

        // Remember choice
        GridData derivedGridData = new GridData();
        derivedGridData.horizontalSpan = 2;
        rememberCheckBox = new Button(parent, SWT.CHECK);
        rememberCheckBox.setText(DatabaseLabels.svnRememberLabel);
        rememberCheckBox.setLayoutData(derivedGridData);
        rememberCheckBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                rememberChoice = rememberCheckBox.getSelection();
                // The preference is written as soon as the box is toggled, whether or not the
                // dialog ends with OK.
                RepositoryPreferences.getInstance().setAutosavePassword(rememberChoice);
            }
        });

        // Initialize
        nameText.setText(name == null ? "" : name);
        descriptionText.setText(description == null ? "" : description);

        rememberChoice = RepositoryPreferences.getInstance().isAutosavePassword();
        rememberCheckBox.setSelection(rememberChoice);

        nameText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent modifyEvent) {
                // OK is enabled only when the trimmed name is non-empty; a name of only spaces
                // disables it.
                getButton(0).setEnabled(nameText.getText().trim().length() > 0);
            }
        });

        return parent;
    }

    public String confirmName() {
        // The user name is always stored for the URL. openDialog calls this only after OK.
        RepositoryPreferences.getInstance().updateUsername(url, name);
        return name;
    }

    public String confirmDescription() {
        // The description is stored only when remember is checked, whether that state came from
        // the preference or from a toggle.
        if (rememberChoice) {
            RepositoryPreferences.getInstance().updatePassword(url, description);
        }
        return description;
    }

    @Override
    protected void constrainShellSize() {
        super.constrainShellSize();
        // This runs after the button bar exists, so the initial text can set OK's enabled state.
        getButton(0).setEnabled(nameText.getText().trim().length() > 0);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // The fields are re-read here because a focus-lost event may not have fired before the
        // button closes the dialog.
        name = nameText.getText();
        description = descriptionText.getText();
        super.buttonPressed(buttonId);
    }

    /**
     * Keeps the default focus behaviour.
     */
    @Override
    protected boolean customShouldTakeFocus() {
        return super.customShouldTakeFocus();
    }

    /**
     *
     * @return array[0] name, array[1] description iff result is ok otherwise null
     */
    public static String[] openDialog(Shell shell, int style, SVNURL svnUrl, String oldName, String oldDescription) {
        String[] result = null;
        SvnLocationDialog dialog = new SvnLocationDialog(shell, svnUrl, oldName, oldDescription);
        // Only the caller's style bits inside the mask 0x10000000 are added, since & binds tighter
        // than |; every other bit of style is ignored.
        dialog.setShellStyle(dialog.getShellStyle() | style & 0x10000000);
        if (dialog.open() == OK) {
            result = new String[] {
                    dialog.confirmName(),
                    dialog.confirmDescription()
            };
        }
        return result;
    }

    /**
     *
     * @return array[0] name, array[1] description iff result is ok otherwise null
     */
    public static String[] openDialogSynced(final SVNURL svnUrl, final String oldName, final String oldDescription) {
        // A one-element holder that the runnable can write to. syncExec blocks until run has
        // finished, so result[0] is set before it is read.
        final String[][] result = new String[1][];
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                result[0] = openDialog(shell, SWT.NONE, svnUrl, oldName, oldDescription);
            }
        });
        return result[0];
    }

    public static void showError(Shell shell, SVNException e) {
        // Used as the title when the exception carries no error message or no code.
        String title = SVNErrorCode.UNKNOWN.toString();
        String message = e.getMessage();

        SVNErrorMessage err = e.getErrorMessage();
        if (err != null) {
            SVNErrorCode errCode = err.getErrorCode();
            if (errCode != null) {
                title = errCode.toString();

                // Hack: get rid of numeric error code prefixes
                String numeric = String.valueOf(errCode.getCode());
                // The first occurrence of the code digits is cut off together with one separator
                // character. For example, with code 123, "E123: text" gives an index of 1, plus 4
                // is 5, and the trimmed substring is "text". If nothing follows the code, the
                // message is kept whole.
                int index = message.indexOf(numeric);
                if (index != -1) {
                    index += numeric.length() + 1;
                    if (index < message.length()) {
                        message = message.substring(index).trim();
                    }
                }
            }
        }

        MessageDialog.openError(shell, title, message);
    }

    public static void showErrorSynced(final SVNException exception) {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                showError(shell, exception);
            }
        });
    }

    public static boolean confirmSynced(final String title, final String message) {
        // Holds the answer across the syncExec call: true when the user confirmed, false when
        // cancelled.
        final boolean[] result = new boolean[1];
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                result[0] = MessageDialog.openConfirm(shell, title, message);
            }
        });
        return result[0];
    }
}
