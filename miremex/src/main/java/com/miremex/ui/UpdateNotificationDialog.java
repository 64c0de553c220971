/*
 * Dialog telling the user an update is available, with an information icon, the formatted message
 * and a checkbox for whether to keep getting such notices. The checkbox starts from the
 * "MireMex.NotifyAboutUpdates" preference. Pressing OK writes its state back and saves the
 * preferences before closing. The button bar holds only an OK button, pushed to the right by a
 * filler label.
 */
package com.miremex.ui;

import com.miremex.preferences.MireMexPreferences;
import com.miremex.preferences.MireMexPreferencesPlugin;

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
import org.eclipse.swt.widgets.Shell;

public class UpdateNotificationDialog extends Dialog {
	
	private Button notifyCheckbox;
	private String message;

	public UpdateNotificationDialog(String message) {
		// Display.getCurrent() is null off the UI thread, so the dialog must be built on that
		// thread.
		super(Display.getCurrent().getActiveShell());
		this.message = message;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		GridData saveGd = new GridData(GridData.FILL_HORIZONTAL);
		parent.setLayoutData(saveGd);
		// The filler label takes the free horizontal space; numColumns is raised for it by hand
		// because createButton only adds a column for each button it makes.
		Label dummyLabel = new Label(parent, SWT.NONE);
		dummyLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = (GridLayout) parent.getLayout();
		layout.numColumns++;
		layout.makeColumnsEqualWidth = false;

		// The only button; as default it answers Enter, and it gets focus on open.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true).setFocus();
	}

	@Override
	protected void okPressed() {
		MireMexPreferencesPlugin plugin = MireMexPreferencesPlugin.getDefault();
		// notifyCheckbox is created in createDialogArea when the dialog opens, which happens
		// before OK can be pressed.
		MireMexPreferences.getPreferenceStore().setValue("MireMex.NotifyAboutUpdates", notifyCheckbox.getSelection());
		
		// Saves the stored value before super.okPressed closes the dialog.
		plugin.savePluginPreferences();

		super.okPressed();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setText("MireMex");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		
		GridLayout layout = (GridLayout) container.getLayout();
		// Two columns: the icon in the first, and the text and checkbox stacked in the second.
		layout.numColumns = 2;
		
		GridData imageData = new GridData(SWT.FILL, SWT.FILL, false, false);
		
		Label imageLabel = new Label(container, SWT.NONE);
		Image image = Display.getCurrent().getSystemImage(SWT.ICON_INFORMATION);
		imageData.widthHint = image.getBounds().width * 2;
		// Spans two rows so the icon sits beside both the text and the checkbox; the width hint of
		// twice the icon width leaves space around it.
		imageData.verticalSpan = 2;
		imageLabel.setLayoutData(imageData);
		imageLabel.setAlignment(SWT.CENTER);
		imageLabel.setImage(image);
		
		GridData textData = new GridData();
		Label textLabel = new Label(container, SWT.NONE);
		// updateAvailableMessage is a format string, and message fills its placeholder.
		textLabel.setText(String.format(DatabaseLabels.updateAvailableMessage, message));
		textLabel.setLayoutData(textData);

		GridData checkboxData = new GridData();
		notifyCheckbox = new Button(container, SWT.CHECK);
		notifyCheckbox.setText(DatabaseLabels.notifyAboutUpdates);
		notifyCheckbox.setLayoutData(checkboxData);
		// Starts from the saved preference, so pressing OK without touching the box writes the
		// same value back.
		notifyCheckbox.setSelection(MireMexPreferences.getPreferenceStore().getBoolean("MireMex.NotifyAboutUpdates"));
		
		return parent;
	}

}
