/*
 * Dialog with a use-proxy checkbox and host, port, login and password fields, filled from
 * preference keys when the area is built and written back in okPressed. The checkbox sets the
 * enabled state of all eight labels and fields, both at load and on every toggle. Order matters in
 * okPressed: the widget values are stored, the proxy settings are applied, and only then does the
 * base class close the dialog.
 */
package com.miremex.ui;

import com.miremex.preferences.MireMexPreferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the proxy settings kept in the MireMex preference store and applies them when OK is
 * pressed.
 */
public class ProxySettingsDialog extends Dialog {

	/**
	 * Laid out in a four-column grid, with host and port on one row and login and password on the
	 * next. Each label is right-aligned before its field.
	 */
	private Label hostLabel, portLabel, loginLabel, passwordLabel;
	private Text hostText, portText, loginText, passwordText;
	private Button proxyCheckBox;

	public ProxySettingsDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(DialogMessages.proxySettingsTitle);
		// Positions the dialog over its parent shell.
		UiUtils.centerShell(getParentShell(), newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		GridLayout g = new GridLayout(4, false);
		g.marginHeight = 10;
		g.marginWidth = 10;
		area.setLayout(g);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createControls(area);
		// Called after the controls exist, so the dialog font reaches each of them.
		applyDialogFont(area);
		return area;
	}

	private void createControls(Composite composite) {
		proxyCheckBox = new Button(composite, SWT.CHECK);
		// Spans all four columns, so it sits alone on the first row.
		proxyCheckBox.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 4, 1));
		proxyCheckBox.setText(DialogMessages.useProxy);
		proxyCheckBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setProxyFieldsEnabled(proxyCheckBox.getSelection());
			}
		});

		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.RIGHT;
		hostLabel = new Label(composite, SWT.NONE);
		hostLabel.setText(DialogMessages.proxyHost);
		hostLabel.setLayoutData(gd);

		gd = new GridData();
		gd.widthHint = 100;
		hostText = new Text(composite, SWT.BORDER);
		hostText.setLayoutData(gd);

		gd = new GridData();
		// The indent separates the second label and field pair from the first on the same row.
		gd.horizontalIndent = 15;
		gd.horizontalAlignment = SWT.RIGHT;
		portLabel = new Label(composite, SWT.NONE);
		portLabel.setText(DialogMessages.proxyPort);
		portLabel.setLayoutData(gd);

		gd = new GridData();
		gd.widthHint = 100;
		portText = new Text(composite, SWT.BORDER);
		portText.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalAlignment = SWT.RIGHT;
		loginLabel = new Label(composite, SWT.NONE);
		loginLabel.setText(DialogMessages.proxyLogin);
		loginLabel.setLayoutData(gd);

		gd = new GridData();
		gd.widthHint = 100;
		loginText = new Text(composite, SWT.BORDER);
		loginText.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalIndent = 15;
		gd.horizontalAlignment = SWT.RIGHT;
		passwordLabel = new Label(composite, SWT.NONE);
		passwordLabel.setText(DialogMessages.proxyPassword);
		passwordLabel.setLayoutData(gd);

		gd = new GridData();
		gd.widthHint = 100;
		// PASSWORD only masks the characters on screen; the text is read and stored as typed.
		passwordText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		passwordText.setLayoutData(gd);

		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		proxyCheckBox.setSelection(store.getBoolean("MireMex.UseProxy"));
		hostText.setText(store.getString("MireMex.HostName"));
		// The port is kept as the typed string, not parsed as a number.
		portText.setText(store.getString("MireMex.PortNumber"));
		loginText.setText(store.getString("MireMex.Login"));
		passwordText.setText(store.getString("MireMex.Password"));

		// SWT's setSelection fires no selection event, so the enabled state is synced with the
		// loaded value here.
		setProxyFieldsEnabled(proxyCheckBox.getSelection());
	}

	/**
	 * Labels are disabled together with their fields so the whole block greys out; the checkbox
	 * itself stays enabled.
	 */
	private void setProxyFieldsEnabled(boolean enabled) {
		hostLabel.setEnabled(enabled);
		hostText.setEnabled(enabled);
		portLabel.setEnabled(enabled);
		portText.setEnabled(enabled);
		loginLabel.setEnabled(enabled);
		loginText.setEnabled(enabled);
		passwordLabel.setEnabled(enabled);
		passwordText.setEnabled(enabled);
		
	}

	@Override
	protected void okPressed() {

		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		// All five values are saved even when the proxy is off, so the fields keep their contents
		// the next time.
		store.setValue("MireMex.UseProxy", proxyCheckBox.getSelection());
		store.setValue("MireMex.HostName", hostText.getText());
		store.setValue("MireMex.PortNumber", portText.getText());
		store.setValue("MireMex.Login", loginText.getText());
		store.setValue("MireMex.Password", passwordText.getText());
		
		// Runs after the store holds the new values and before the dialog closes.
		ProxySettings.applyProxySettings();
		
		// The base class sets the OK return code and closes the dialog, disposing its widgets, so
		// every widget read above must come first.
		super.okPressed();
	}
}
