/*
 * Shows an information icon beside a question, three buttons with ids 1 to 3 and a "do not show
 * again" checkbox. Any button press stores its id for getResult, writes the inverse of the
 * checkbox to the "ShowFeedbackInvitations" preference and closes the dialog. The question and
 * button labels are read only while the dialog area and button bar are built, so the constructor
 * arguments or setters must supply them before open.
 */
package com.miremex.ui;

import com.miremex.preferences.MireMexPreferences;

import org.eclipse.jface.dialogs.Dialog;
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

public class SurveyInvitationDialog extends Dialog {
	
	public static final int OK_BUTTON = 1;
	public static final int LATER_BUTTON = 2;
	public static final int CANCEL_BUTTON = 3;

	private String question = "?";
	private String okLabel = "Ok";
	private String laterLabel = "Later";
	private String cancelLabel = "Cancel";

	/**
	 * Stays 0 when the dialog is closed without pressing one of the three buttons, since only
	 * buttonPressed assigns it.
	 */
	private int result;
	private Button showAgainButton;
	
	public SurveyInvitationDialog(Shell shell) {
		super( shell );
	}
	
	public SurveyInvitationDialog(Shell shell, String question, String okLabel, String laterLabel, String cancelLabel) {
		this(shell);
		this.question  = question;
		this.okLabel = okLabel;
		this.laterLabel = laterLabel;
		this.cancelLabel = cancelLabel;
	}	

	/**
	 * Returns the id of the button the user has pressed.
	 */
	public int getResult() {
		return result;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		this.result = buttonId;
		// A checked box stores false, so later invitations are turned off; this is written on
		// every button press, including Ok.
		MireMexPreferences.getPreferenceStore().setValue( "ShowFeedbackInvitations", !this.showAgainButton.getSelection() );
		close();
	}
	
	/**
	 * Emptied so the base class's ok handling never runs; closing is done in buttonPressed
	 * instead.
	 */
	@Override
	protected void okPressed() {
		// do nothing
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("MireMex");		
	}
	
	
	
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The spacer label fills the spare width and pushes the buttons to the right.
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		(new Label(parent, SWT.NONE)).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		((GridLayout)parent.getLayout()).numColumns++;
		((GridLayout)parent.getLayout()).makeColumnsEqualWidth = false;		
		
		
		// createButton adds one column per button, so with the spacer's extra column the row holds
		// four cells.
		Button btn1 = createButton(parent, OK_BUTTON, okLabel, true);
		// Keyboard focus starts on the Ok button.
		btn1.setFocus();
		createButton(parent, LATER_BUTTON, laterLabel, true);
		createButton(parent, CANCEL_BUTTON, cancelLabel, true);
		
		// The checkbox adds no column, so as the fifth child it wraps to a new row under the
		// spacer.
		createCheckbox(parent);
	}
	
	
	@Override
	protected Control createDialogArea(final Composite parent) {
		// Three columns: the icon spans three rows in the first column and the question spans the
		// other two.
		Composite composite = (Composite) super.createDialogArea(parent);
		
		((GridLayout)composite.getLayout()).numColumns = 3;
		
		GridData imageLayoutData = new GridData(GridData.FILL, GridData.FILL, false, false);
		
		Label imageLabel = new Label(composite, SWT.NONE);
		Image image = Display.getCurrent().getSystemImage(SWT.ICON_INFORMATION);
		
		// Twice the icon's width leaves room on both sides of the centered icon.
		imageLayoutData.widthHint = image.getBounds().width*2;
		imageLayoutData.verticalSpan = 3;

		imageLabel.setLayoutData(imageLayoutData);
		imageLabel.setAlignment(SWT.CENTER);
		imageLabel.setImage(image);

		GridData lbLayoutData = new GridData();
		lbLayoutData.horizontalSpan = 2;
		
		Label label = new Label(composite, SWT.NONE);
		label.setText(question);
		label.setLayoutData(lbLayoutData);
		
		return parent;
	}

	
	
	
	

	/**
	 * Opens the dialog with sample text for a quick manual look.
	 */
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		
		new SurveyInvitationDialog(shell, "Would you like to fill a survey?", "Ok", "Later", "Cancel").open();
	}


	public String getQuestion() {
		return question;
	}


	public void setQuestion(String question) {
		this.question = question;
	}


	public String getOkLabel() {
		return okLabel;
	}


	public void setOkLabel(String okLabel) {
		this.okLabel = okLabel;
	}


	public String getLaterLabel() {
		return laterLabel;
	}


	public void setLaterLabel(String laterLabel) {
		this.laterLabel = laterLabel;
	}


	public String getCancelLabel() {
		return cancelLabel;
	}


	public void setCancelLabel(String cancelLabel) {
		this.cancelLabel = cancelLabel;
	}
	
	/**
	 * Left-aligned with a 7-pixel indent, its state is read in buttonPressed.
	 */
	private Button createCheckbox(Composite parent){
		showAgainButton = new Button(parent, SWT.CHECK);
		showAgainButton.setText(DialogMessages.doNotShowAgain);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalAlignment = GridData.BEGINNING;
		data.horizontalIndent = 7;
		showAgainButton.setLayoutData(data);
		return showAgainButton;		
	}
	

}
