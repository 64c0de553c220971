/*
 * Shows a modal notice that the installed cloud version does not match the running application
 * version, with a link to the release notes and a do-not-show-again checkbox. The constructor
 * decides whether the dialog should appear and exposes that through isActive. createDialogArea
 * builds the icon, message and checkbox, and createButtonsForButtonBar adds a single right-aligned
 * OK button. okPressed stores the checkbox state in the preference store and flushes it.
 */
package com.miremex.actions.cloud;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.AppVersion;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.UiUtils;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Informs that cloud version that is installed is incompatible with running
 * application version.
 */
public class ALCloudIncompatibleDialog extends Dialog {

    private boolean showDialog;

    private Button doNotShowButton;

    public ALCloudIncompatibleDialog() {
        super(PlatformUI.getWorkbench().getDisplay().getActiveShell());
        // use JVM argument to override preference store
        String showProperty = System.getProperty("showCloudIsIncompatibleDialog", null);
        // A system property, when present, overrides the stored preference:
        // -DshowCloudIsIncompatibleDialog=true shows the dialog even after the user opted out. Any
        // value other than true, ignoring case, parses as false. Without the property, the dialog
        // is shown unless the do-not-show preference is true.
        showDialog = showProperty != null ? Boolean.parseBoolean(showProperty) : !MireMexPreferences.getPreferenceStore().getBoolean("MireMex.DoNotShowCloudIsIncompatibleDialog");
    }

    public boolean isActive() {
        return showDialog;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The empty filler label takes one column and grabs the spare width. createButton adds a
        // column for its own button, so numColumns is raised here only for the filler. Unequal
        // column widths let the filler push OK to the right edge.
        parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Label empty = new Label(parent, SWT.NONE);
        empty.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout layout = (GridLayout) parent.getLayout();
        ++layout.numColumns;
        layout.makeColumnsEqualWidth = false;

        // Id 0 is the id that Dialog.buttonPressed treats as OK, so pressing this button runs
        // okPressed.
        createButton(parent, 0, IDialogConstants.OK_LABEL, true).setFocus();
    }

    @Override
    protected void okPressed() {
        // Flushing the instance node writes the preference to storage right away. A failed flush
        // is only logged, and the dialog still closes.
        MireMexPreferences.getPreferenceStore().setValue("MireMex.DoNotShowCloudIsIncompatibleDialog", this.doNotShowButton.getSelection());
        try {
            InstanceScope.INSTANCE.getNode("com.miremex.ui").flush();
        } catch (BackingStoreException e) {
            ErrorHandlingUtils.log(e);
        }
        super.okPressed();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(DialogMessages.cloudIncompatibleTitle);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);

        ((GridLayout) area.getLayout()).numColumns = 2;

        // icon cell is twice the icon width and spans both rows
        GridData imageData = new GridData(SWT.FILL, SWT.FILL, false, false);
        Label label = new Label(area, SWT.NONE);
        final Image info = Display.getCurrent().getSystemImage(SWT.ICON_INFORMATION);
        imageData.widthHint = info.getBounds().width * 2;
        imageData.verticalSpan = 2;
        label.setLayoutData(imageData);
        label.setAlignment(SWT.CENTER);
        label.setImage(info);


        GridData data = new GridData();
        // The message is formatted with the cloud version, the parsed application version and the
        // release-notes address, in that order. Clicking a link passes the clicked anchor's text
        // to UiUtils.openUrl.
        String cloudVersion = CloudEntrypoint.getCloudVersion();
        String alVersion = AppVersion.parse(MireMexUIPlugin.getMireMexVersion()).toString();
        String releaseNotesUrl = "https://help.example/cloud/release-notes.html";
        Link link = new Link(area, SWT.NONE);
        link.setText(String.format(DialogMessages.cloudIncompatibleMessage, cloudVersion, alVersion, releaseNotesUrl));
        link.setLayoutData(data);
        link.addListener(SWT.Selection, event -> UiUtils.openUrl(event.text));


        data = new GridData();
        doNotShowButton = new Button(area, SWT.CHECK);
        doNotShowButton.setText(DialogMessages.doNotShowAgain);
        doNotShowButton.setLayoutData(data);
        // Starts from the stored preference, so the checkbox shows the current opt-out state. When
        // the system property decided isActive, this state may differ from that decision.
        doNotShowButton.setSelection(MireMexPreferences.getPreferenceStore().getBoolean("MireMex.DoNotShowCloudIsIncompatibleDialog"));

        return parent;
    }
}
