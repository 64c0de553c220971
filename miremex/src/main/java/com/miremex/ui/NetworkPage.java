/*
 * Preference page that edits proxy settings, an optional license server address and cloud
 * connection options, all backed by the shared preference store. createContents builds the widgets
 * and ends with loadPreferences, which fills them and snapshots the cloud values as they were when
 * the page opened. Selection listeners on the proxy and cloud controls write the cloud settings to
 * the store at once through savePreferences, which may also sign out the current cloud session.
 * Proxy and license values are only written in performOk. The status link under the cloud group
 * switches between a sign-in action and a compatibility-result action by replacing its selection
 * listeners.
 */
package com.miremex.ui;

import com.miremex.actions.cloud.ALCloudManager;
import com.miremex.actions.cloud.CloudRestHandler;
import com.miremex.actions.cloud.LoginALCloudAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.ComponentUtils;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class NetworkPage extends PreferencePage {

    /**
     * Matches text containing no whitespace at all, and also matches the empty string. It is used
     * to reject license server text with inner spaces.
     */
    public static final String NON_WHITESPACE_PATTERN = "[^\\s]*";

    private Button useProxyButton;
    private Label hostNameLabel;
    private Label portLabel;
    private Text hostNameText;
    private Text portText;
    private Label loginLabel;
    private Text loginText;
    private Label passwordLabel;
    private Text passwordText;
    private Text licenseServerText;
    private Text licenseServerPortText;
    private Button cloudEnabledButton;
    private Button mireMexCloudButton;
    private Button privateCloudButton;
    private Label privateCloudHostLabel;
    private Text privateCloudHostText;
    private Button signInButton;
    private Link cloudStatusLink;
    /**
     * Icon decoration beside the status link. ComponentUtils sets it from a compatibility result,
     * and it is hidden whenever the status is cleared or reset.
     */
    ControlDecoration statusDecoration;
    /**
     * Set once in the constructor. When false, the license server widgets are never created and
     * stay null, so every access to them is guarded by this flag.
     */
    private boolean licenseServerVisible;
    private Label bypassLabel;
    private Text bypassText;
    private Label proxyHintLabel;
    /**
     * These three values are read in loadPreferences, and performOk compares them with the widgets
     * to decide whether to ask for a restart. savePreferences writes the store during editing but
     * does not update them, so they keep the state from when the page opened.
     */
    private boolean cloudEnabledOriginal;
    private boolean privateCloudOriginal;
    private String privateCloudHostOriginal;

    /**
     * Private cloud counts only while the cloud checkbox is also checked, because the radio keeps
     * its selection when the checkbox is cleared.
     */
    private boolean isPrivateCloudSelected() {
        return cloudEnabledButton.getSelection() && privateCloudButton.getSelection();
    }

    /**
     * Refreshes the sign-in warning whenever a proxy field or the private host field loses focus.
     * Field initializers run before createContents, so the listener already exists when widgets
     * register it.
     */
    private FocusListener focusListener = new FocusListener() {
        @Override
        public void focusLost(FocusEvent e) {
            updateCloudStatus(isPrivateCloudSelected());
        }

        @Override
        public void focusGained(FocusEvent e) {
        }
    };

    /**
     * Each control registers this after its own enabling listener, and SWT notifies listeners in
     * registration order. So widget states are set first, then the link is rebound to sign-in and
     * the cloud settings are stored. Finally updateCloudStatus may disable the sign-in button
     * again.
     */
    private SelectionAdapter selectionListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            addSignInListener();
            savePreferences();
            updateCloudStatus(isPrivateCloudSelected());
        }
    };

    /**
     * Removes every selection listener from the link, so that each add method leaves exactly one
     * action bound.
     */
    private void clearStatusListeners() {
        for (Listener listener : cloudStatusLink.getListeners(SWT.Selection)) {
            cloudStatusLink.removeListener(SWT.Selection, listener);
        }
    }

    private void addCompatibilityListener() {
        clearStatusListeners();
        // For a Link, the event text is the href of the clicked anchor, so the compatibility
        // message must carry its target in an anchor.
        cloudStatusLink.addListener(SWT.Selection, e -> UiUtils.openUrl(e.text));
    }

    private void addSignInListener() {
        clearStatusListeners();
        // Saves first so the login action sees the current cloud settings. After a successful
        // login the warning is hidden and the sign-in button, which updateCloudStatus had
        // disabled, is enabled again.
        cloudStatusLink.addListener(SWT.Selection, e -> {
            savePreferences();
            new LoginALCloudAction().run();
            if (ALCloudManager.INSTANCE.isAuthorized()) {
                clearCloudStatus();
                signInButton.setEnabled(true);
            }
        });
    }

    public NetworkPage() {
        setTitle(DatabaseLabels.networkPageTitle);
        // The license server group is shown only for key modes 3 and 4.
        licenseServerVisible = LicenseKeyConfig.getKeyMode() == 3 || LicenseKeyConfig.getKeyMode() == 4;
    }

    @Override
    protected Control createContents(Composite parent) {

        // Four-column grid. Each field row holds a label, a field, an indented label and a field,
        // and full-width rows span all four columns.
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = convertVerticalDLUsToPixels(7);
        gridLayout.marginWidth = 0;
        gridLayout.numColumns = 4;
        composite.setLayout(gridLayout);
        composite.setFont(parent.getFont());

        useProxyButton = new Button(composite, SWT.CHECK);
        useProxyButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false, 4, 1));
        useProxyButton.setText(DatabaseLabels.useProxy);

        useProxyButton.addSelectionListener(
            new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    setProxyFieldsEnabled(useProxyButton.getSelection());
                }
            });

        // The proxy checkbox also carries the shared listener, so toggling it stores the cloud
        // settings and refreshes the status. The proxy values themselves wait for performOk.
        useProxyButton.addSelectionListener(selectionListener);

        hostNameLabel = new Label(composite, SWT.NONE);
        hostNameLabel.setText(DatabaseLabels.proxyHost);

        hostNameText = new Text(composite, SWT.BORDER);
        hostNameText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        hostNameText.addFocusListener(focusListener);

        final GridData grid2 = new GridData();
        grid2.horizontalIndent = 15;

        portLabel = new Label(composite, SWT.NONE);
        portLabel.setText(DatabaseLabels.port);
        portLabel.setLayoutData(grid2);

        portText = UiUtils.createPortText(composite);
        portText.addFocusListener(focusListener);

        loginLabel = new Label(composite, SWT.NONE);
        loginLabel.setText(DatabaseLabels.login);

        loginText = new Text(composite, SWT.BORDER);
        loginText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        loginText.addFocusListener(focusListener);

        final GridData grid4 = new GridData();
        grid4.horizontalIndent = 15;

        passwordLabel = new Label(composite, SWT.NONE);
        passwordLabel.setText(DatabaseLabels.password);
        passwordLabel.setLayoutData(grid4);

        passwordText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
        passwordText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        passwordText.addFocusListener(focusListener);

        final GridData grid6 = new GridData();
        grid6.horizontalSpan = 4;
        grid6.verticalIndent = 5;

        bypassLabel = new Label(composite, SWT.NONE);
        bypassLabel.setLayoutData(grid6);
        bypassLabel.setText(DatabaseLabels.proxyBypass);
        bypassLabel.addFocusListener(focusListener);

        final GridData grid7 = new GridData();
        grid7.heightHint = 55;
        grid7.horizontalSpan = 4;
        grid7.horizontalAlignment = GridData.FILL;

        bypassText = new Text(composite, SWT.BORDER);
        bypassText.setLayoutData(grid7);

        final GridData grid8 = new GridData();
        grid8.horizontalSpan = 4;
        proxyHintLabel = new Label(composite, SWT.WRAP);
        proxyHintLabel.setText(DatabaseLabels.proxyBypassHint);
        proxyHintLabel.setLayoutData(grid8);
        
        // When shown, the license group sits between the proxy hint and the cloud checkbox.
        if (licenseServerVisible) {
            createLicenseServerGroup(composite);
        }

        cloudEnabledButton = new Button(composite, SWT.CHECK);
        final GridData grid10 = new GridData();
        grid10.horizontalSpan = 4;
        grid10.verticalIndent = 15;
        cloudEnabledButton.setText(DatabaseLabels.enableCloud);
        cloudEnabledButton.setLayoutData(grid10);
        cloudEnabledButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The radios follow the checkbox. The host field, its label and the sign-in button
                // are enabled only when the checkbox and the private radio are both selected.
                Button selection = (Button) e.getSource();
                mireMexCloudButton.setEnabled(selection.getSelection());
                privateCloudButton.setEnabled(selection.getSelection());
                boolean enabled = selection.getSelection() && privateCloudButton.getSelection();
                privateCloudHostText.setEnabled(enabled);
                privateCloudHostLabel.setEnabled(enabled);
                signInButton.setEnabled(enabled);
            }
        });
        cloudEnabledButton.addSelectionListener(selectionListener);

        GridData layoutData = new GridData(GridData.FILL, GridData.CENTER, true, false);
        layoutData.horizontalSpan = 4;
        // Two-column group: each radio spans both columns, followed by a host label and field row,
        // then a sign-in button and status link row.
        Group group = new Group(composite, SWT.NONE);
        group.setLayoutData(layoutData);
        group.setLayout(new GridLayout(2, false));

        GridData columnSpan2 = new GridData();
        columnSpan2.horizontalSpan = 2;

        mireMexCloudButton = new Button(group, SWT.RADIO);
        mireMexCloudButton.setText("MireMex Cloud (cloud.miremex.com)");
        mireMexCloudButton.setLayoutData(columnSpan2);
        mireMexCloudButton.addSelectionListener(selectionListener);

        GridData layoutData1 = new GridData(GridData.FILL, GridData.CENTER, true, false);
        layoutData1.horizontalSpan = 2;
        privateCloudButton = new Button(group, SWT.RADIO);
        privateCloudButton.setText(DatabaseLabels.privateCloud);
        privateCloudButton.setLayoutData(layoutData1);
        // SWT sends selection events to a radio both when it gains and when it loses selection. So
        // picking the hosted radio reaches this listener with private deselected, and the host
        // widgets are disabled.
        privateCloudButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Button privateCloudButton = (Button) e.getSource();
                privateCloudHostText.setEnabled(privateCloudButton.getSelection());
                privateCloudHostLabel.setEnabled(privateCloudButton.getSelection());
                signInButton.setEnabled(privateCloudButton.getSelection());
            }
        });
        privateCloudButton.addSelectionListener(selectionListener);

        final GridData grid11 = new GridData();
        grid11.horizontalIndent = 15;

        privateCloudHostLabel = new Label(group, SWT.NONE);
        privateCloudHostLabel.setText(DatabaseLabels.privateCloudHost);
        privateCloudHostLabel.setLayoutData(grid11);

        GridData layoutData2 = new GridData(GridData.FILL, GridData.CENTER, true, false);
        privateCloudHostText = new Text(group, SWT.BORDER);
        privateCloudHostText.setLayoutData(layoutData2);
        privateCloudHostText.addFocusListener(focusListener);

        GridData layoutData4 = new GridData();
        layoutData4.horizontalIndent = 15;
        signInButton = new Button(group, SWT.NONE);
        signInButton.setLayoutData(layoutData4);
        signInButton.setText(DatabaseLabels.checkCloud);
        signInButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Stores the current settings first, then checks compatibility against the host
                // address as normalized by getCloudUrl.
                savePreferences();
                checkCloudCompatibility();
            }
        });

        GridData layoutData3 = new GridData();
        layoutData3.horizontalIndent = 15;
        cloudStatusLink = new Link(group, SWT.NONE);
        cloudStatusLink.setLayoutData(layoutData3);
        // Fills the link with as many spaces as the template has characters, so the link is laid
        // out with that width before any status text appears.
        cloudStatusLink.setText(String.join("", Collections.nCopies(DatabaseLabels.cloudStatusTemplate.length(), " ")));
        // When not authorized, the link starts with the sign-in action. Otherwise it has no
        // listener until a selection or a compatibility check binds one.
        if (!ALCloudManager.INSTANCE.isAuthorized()) {
            addSignInListener();
        }

        // Must exist before loadPreferences runs, because updateCloudStatus may reach
        // clearCloudStatus, which hides this decoration.
        statusDecoration = new ControlDecoration(cloudStatusLink, SWT.LEFT | SWT.TOP);

        loadPreferences();

        return composite;
    }

	/**
	 * Builds a four-column group with a license server host field and a port field. It fills the
	 * two fields read and written only while licenseServerVisible is true.
	 */
	private void createLicenseServerGroup(Composite parent) {
		
		Group license = new Group(parent, SWT.NONE);
        final GridData grid2 = new GridData(GridData.FILL, GridData.CENTER, true, false);
        grid2.horizontalSpan = 4;
        grid2.verticalIndent = 15;
        license.setLayoutData(grid2);
        license.setText(DatabaseLabels.licenseServerGroup);
        license.setLayout(new GridLayout(4, false));

        Label label3 = new Label(license, SWT.NONE);
        label3.setText(Labels.licenseServer);

        licenseServerText = new Text(license, SWT.BORDER);
        final GridData grid3 = new GridData(GridData.FILL, GridData.CENTER, true, false);
        licenseServerText.setLayoutData(grid3);
        licenseServerText.addFocusListener(new FocusListener() {
            // Holds the trimmed text from focus gain. On focus loss that text is put back if the
            // new trimmed text has inner whitespace, so "lic server" reverts, while "  lic1  " is
            // stored in the field as "lic1".
            private String previousText = "";

            @Override
            public void focusLost(FocusEvent e) {
                String text = licenseServerText.getText().trim();
                if (!text.matches(NON_WHITESPACE_PATTERN)) {
                    licenseServerText.setText(previousText);
                } else {
                    licenseServerText.setText(text);
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                previousText = licenseServerText.getText().trim();
            }
        });

        Label label4 = new Label(license, SWT.NONE);
        label4.setText(DatabaseLabels.port);

        final GridData grid5 = new GridData();
        grid5.horizontalIndent = 15;
        label4.setLayoutData(grid5);

        licenseServerPortText = UiUtils.createPortText(license);
	}

    /**
     * Fills the widgets from the store and sets their enabled states the way the selection
     * listeners would, since setSelection does not fire selection events. It ends by showing the
     * sign-in warning if it applies.
     */
    private void loadPreferences() {
        IPreferenceStore prefStore = MireMexPreferences.getPreferenceStore();
        useProxyButton.setSelection(prefStore.getBoolean("MireMex.UseProxy"));
        setProxyFieldsEnabled(useProxyButton.getSelection());
        hostNameText.setText(prefStore.getString("MireMex.HostName"));
        portText.setText(prefStore.getString("MireMex.PortNumber"));
        loginText.setText(prefStore.getString("MireMex.Login"));
        passwordText.setText(prefStore.getString("MireMex.Password"));
        bypassText.setText(prefStore.getString("MireMex.ProxyBypassAdresses"));
        if (licenseServerVisible) {
            licenseServerText.setText(prefStore.getString("LicenseServer"));
            licenseServerPortText.setText(String.valueOf(prefStore.getInt("LicenseServerPort")));
        }
        boolean cloudSelected = prefStore.getBoolean("MireMex.EnableMireMexCloud");
        cloudEnabledButton.setSelection(cloudSelected);
        cloudEnabledOriginal = cloudSelected;
        privateCloudButton.setEnabled(cloudSelected);
        mireMexCloudButton.setEnabled(cloudSelected);
        boolean privateCloudSelected = prefStore.getBoolean("MireMex.UsePrivateCloud");
        privateCloudButton.setSelection(privateCloudSelected);
        mireMexCloudButton.setSelection(!privateCloudSelected);
        privateCloudOriginal = privateCloudSelected;
        signInButton.setEnabled(cloudSelected && privateCloudSelected);
        boolean fieldsEnabled = cloudSelected && privateCloudSelected;
        privateCloudHostText.setEnabled(fieldsEnabled);
        privateCloudHostText.setText(prefStore.getString("MireMex.PrivateCloudHost"));
        // The snapshot is read back from the widget after setText, so it matches the raw field
        // text that performOk later compares against.
        privateCloudHostOriginal = privateCloudHostText.getText();
        privateCloudHostLabel.setEnabled(fieldsEnabled);
        updateCloudStatus(cloudSelected && privateCloudSelected);
    }

    @Override
    protected void performDefaults() {
        IPreferenceStore prefStore = MireMexPreferences.getPreferenceStore();
        useProxyButton.setSelection(prefStore.getDefaultBoolean("MireMex.UseProxy"));
        setProxyFieldsEnabled(useProxyButton.getSelection());
        hostNameText.setText(prefStore.getDefaultString("MireMex.HostName"));
        portText.setText(prefStore.getDefaultString("MireMex.PortNumber"));
        loginText.setText(prefStore.getDefaultString("MireMex.Login"));
        passwordText.setText(prefStore.getDefaultString("MireMex.Password"));
        bypassText.setText(prefStore.getDefaultString("MireMex.ProxyBypassAdresses"));
        if (licenseServerVisible) {
            licenseServerText.setText(prefStore.getDefaultString("LicenseServer"));
            licenseServerPortText.setText(prefStore.getDefaultString("LicenseServerPort"));
        }
        boolean cloudSelected = prefStore.getDefaultBoolean("MireMex.EnableMireMexCloud");
        cloudEnabledButton.setSelection(cloudSelected);
        boolean privateCloudSelected = prefStore.getDefaultBoolean("MireMex.UsePrivateCloud");
        privateCloudButton.setSelection(privateCloudSelected);
        mireMexCloudButton.setSelection(!privateCloudSelected);
        privateCloudHostText.setText(prefStore.getDefaultString("MireMex.PrivateCloudHost"));
        privateCloudButton.setEnabled(cloudSelected);
        mireMexCloudButton.setEnabled(cloudSelected);
        boolean fieldsEnabled = cloudSelected && privateCloudSelected;
        privateCloudHostText.setEnabled(fieldsEnabled);
        privateCloudHostLabel.setEnabled(fieldsEnabled);
        signInButton.setEnabled(fieldsEnabled);
        cloudStatusLink.setVisible(false);
        cloudStatusLink.setEnabled(false);
        cloudStatusLink.setText("");
        statusDecoration.hideHover();
        statusDecoration.hide();
    }

    @Override
    public boolean performOk() {
        // A null checkbox means createContents never ran, so there are no widgets to read and the
        // superclass result is returned.
        if (useProxyButton == null) {
            return super.performOk();
        }
        IPreferenceStore prefStore = MireMexPreferences.getPreferenceStore();
        prefStore.setValue("MireMex.UseProxy", useProxyButton.getSelection());
        prefStore.setValue("MireMex.HostName", hostNameText.getText());
        prefStore.setValue("MireMex.PortNumber", portText.getText());
        prefStore.setValue("MireMex.Login", loginText.getText());
        prefStore.setValue("MireMex.Password", passwordText.getText());
        prefStore.setValue("MireMex.ProxyBypassAdresses", bypassText.getText());
        if (licenseServerVisible) {
            prefStore.setValue("LicenseServer", licenseServerText.getText());
            prefStore.setValue("LicenseServerPort", licenseServerPortText.getText());
        }
        // Runs after the proxy values have been written to the store.
        ProxySettings.applyProxySettings();
        // Asks for a restart when any of the three cloud values differs from the page-open
        // snapshot, even if it was already saved during editing. The host is compared as raw field
        // text, so a whitespace-only edit also counts.
        boolean restartConfrimNeeded = cloudEnabledOriginal != cloudEnabledButton.getSelection()
            || privateCloudOriginal != privateCloudButton.getSelection()
            || !privateCloudHostOriginal.equals(privateCloudHostText.getText());
        if (restartConfrimNeeded) {
            UiUtils.confirmRestart();
        }
        // Writes the cloud values again, so the final widget state reaches the store even when no
        // selection listener fired, as after performDefaults.
        savePreferences();
        return super.performOk();
    }

    private void savePreferences() {
        IPreferenceStore prefStore = MireMexPreferences.getPreferenceStore();
        boolean changedHost = isPrivateCloudChanged(prefStore);
        boolean changedEnable = isCloudEnabledChanged(prefStore);
        boolean cloudSelected = cloudEnabledButton.getSelection();
        // Signs out only when authorized and either the cloud stays enabled while the private
        // selection or host changes, or the cloud is being turned off. For example, with the
        // checkbox left checked and a new host, changedHost is true and changedEnable false, so it
        // signs out. With the checkbox newly checked, changedEnable and cloudSelected are both
        // true, so it does not.
        if (ALCloudManager.INSTANCE.isAuthorized()
            && ((cloudSelected && changedHost && !changedEnable) || (!cloudSelected && changedEnable))) {
            try {
                ALCloudManager.INSTANCE.signOut();
            } catch (Exception e) {
                // A failed sign-out is only logged, and the settings are still saved.
                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            }
        }
        prefStore.setValue("MireMex.EnableMireMexCloud", cloudSelected);
        prefStore.setValue("MireMex.UsePrivateCloud", privateCloudButton.getSelection());
        String privateCloudHost = getCloudUrl();
        // An empty host, or one getCloudUrl could not parse, is replaced by the store default
        // before saving.
        if (StringUtilities.isEmpty(privateCloudHost)) {
            privateCloudHost = prefStore.getDefaultString("MireMex.PrivateCloudHost");
        }
        prefStore.setValue("MireMex.PrivateCloudHost", privateCloudHost);
    }

    /**
     * Compares the field text, normalized as savePreferences writes it, with the stored value.
     */
    private boolean isPrivateCloudChanged(IPreferenceStore prefStore) {
        // A change of radio counts as a host change, so switching between the hosted and private
        // cloud can trigger a sign-out in savePreferences.
        if (privateCloudButton.getSelection() != prefStore.getBoolean("MireMex.UsePrivateCloud")) {
            return true;
        }
        String privateCloudHost = getCloudUrl();
        if (StringUtilities.isEmpty(privateCloudHost)) {
            privateCloudHost = prefStore.getDefaultString("MireMex.PrivateCloudHost");
        }
        if (!privateCloudHost.equals(prefStore.getString("MireMex.PrivateCloudHost"))) {
            return true;
        }
        return false;
    }

    private boolean isCloudEnabledChanged(IPreferenceStore prefStore) {
        if (cloudEnabledButton.getSelection() != prefStore.getBoolean("MireMex.EnableMireMexCloud")) {
            return true;
        }
        return false;
    }

    /**
     * Enables or disables every proxy widget together. The proxy checkbox itself stays enabled.
     */
    private void setProxyFieldsEnabled(boolean enabled) {
        hostNameLabel.setEnabled(enabled);
        hostNameText.setEnabled(enabled);
        portLabel.setEnabled(enabled);
        portText.setEnabled(enabled);
        loginLabel.setEnabled(enabled);
        loginText.setEnabled(enabled);
        passwordLabel.setEnabled(enabled);
        passwordText.setEnabled(enabled);
        bypassLabel.setEnabled(enabled);
        bypassText.setEnabled(enabled);
        proxyHintLabel.setEnabled(enabled);
    }

    /**
     * Shows a warning only for private cloud without authorization, and otherwise clears the
     * status. The message is padded with spaces to the template length, so it must not be longer
     * than the template, since Collections.nCopies rejects a negative count.
     */
    private void updateCloudStatus(boolean cloudSelected) {
        if (cloudSelected && !ALCloudManager.INSTANCE.isAuthorized()) {
            String status = new Status(IStatus.WARNING, "com.miremex.ui", DatabaseLabels.signInRequired).getMessage();
            cloudStatusLink.setVisible(true);
            cloudStatusLink.setEnabled(true);
            cloudStatusLink.setText(status + String.join("", Collections.nCopies(DatabaseLabels.cloudStatusTemplate.length() - status.length(), " ")));
            cloudStatusLink.requestLayout();
            // Repaints the parent after the layout request, so the area the link covered is
            // redrawn.
            cloudStatusLink.getParent().redraw();
            signInButton.setEnabled(false);
        } else {
            clearCloudStatus();
        }
    }

    /**
     * Shows the check result in the link and sets the decoration from the status severity. A
     * sign-in-required message binds the link to login and disables the sign-in button. Any other
     * message binds the link to opening the clicked anchor.
     */
    private void checkCloudCompatibility() {
        IStatus status = CloudRestHandler.checkCloudCompatibility(getCloudUrl());

        cloudStatusLink.setVisible(true);
        cloudStatusLink.setEnabled(true);
        cloudStatusLink.setText(status.getMessage());
        if (status.getMessage() == DatabaseLabels.signInRequired) {
            addSignInListener();
            signInButton.setEnabled(false);
        } else {
            addCompatibilityListener();
        }
        ComponentUtils.decoratorHandler(statusDecoration, status);
        cloudStatusLink.requestLayout();
    }

    /**
     * Puts back the blank padding so the link keeps its width, then hides it and its decoration
     * and relays out the group.
     */
    private void clearCloudStatus() {
        cloudStatusLink.setText(String.join("", Collections.nCopies(DatabaseLabels.cloudStatusTemplate.length(), " ")));
        cloudStatusLink.setVisible(false);
        cloudStatusLink.setEnabled(false);
        statusDecoration.hide();
        cloudStatusLink.requestLayout();
        cloudStatusLink.getParent().redraw();
    }

    private String getCloudUrl() {
        String privateCloudHost = privateCloudHostText.getText().trim();
        if (StringUtilities.isEmpty(privateCloudHost)) {
            return privateCloudHost;
        }

        final String http = "http://";
        final String https = "https://";
        if (!StringUtilities.startsWithIgnoreCase(privateCloudHost, http) && !StringUtilities.startsWithIgnoreCase(privateCloudHost, https)) {
            privateCloudHost = http + privateCloudHost;
        }

        URL url;
        try {
            url = new URL(privateCloudHost);
        } catch (MalformedURLException e) {
            return "";
        }
        
        return new StringBuilder().append(url.getProtocol())
            .append("://")
            .append(url.getAuthority())
            .append("/")
            .toString();
    }
}
