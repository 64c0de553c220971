package com.miremex.ui;

import java.util.Properties;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Page describing a new repository location: its URL and the user name and password used for it.
 * The URL and user name of the last location are kept in the dialog settings. The page is complete
 * when the URL is not blank.
 */
public class CreateLocationPage extends WizardPage {

	private static final String URL_KEY = "CreateLocationPage.URL"; //$NON-NLS-1$

	private static final String USER_KEY = "CreateLocationPage.USER"; //$NON-NLS-1$

	private IDialogSettings dialogSettings;

	private Text urlText;

	private Text userText;

	private Text passwordText;

	private final Properties properties = new Properties();

	public CreateLocationPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		urlText = createField(composite, WizardMessages.urlLabel, SWT.NONE);
		userText = createField(composite, WizardMessages.usernameLabel, SWT.NONE);
		passwordText = createField(composite, WizardMessages.passwordLabel, SWT.PASSWORD);
		if (dialogSettings != null) {
			String url = dialogSettings.get(URL_KEY);
			String user = dialogSettings.get(USER_KEY);
			urlText.setText(url != null ? url : ""); //$NON-NLS-1$
			userText.setText(user != null ? user : ""); //$NON-NLS-1$
		}
		urlText.addModifyListener(e -> setPageComplete(!urlText.getText().trim().isEmpty()));
		setPageComplete(!urlText.getText().trim().isEmpty());
		setControl(composite);
	}

	private static Text createField(Composite parent, String label, int style) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.SINGLE | SWT.BORDER | style);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return text;
	}

	public void setDialogSettings(IDialogSettings dialogSettings) {
		this.dialogSettings = dialogSettings;
	}

	/**
	 * Copies the fields into the properties returned by {@link #getProperties()} (keys url, user,
	 * password) and remembers the URL and user name in the dialog settings.
	 */
	public void applySettings() {
		if (urlText == null)
			return;
		properties.setProperty("url", urlText.getText().trim()); //$NON-NLS-1$
		properties.setProperty("user", userText.getText()); //$NON-NLS-1$
		properties.setProperty("password", passwordText.getText()); //$NON-NLS-1$
		if (dialogSettings != null) {
			dialogSettings.put(URL_KEY, urlText.getText().trim());
			dialogSettings.put(USER_KEY, userText.getText());
		}
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * Inside a NewLocationWizard, Next is checked through nextPageFor without importing the
	 * location; the import runs only when Next is pressed.
	 */
	@Override
	public boolean canFlipToNextPage() {
		if (getWizard() instanceof NewLocationWizard)
			return isPageComplete()
					&& ((NewLocationWizard) getWizard()).nextPageFor(this, false) != null;
		return super.canFlipToNextPage();
	}
}
