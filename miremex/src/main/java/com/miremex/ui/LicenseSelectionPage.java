/*
 * Wizard page with one check box per license option: two permanent-license boxes always, two
 * dongle boxes when LicenseManager reports the university edition, and a license-server section
 * for edition codes 74 and 1232. That section offers either a preselected drop-lease box that
 * disables the other boxes, or a single box for leasing from or using a server. A shared listener
 * shows the address and port fields only while a server-related box is checked. getLicenseOption
 * maps the first checked box, in a fixed order, to a LicenseOption.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for choosing how to obtain a license.
 */
final class LicenseSelectionPage extends HintWizardPage {
	public enum LicenseOption {
		REQUEST_PERMANENT, ENTER_PERMANENT, USE_DONGLE, UPDATE_DONGLE, LICENSE_SERVER, LEASE_LICENSE_SERVER, DROP_LEASED_LICENSE_SERVER
	}

	/**
	 * The dongle and server buttons stay null when their section is not built, so later uses check
	 * for null and for disposal.
	 */
	private Button requestPermanentButton;
	private Button enterPermanentButton;
	private Button useDongleButton;
	private Button updateDongleButton;
	private Button licenseServerButton;
	private Button leaseServerButton;
	private Button dropLeaseButton;

	/**
	 * Created only with the server section. setServerFieldsVisible toggles all four together and
	 * does nothing while they are absent.
	 */
	private Label serverLabel;
	private Label portLabel;
	private Text serverText;
	private Text portText;

