package com.miremex.views.dialogs;

import com.miremex.ui.DialogMessages;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks, when a model has an autosaved copy, whether to open that copy or the saved model, and
 * whether to keep the saved model's file as a backup when the copy is opened.
 */
public class OpenAutosavedModelDialog extends Dialog {

	/** {@link #getAction()}: open the autosaved copy. */
	public static final int OPEN_AUTOSAVED = 0;
	/** {@link #getAction()}: open the saved model. */
	public static final int OPEN_ORIGINAL = 1;

	private final String modelName;
	private final long originalModified;
	private final long autosavedModified;

	private int action = OPEN_AUTOSAVED;
	private boolean keepOriginal = true;

	private Button autosavedButton;
	private Button keepOriginalButton;

	public OpenAutosavedModelDialog(Shell parentShell, String modelName, long originalModified, long autosavedModified) {
		super(parentShell);
		this.modelName = modelName;
		this.originalModified = originalModified;
		this.autosavedModified = autosavedModified;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(DialogMessages.openAutosavedTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		DateFormat format = DateFormat.getDateTimeInstance();
		new Label(area, SWT.WRAP).setText(String.format(DialogMessages.openAutosavedMessage, modelName,
				format.format(new Date(autosavedModified)), format.format(new Date(originalModified))));
		autosavedButton = new Button(area, SWT.RADIO);
		autosavedButton.setText(DialogMessages.openAutosavedCopy);
		autosavedButton.setSelection(true);
		Button originalButton = new Button(area, SWT.RADIO);
		originalButton.setText(DialogMessages.openSavedModel);
		keepOriginalButton = new Button(area, SWT.CHECK);
		keepOriginalButton.setText(DialogMessages.keepOriginalFile);
		keepOriginalButton.setSelection(true);
		autosavedButton.addListener(SWT.Selection, e -> keepOriginalButton.setEnabled(autosavedButton.getSelection()));
		return area;
	}

	@Override
	protected void okPressed() {
		action = autosavedButton.getSelection() ? OPEN_AUTOSAVED : OPEN_ORIGINAL;
		keepOriginal = keepOriginalButton.getSelection();
		super.okPressed();
	}

	/**
	 * @return {@link #OPEN_AUTOSAVED} or {@link #OPEN_ORIGINAL}, as chosen on OK
	 */
	public int getAction() {
		return action;
	}

	/**
	 * @return whether the saved model's file is to be kept as a backup when the copy is opened
	 */
	public boolean isKeepOriginal() {
		return keepOriginal;
	}
}
