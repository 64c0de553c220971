package com.miremex.views.dialogs;

import com.miremex.ui.DialogMessages;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Asked when a model being opened has an autosaved copy: open the copy (action 0, the default) or
 * the model file (action 1), and, for the copy, whether the model file is kept as a backup. OK
 * gives 0 from {@link #open()}.
 */
public class OpenAutosavedModelDialog extends MessageDialog {

	private int action = 0;

	private boolean keepOriginal = true;

	/**
	 * @param modelModified     when the model file was last written, in milliseconds
	 * @param autosavedModified when the autosaved copy was last written, in milliseconds
	 */
	public OpenAutosavedModelDialog(Shell parentShell, String modelName, long modelModified, long autosavedModified) {
		super(parentShell, DialogMessages.openAutosavedTitle, null,
				String.format(DialogMessages.openAutosavedMessage, modelName, format(autosavedModified), format(modelModified)),
				QUESTION, 0, IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL);
	}

	private static String format(long time) {
		return DateFormat.getDateTimeInstance().format(new Date(time));
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(new GridLayout(1, false));
		Button openCopy = new Button(area, SWT.RADIO);
		openCopy.setText(DialogMessages.openAutosavedCopy);
		openCopy.setSelection(true);
		Button openSaved = new Button(area, SWT.RADIO);
		openSaved.setText(DialogMessages.openSavedModel);
		Button keep = new Button(area, SWT.CHECK);
		keep.setText(DialogMessages.keepOriginalModel);
		keep.setSelection(keepOriginal);
		openCopy.addListener(SWT.Selection, event -> {
			action = openCopy.getSelection() ? 0 : 1;
			keep.setEnabled(action == 0);
		});
		keep.addListener(SWT.Selection, event -> keepOriginal = keep.getSelection());
		return area;
	}

	/**
	 * @return 0 to open the autosaved copy, 1 to open the model file
	 */
	public int getAction() {
		return action;
	}

	/**
	 * @return whether the model file is kept as a backup when the copy is opened
	 */
	public boolean isKeepOriginal() {
		return action == 0 && keepOriginal;
	}
}
