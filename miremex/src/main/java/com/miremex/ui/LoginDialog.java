package com.miremex.ui;

import com.miremex.actions.cloud.CloudRestHandler;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog implementation used to get the username and password
 * of the user.
 */
public class LoginDialog extends TitleAreaDialog {
	/** Username text field */
	private Text nameField;
	/**
	 * Password text field, masked.
	 */
	private Text passwordField;
	/** Login entered by a user */
	private String username = "";
	/**
	 * Set only by saveInput when OK is pressed. After a cancel, both keep their constructor
	 * values.
	 */
	private String password = "";

	/**
	 * The initial name is trimmed. A null name leaves it empty, which later moves focus to the
	 * name field instead of the password field.
	 */
	public LoginDialog(Shell shell, String initialName) {
		super(shell);
		if (initialName != null) {
			username = initialName.trim();
		}
	}

	/**
	 * Get returned to the caller of this dialog.
	 */
	public String getUsername() {
		return username;
	}
	
	public String getPassword() {
		return password;
	}

	/**
	 * Content added during the create() process that often needs to be updated
	 * based on stuff entered into the field. Therefore, this dialog has fields
	 * that, if updated, will call upon the updateOkState() method. updateOkState()
	 * then is responsible for updating the button and messages that are displayed
	 * based on the changes.
	 */
	@Override
	public void create() {
		// updateOkState needs the OK button, which exists only after super.create() has built the
		// button bar. Calling it any earlier would fail.
		super.create();

		setTitle(Messages.LoginDialog_Title);

		// initialize page
		updateOkState();
	}
	
	@Override
	public boolean close() {
		return super.close();
	}
	
	/**
	 * Sets the shell title.
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.LoginDialog_ShellText);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);

		Composite fieldsComposite = new Composite(comp, SWT.NONE);
		fieldsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout groupLayout = new GridLayout(2, false);
		groupLayout.marginTop=5;
		groupLayout.marginBottom=5;
		groupLayout.marginLeft=5;
		groupLayout.marginRight=5;
		fieldsComposite.setLayout(groupLayout);
		
		createNameRow(fieldsComposite);
		createPasswordRow(fieldsComposite);
		
		createLinksRow(fieldsComposite);

		return comp;
	}

	/**
	 * Creates controls on the composite that allows the entering of
	 * a name of the user.
	 *
	 * @param parent parent composite
	 */
	private void createNameRow(Composite parent) {
		GridData labelGD = new GridData();
		labelGD.horizontalAlignment = SWT.RIGHT;
		labelGD.grabExcessVerticalSpace = false;
		
		Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText(Messages.LoginDialog_UsernameLabel);
		nameLabel.setLayoutData(labelGD);

		GridData nameFieldGD = new GridData();
		nameFieldGD.horizontalIndent = 5;
		nameFieldGD.horizontalIndent = 5;
		nameFieldGD.grabExcessHorizontalSpace = true;
		nameFieldGD.horizontalAlignment = GridData.FILL;
		
		nameField = new Text(parent, SWT.BORDER);
		nameField.setText(username);
		nameField.setLayoutData(nameFieldGD);
		// The listener is added after setText, so filling in the initial name does not call
		// updateOkState. The dialog area is built before the button bar, so the OK button does not
		// exist yet at this point.
		nameField.addModifyListener(e -> updateOkState());
		
		// Focus goes to the name field only when no name was given. Otherwise createPasswordRow
		// gives focus to the password field.
		if(username.isEmpty()) {
			nameField.setFocus();		
		}
	}