	protected LicenseSelectionPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		setDescription(DatabaseLabels.licensePageDescription);
	}

	@Override
	public void createControl(Composite parent) {
		Composite mainComposite = UiUtils.createGridComposite(parent, 1, false);
		UiUtils.createLabel(mainComposite, DatabaseLabels.permanentLicenseGroupLabel);
		requestPermanentButton = UiUtils.createCheckBox(mainComposite, DatabaseLabels.requestPermanentLicense, 1);
		GridData gridData = new GridData();
		gridData.horizontalIndent = 10;
		requestPermanentButton.setLayoutData(gridData);
		enterPermanentButton = UiUtils.createCheckBox(mainComposite, DatabaseLabels.enterPermanentLicense, 1);
		gridData = new GridData();
		gridData.horizontalIndent = 10;
		enterPermanentButton.setLayoutData(gridData);

		requestPermanentButton.addSelectionListener(selectionListener);
		enterPermanentButton.addSelectionListener(selectionListener);
		// Edition queries are wrapped so that any Throwable is logged and the page is still built
		// with the boxes created so far.
		try {
			if ( LicenseManager.isUniversityEdition() ) {
				useDongleButton = UiUtils.createCheckBox(mainComposite, DatabaseLabels.useDongle, 1);
				GridData dgData = new GridData();
				dgData.horizontalIndent = 10;
				useDongleButton.setLayoutData(dgData);
				updateDongleButton = UiUtils.createCheckBox(mainComposite, DatabaseLabels.updateDongle, 1);
				gridData = new GridData();
				gridData.horizontalIndent = 10;
				updateDongleButton.setLayoutData(gridData);
				useDongleButton.addSelectionListener(selectionListener);
				updateDongleButton.addSelectionListener(selectionListener);
			}
		}
		catch (Throwable t) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
		}
		try {
			//for lease
			final boolean isLeaseableEnv = LicenseManager.getEdition() == 74;
			final boolean isUniversity = LicenseManager.getEdition() == 1232;
			if(isLeaseableEnv || isUniversity) {
				new Label(mainComposite, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
				UiUtils.createLabel(mainComposite, DatabaseLabels.licenseServerGroupLabel);

				gridData = new GridData();
				gridData.horizontalIndent = 10;
				
				// With key mode 4 and a license present, only the drop-lease box is offered. It is
				// preselected, the server fields are shown, and every other option box is
				// disabled.
				if(LicenseKeyConfig.getKeyMode() == 4 && LicenseManager.getLicense() != null) {
					dropLeaseButton = UiUtils.createCheckBox(mainComposite, DatabaseLabels.dropLeasedLicense, 1);
					dropLeaseButton.setLayoutData(gridData);
					dropLeaseButton.setSelection(true);
					createServerControls(mainComposite);
					setServerFieldsVisible(true);
					dropLeaseButton.addSelectionListener(selectionListener);
					// drop lease should also be exclusive
					requestPermanentButton.setEnabled(false);
					enterPermanentButton.setEnabled(false);
					if (this.useDongleButton != null && !this.useDongleButton.isDisposed())
					{
						this.useDongleButton.setEnabled(false);
					}
					if (this.updateDongleButton != null && !this.updateDongleButton.isDisposed())
					{
						this.updateDongleButton.setEnabled(false);
					}
					
				}
				else {
					// Otherwise a single box is created: the lease box for edition 74 and the
					// server box for edition 1232. Its current selection decides whether the
					// server fields start visible.
					Button checkBox = UiUtils.createCheckBox(mainComposite, isLeaseableEnv ? DatabaseLabels.leaseLicenseFromServer : DatabaseLabels.useLicenseServer, 1);
					checkBox.setLayoutData(gridData);
					createServerControls(mainComposite);
					setServerFieldsVisible(checkBox.getSelection());
					checkBox.addSelectionListener(selectionListener);
					if(isLeaseableEnv) {
						leaseServerButton = checkBox;
					}
					else {
						licenseServerButton = checkBox;
					}
				}
			}
		}
		catch (Throwable t) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
		}
		// The page starts incomplete only when a server-related box is already checked and the
		// server text fails isValidServerName. For example, a stored name "my host" in the
		// drop-lease case fails.
		if ((isLive(dropLeaseButton) && dropLeaseButton.getSelection()) || (isLive(leaseServerButton) && leaseServerButton.getSelection()) || (isLive(licenseServerButton) && licenseServerButton.getSelection())) {
			setPageComplete(isValidServerName(serverText.getText()));
		} else {
			setPageComplete(true);
		}
		setControl(mainComposite);
		isComplete();
	}

	/**
	 * Shared by every option box and acting only when a box becomes checked. A server-related box
	 * shows the server fields and any other box hides them. If an error message is showing,
	 * isComplete runs and the message is cleared. Unchecking a box changes nothing.
	 */
	private SelectionListener selectionListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			Button selected = (Button) e.widget;
			if (selected.getSelection()) {
				if(selected.equals(dropLeaseButton) || selected.equals(leaseServerButton) || selected.equals(licenseServerButton)) {
					setServerFieldsVisible(true);
				} else {
					setServerFieldsVisible(false);
				}
				if (getErrorMessage() != null) {
					isComplete();
					setErrorMessage(null);
				}
			}
		}
	};

	/**
	 * Builds a four-column row of address label and text followed by port label and text, indented
	 * like the check boxes. The texts start from the LicenseServer and LicenseServerPort
	 * preferences and are validated by Validators predicates.
	 */
	private void createServerControls(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(4, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 10;
		composite.setLayoutData(gd);

		serverLabel = new Label(composite, SWT.NONE);
		serverLabel.setText(DatabaseLabels.licenseServerAddressLabel);

		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		serverText = createText(composite, SWT.BORDER | SWT.SINGLE, store.getString("LicenseServer"),
				Validators.predicateValidator(DatabaseLabels.invalidLicenseServerName, LicenseSelectionPage::isValidServerName));
		gd = new GridData(150, SWT.DEFAULT);
		gd.horizontalIndent = 5;
		serverText.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalIndent = 10;
		portLabel = new Label(composite, SWT.NONE);
		portLabel.setText(DatabaseLabels.licenseServerPortLabel);
		portLabel.setLayoutData(gd);

		portText = createText(composite, SWT.BORDER | SWT.SINGLE, String.valueOf(store.getInt("LicenseServerPort")),
				Validators.predicateValidator(DatabaseLabels.invalidLicenseServerPort, HintWizardPage::isValidPort));
		gd = new GridData();
		gd.horizontalIndent = 5;
		gd.widthHint = 40;
		portText.setLayoutData(gd);
	}

	/**
	 * Trims the input, then accepts it only if no whitespace remains: " host " passes and "my
	 * host" fails.
	 */
	private static boolean isValidServerName(String hostname) {
		return hostname.trim().matches("[^\\s]*");
	}

	private void setServerFieldsVisible(boolean visible) {
		if(serverLabel != null && !serverLabel.isDisposed()) {
			serverLabel.setVisible(visible);
			serverText.setVisible(visible);
			portLabel.setVisible(visible);
			portText.setVisible(visible);
		}
	}

	public String getServerName() {
		return serverText.getText().trim();
	}

	/**
	 * Integer.parseInt throws NumberFormatException when the port text is empty or not an integer.
	 */
	public int getServerPort() {
		return Integer.parseInt(portText.getText());
	}
	
	/**
	 * Check boxes allow several to be checked at once, so the first checked box in this order
	 * wins. If none is checked, a RuntimeException is thrown.
	 */
	public LicenseOption getLicenseOption() {
		if (requestPermanentButton.getSelection()) {
			return LicenseOption.REQUEST_PERMANENT;
		} else if (enterPermanentButton.getSelection()) {
			return LicenseOption.ENTER_PERMANENT;
		} else if (useDongleButton != null && !this.useDongleButton.isDisposed() && useDongleButton.getSelection()) {
			return LicenseOption.USE_DONGLE;
		} else if (updateDongleButton != null && !this.updateDongleButton.isDisposed() && updateDongleButton.getSelection()) {
			return LicenseOption.UPDATE_DONGLE;
		} else if (licenseServerButton != null && !this.licenseServerButton.isDisposed() && licenseServerButton.getSelection()) {
			return LicenseOption.LICENSE_SERVER;
		} else if(leaseServerButton != null && !this.leaseServerButton.isDisposed() && leaseServerButton.getSelection()) {
			return LicenseOption.LEASE_LICENSE_SERVER;
		} else if(dropLeaseButton != null && !this.dropLeaseButton.isDisposed() && dropLeaseButton.getSelection()) {
			return LicenseOption.DROP_LEASED_LICENSE_SERVER;
		} else {
			throw new RuntimeException("Invalid selection");
		}
	}

	private static boolean isLive(Control w) {
		return w != null && !w.isDisposed();
	}

	/**
	 * Next stays enabled whatever the completion state.
	 */
	@Override
	public boolean canFlipToNextPage() {
		return true;
	}
}
