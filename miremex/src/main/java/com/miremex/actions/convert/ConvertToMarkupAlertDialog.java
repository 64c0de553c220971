/*
 * Modal OK/Cancel dialog that tells the user how many shapes a conversion will produce;
 * convertShapes opens it once the count reaches its threshold and abandons the conversion on
 * CANCEL.
 */
package com.miremex.actions.convert;

import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DialogMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConvertToMarkupAlertDialog extends Dialog {

    private Button okButton;
	private Button cancelButton;

    private long count;
	
	public ConvertToMarkupAlertDialog(long count) {
		// Parented to the active shell of the current display, so it has to be built on the UI
		// thread.
		super(Display.getCurrent().getActiveShell());
		this.count = count;
	}
	

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The filler label takes the spare width so the buttons sit to its right; numColumns is
		// raised for the label because createButton itself adds one column per button.
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		(new Label(parent,SWT.NONE)).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		GridLayout layout = (GridLayout) parent.getLayout();
		layout.numColumns+=1;
		layout.makeColumnsEqualWidth=false;
		
		
		this.okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		this.cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

		// OK is the default button and takes the focus.
		okButton.setFocus();
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(ActionsMessages.convertToMarkupAlertTitle);
	}
	
    
    @Override
    protected Control createDialogArea(Composite parent) {
    	Composite content = (Composite)super.createDialogArea(parent);

    	Label description = new Label(content, SWT.NONE);
        // The count is substituted into the alert message with String.format.
        description.setText(String.format(DialogMessages.convertToMarkupAlertMessage, count));
        return parent;
    }    
}