	private void createPasswordRow(Composite parent) {
		GridData labelGD = new GridData();
		labelGD.verticalIndent = 5;
		labelGD.horizontalAlignment = SWT.RIGHT;
		labelGD.grabExcessVerticalSpace = false;
		
		Label passLabel = new Label(parent, SWT.NONE);
		passLabel.setText(Messages.LoginDialog_PasswordLabel);
		passLabel.setLayoutData(labelGD);
		
		GridData nameFieldGD = new GridData();
		nameFieldGD.horizontalIndent = 5;
		nameFieldGD.verticalIndent = 5;
		nameFieldGD.grabExcessHorizontalSpace = true;
		nameFieldGD.horizontalAlignment = GridData.FILL;
		
		passwordField = new Text(parent, SWT.BORDER | SWT.PASSWORD);
		passwordField.setLayoutData(nameFieldGD);
		passwordField.addModifyListener(e -> updateOkState());

		if(!username.isEmpty()) {
			passwordField.setFocus();
		}
	}
	
	private void createLinksRow(Composite parent) {
		// An empty label fills the first column of the two-column grid, so the links line up under
		// the input fields.
		new Label(parent, SWT.NONE);
		
		Composite linksComposite = new Composite(parent, SWT.NONE);
		linksComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		linksComposite.setLayout(new GridLayout(1, false));
		
		GridData forgotPassLinkGD = new GridData();
		forgotPassLinkGD.verticalIndent = 5;
		Link forgotPassLink = new Link(linksComposite, SWT.NONE);		
		forgotPassLink.setText(" " + "<a>" + Messages.LoginDialog_ForgotPassword + "</a>");
		forgotPassLink.addListener(SWT.Selection, e -> UiUtils.openUrl(CloudRestHandler.getForgotPasswordURL()));
		forgotPassLink.setLayoutData(forgotPassLinkGD);
		
		GridData registerLinkGD = new GridData();
		registerLinkGD.verticalIndent = 5;
		Link registerLink = new Link(linksComposite, SWT.NONE);		
		registerLink.setText(" " + "<a>" + Messages.LoginDialog_Register + "</a>");
		registerLink.addListener(SWT.Selection, e -> UiUtils.openUrl(CloudRestHandler.getRegisterURL()));
		registerLink.setLayoutData(registerLinkGD);
	}

	/**
	 * Updates the Ok button as well as messages.
	 */
	private void updateOkState() {
		// Only the password is checked. An empty username still enables OK.
		if (!isInputValid()) {
			Button okButton = getButton(IDialogConstants.OK_ID);
			okButton.setEnabled(false);
			setMessage(Messages.LoginDialog_PasswordRequired, IMessageProvider.WARNING);
		} else {
			Button okButton = getButton(IDialogConstants.OK_ID);
			okButton.setEnabled(true);
			setMessage(null);
		}
	}

	/**
	 * Returns whether a password has been entered.
	 * @return boolean if the current input is valid
	 */
	private boolean isInputValid() {		
		String p = passwordField.getText();
		if(p == null || p.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Not resizable.
	 */
	@Override
	protected boolean isResizable() {
		return false;
	}

	/**
	 * Close the dialog when the ok button is pressed, and valid input is entered.
	 */
	@Override
	protected void okPressed() {
		// save input
		saveInput();
		
		// saveInput runs before isValid, so an overriding isValid can read getUsername and
		// getPassword.
		if(isValid()) {
			// close dialog
			super.okPressed();
		}
	}

	/**
	 * This is a hook method where subclasses can place
	 * validation code. The default implementation returns
	 * <code>true</code>, indicating that the input was valid.
	 *
	 * @return <code>true</code> if the user has entered valid input, and
	 * <code>false</code> if invalid.
	 */
	protected boolean isValid() {
		return true;
	}
	
	/**
	 * Saves the content of the name and password fields.
	 */
	private void saveInput() {
		username = nameField.getText();
		password = passwordField.getText();
	}
	
	/**
	 * This also sets the OK button directly, overriding the state from updateOkState until the
	 * next edit fires a modify event.
	 */
	public void setFieldsEditable(boolean isEditable) {
		nameField.setEditable(isEditable);
		passwordField.setEditable(isEditable);
		getButton(IDialogConstants.OK_ID).setEnabled(isEditable);
	}
}
