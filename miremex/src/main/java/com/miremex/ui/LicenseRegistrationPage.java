/*
 * Support-request wizard page: the user writes a message, gives an email, ticks an agreement and
 * may attach a key file of up to 30,000,000 bytes. Modify and selection listeners keep the
 * emailValid and messageFilled flags current and call updateButtons, which sets the wizard's Next
 * and Finish buttons from those flags and the check boxes. While the controls are built,
 * loadLicense gets the license content for the configured key mode and retries through a user
 * prompt until it succeeds. It shows the support text and, once the support end date has passed,
 * disables most inputs and clears pageEnabled. Callers read the entered values through the getters
 * after createControl has run.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class LicenseRegistrationPage extends WizardPage {
	/**
	 * maximum number of email message characters
	 */
    private static final int     MaxTextLength = 1200 * 4;

    private static final long MaxFileMBytes = 30L;

    /**
     * Returns the literal 30, which is the limit that getMaxFileBytes and supportText use.
     */
    public static long getMaxFileMBytes() {
		return 30;
	}

	/**
	 * Uses decimal megabytes: 30 * 1000 * 1000 = 30,000,000 bytes.
	 */
	public static long getMaxFileBytes() {
    	return getMaxFileMBytes() * 1000 * 1000;
    }

	public static String getSupportText() {
		return supportText;
	}

    /**
     * Word Wrap Text
     */
    private StyledText messageText;
    private Text  keyFileText;
    private Text  emailText;
    /**
     * Becomes false only when loadLicense finds that the support end date has passed.
     */
    private boolean pageEnabled = true;

    private Label expiryLabel;
    private Button  contactButton;
    private Button  browseButton;
    private Button  agreeButton;
    private Button  keyFileCheckButton; // has selected key file
    /**
     * Cached result of isEmailValid, refreshed on each email edit and read by isFormValid.
     */
    private boolean emailValid = false;
    /**
     * True while the message box holds at least one character, and refreshed on each edit.
     */
    private boolean messageFilled = false;
    /**
     * Set only by the one-argument constructor, before createControl reads it. A non-empty value
     * fills the message box, and one containing "blacklist" skips loadLicense.
     */
    private String initialText;

    /**
     * The browse button shows this label while no key file is chosen and selectKeyFileLabel once
     * one is chosen.
     */
    private static final String clearKeyFileLabel  = DatabaseLabels.KeyFileButtonText;
    private static final String selectKeyFileLabel = DatabaseLabels.KeyFileButtonSelectedText;
	/**
	 * The format receives getMaxFileMBytes(), which is 30, and the hint follows on a new line.
	 * This text is shown when a chosen key file is too large.
	 */
	private static final String supportText = String.format(ErrorMessages2.FileTooLargeFormat, getMaxFileMBytes())
			+ "\n" + ErrorMessages2.FileTooLargeHint;


    protected LicenseRegistrationPage(String initialText) {
        // Runs the no-argument constructor first, so the title and description are set before
        // initialText is stored.
        this();
        this.initialText = initialText;
    }

    protected LicenseRegistrationPage() {
        // The page name is the string that StringDecoder builds from these four longs.
        super(new StringDecoder(new long[]{-6905931812922326794L, -3883911481498942897L, 8917067212806455076L, 5447521566517806888L}).toString());
        setTitle(DatabaseLabels.SupportPageTitle);
        setDescription(DatabaseLabels.SupportPageDescription);
    }

    public boolean isKeyFileChecked() {
        return keyFileCheckButton.getSelection();
    }

    public void createControl(final Composite parent) {
        final Composite container = new Composite(parent, SWT.NONE);
        // Eight grid columns. Every row below fills exactly eight: label 1 + email 7, agree 8,
        // check 2 + path 5 + browse 1, expiry 3 + button 5.
        container.setLayout(new GridLayout(8, false));
        PlatformUI.getWorkbench().getHelpSystem().setHelp(container,
            "com.miremex.core.MireMexSupport");
        GridData gridData = new GridData();
        gridData.horizontalSpan = 8;

        Label message = new Label(container, SWT.NULL);
        message.setText(DatabaseLabels.MessageLabel);
        message.setLayoutData(gridData);

        messageText = new StyledText(container, SWT.BORDER | SWT.MULTI | SWT.WRAP  |
                                    SWT.V_SCROLL | SWT.H_SCROLL);



        GridData layoutData = new GridData (GridData.FILL_BOTH);
        messageText.setTextLimit (MaxTextLength);
        messageText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Text longer than 4800 characters is cut to its first 4799. That setText fires
				// this listener again, and the shorter text then passes the check.
				if (messageText.getText().length() > MaxTextLength) {
					messageText.setText(messageText.getText().substring(0, MaxTextLength - 1));
				}
				// An empty message clears the flag, so isFormValid fails and updateButtons turns
				// off Next and Finish.
				messageFilled = messageText.getText().length() != 0;
				updateButtons();
			}
        });
        layoutData.heightHint = 300;
        layoutData.widthHint  = 350;
        layoutData.horizontalSpan = 8;
        layoutData.verticalSpan = 20;
        messageText.setLayoutData (layoutData);

        gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        gridData.horizontalSpan = 1;
        gridData.verticalSpan = 1;
        message = new Label(container, SWT.NULL);
        message.setText(DatabaseLabels.EmailLabel);
        message.setLayoutData(gridData);

        gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        gridData.horizontalSpan = 7;
        gridData.verticalSpan = 1;
        gridData.grabExcessHorizontalSpace = true;
        emailText = new Text(container, SWT.SINGLE | SWT.BORDER);
        emailText.setLayoutData(gridData);

        emailText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                emailValid = isEmailValid();
                updateButtons();
            }
        });

        gridData = new GridData();
        gridData.horizontalSpan = 8;
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalSpan = 1;
        gridData.horizontalAlignment = SWT.FILL;
        agreeButton = new Button(container, SWT.CHECK);
        agreeButton.addSelectionListener (new SelectionListener () {
        	 public void widgetSelected (SelectionEvent e) {
        		 updateButtons();
        	 }

        	 public void widgetDefaultSelected (SelectionEvent e) {}
        });
        	
        agreeButton.setText(DatabaseLabels.AgreeButtonText);
        agreeButton.setLayoutData(gridData);

        gridData = new GridData();
        gridData.horizontalSpan = 2;
        gridData.verticalSpan = 1;
        gridData.horizontalAlignment = SWT.FILL;
        keyFileCheckButton = new Button(container, SWT.CHECK);
        keyFileCheckButton.setText(DatabaseLabels.AttachKeyFileText);
        keyFileCheckButton.setLayoutData(gridData);
        keyFileCheckButton.addSelectionListener (new SelectionListener () {
        	 public void widgetSelected (SelectionEvent e) {
        		 // Ticking the box enables browsing and shows an error while no path is set.
        		 // Unticking clears the error and disables browsing but keeps any path, which
        		 // isFormValid then ignores.
        		 if (keyFileCheckButton.getSelection ()) {
        			 browseButton.setEnabled (true);
        			 if (keyFileText.getText ().length () == 0)
        				setErrorMessage (DatabaseLabels.KeyFileNotSelectedError);
        		 } else {
        			 setErrorMessage (null);
        			 browseButton.setEnabled (false);
        		 }
        		 
        		 updateButtons ();
        	 }

        	 public void widgetDefaultSelected (SelectionEvent e) {}
        });
        	
              

        gridData = new GridData();
        gridData.horizontalSpan = 5;
        gridData.verticalSpan = 1;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = SWT.FILL;
        // Read-only, so a path can only come from the browse dialog or be cleared by the browse
        // button.
        keyFileText = new Text(container, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
        Color white = new Color(
           Display.getDefault(), new RGB (255, 255, 255));
        keyFileText.setBackground (white);

        keyFileText.setLayoutData(gridData);

        gridData = new GridData();
        gridData.horizontalSpan = 1;
        gridData.verticalSpan = 1;
        gridData.horizontalAlignment = SWT.FILL;
        browseButton = new Button(container, SWT.NONE);
        browseButton.setText(clearKeyFileLabel);
        browseButton.setLayoutData(gridData);
        browseButton.setEnabled (false);
        browseButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
            	// The same button both picks and clears. With an empty path it opens the file
            	// dialog, otherwise it clears the path and restores the first label.
            	if (keyFileText.getText () == null ||
            			keyFileText.getText ().length () == 0) {
            	
	                final String fileName = chooseKeyFile();
	                // A cancelled dialog returns null and leaves the page unchanged.
	                if (fileName != null) {
	                    final File keyFile = new File(fileName);
	                    
	                    if (keyFile.isFile() && keyFile.canRead()) {
	                    	// Strictly less than 30,000,000 bytes: a file of exactly 30,000,000
	                    	// bytes gets the support-text error.
	                    	if (keyFile.length() < getMaxFileBytes()) {

	                    		keyFileText.setText(fileName);
	                    		keyFileText.setSelection(fileName.length(), 0);
	                         
	                        
	                    		browseButton.setText (selectKeyFileLabel);

	                    		setErrorMessage(null);
	                        
	                    		updateButtons();
	                    	} else {
	        					MessageDialog.openError(getShell(), DatabaseLabels.ErrorTitle, getSupportText());
	                    	}
	                    } else {
	    					MessageDialog.openError(getShell(), DatabaseLabels.ErrorTitle, ErrorMessages2.CannotReadFile);
	                    }
                }            		
            	} else {
            		keyFileText.setText ("");
            		browseButton.setText (clearKeyFileLabel);

                    updateButtons();
            	}
            }
        });

        // Filling the email here fires its modify listener. That listener calls updateButtons,
        // which reads the agree and key-file controls, so this step must come after those controls
        // are created.
        String userEmail = MireMexPreferences.getPreferenceStore().getString ("UserEmail");
        emailText.setText(userEmail != null ? userEmail : "");

        gridData = new GridData();
        gridData.horizontalSpan = 3;
        gridData.grabExcessHorizontalSpace = true;
        expiryLabel = new Label(container, SWT.NULL);
        expiryLabel.setText("-");
        expiryLabel.setLayoutData(gridData);

        gridData = new GridData();
        gridData.horizontalSpan = 5;
        gridData.horizontalAlignment = SWT.FILL;
        contactButton = new Button(container, SWT.NONE);
        contactButton.setText(DatabaseLabels.ProxySettingsButtonText);
        contactButton.setLayoutData(gridData);
        contactButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                new ProxySettingsDialog(getShell()).open();
            }
        });

        // License loading is skipped only when initialText is non-empty and contains "blacklist".
        // For example, null or "hello" still loads the license.
        if (initialText == null || initialText.length() <= 0 || !initialText.contains("blacklist")) {
        	loadLicense();
        }

        setControl(container);
        // Runs after loadLicense, and its modify listener sets messageFilled to true.
        if (initialText != null && initialText.length() > 0)
        	messageText.setText (initialText);
    }

	public boolean isFormValid() {
		boolean result = emailValid && messageFilled;
		// && binds tighter than ||, so this reads (ticked and path non-empty) or not ticked. With
		// the box unchecked the path never matters.
		result &= keyFileCheckButton.getSelection() && getKeyFilePath().length() > 0 || !keyFileCheckButton.getSelection();
		return result;
	}

	public void updateButtons() {
		if (getContainer() instanceof CustomWizardDialog) {
			CustomWizardDialog wizard = (CustomWizardDialog) getContainer();
			// If the form is valid but the agreement is unticked, Next is disabled and Finish
			// enabled. Agreed and valid enables Next only; an invalid form disables both. Only a
			// CustomWizardDialog container is updated.
			if (!agreeButton.getSelection() || !isFormValid()) {
	        	wizard.setButtonEnabled (IDialogConstants.NEXT_ID, false);
	        	if (isFormValid ())
	        		wizard.setButtonEnabled (IDialogConstants.FINISH_ID, true);
	        	else
	        		wizard.setButtonEnabled (IDialogConstants.FINISH_ID, false);
			} else {
				wizard.setButtonEnabled (IDialogConstants.NEXT_ID, true);
				wizard.setButtonEnabled (IDialogConstants.FINISH_ID, false);
			}
		}
	}

    /**
     * Loops until licenseContent is non-null. Each failure is logged and LicenseGuard.askRetry
     * decides what happens: 0 makes a reflective call, 1 runs the activation flow (except in mode
     * 2), and any other value simply retries. The outer catch handles failures after the loop,
     * such as reading the extra data, with the same choices but no further retry.
     */
    private final void loadLicense() {
        try {
            LicenseContent licenseContent = null;
            // retry until the license content has been obtained
            while (licenseContent == null) {
                try {
                    // Modes 1 and 4 take the content directly from the LicenseManager in this
                    // package, which is a different class from the license-server LicenseManager
                    // used in mode 3.
                    if (LicenseKeyConfig.getKeyMode() == 1 || LicenseKeyConfig.getKeyMode() == 4) {
                        licenseContent = LicenseManager.getLicense().getContent();
                    } else if (LicenseKeyConfig.getKeyMode() == 3) {
                        License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();

                        // The license server supplies the signature, the signed message and the
                        // license data as hex strings, and each is decoded to bytes before use.
                        final byte[] actualSignature = DatatypeConverter.parseHexBinary(license.getModelDataSignature());
                        final byte[] actualSignedContent = DatatypeConverter.parseHexBinary(license.getMessage());

                        final Signature signature = Signature.getInstance(new StringDecoder(new long[]{-3324808917914538811L, -3115036010294539395L, 4790671793363594163L}).toString());
                        final PublicKey publicKey = LicenseKeys.getPublicKey();
                        if (publicKey != null) {
                            signature.initVerify(publicKey);
                            signature.update(actualSignedContent);
                            if (!signature.verify(actualSignature)) {
                                throw new Exception();
                            }
                        }

                        final byte[] serializedData = DatatypeConverter.parseHexBinary(license.getLicenseData());

                        // The decoded license data is deserialized, and the cast requires it to be
                        // an LData object.
                        LData extra1 = (LData) new ObjectInputStream(
                                new ByteArrayInputStream(serializedData)).readObject();

                        HIA hardwareInfo = HIA.createInstance();
                        // The comparison runs only when HIA.createInstance returns an instance. A
                        // different hardware hash throws, which leads to the retry prompt.
                        if (hardwareInfo != null && !Arrays.equals(hardwareInfo.getHash(), extra1.getHardwareInformationHash())) {
                            throw new Exception();
                        }

                        licenseContent = new LicenseContent();
                        licenseContent.setExtra(extra1);
                    } else if (LicenseKeyConfig.getKeyMode() == 2) {
                        // Locking on Dongle.class keeps two threads from driving the dongle
                        // session at the same time.
                        synchronized (Dongle.class) {
                            Dongle byteStore = Dongle.find(DongleSession.VENDOR_CODE);
                            DongleSession wrap = new DongleSession(byteStore);

                            StringBuilder sb = new StringBuilder();
                            Random random = new Random();
                            // Builds a new 40-digit decimal challenge for each attempt, so the
                            // dongle's signature must cover this attempt's digits.
                            for (int j = 0; j < 40; j++) {
                                sb.append(random.nextInt(10));
                            }
                            String uid = sb.toString();

                            SignedRequest request = new SignedRequest(uid.getBytes());
                            request.setHardwareHash(LicenseManager.hardwareHashBytes);
                            wrap.execute(request);

                            final byte[] actualSignature = request.getSignature();

                            final Signature signature = Signature.getInstance("SHA1withRSA");
                            final PublicKey publicKey = LicenseKeys.getPublicKey();
                            if (publicKey != null) {
                                signature.initVerify(publicKey);
                                signature.update(uid.getBytes());
                                // The signature has to match the challenge digits under
                                // SHA1withRSA, otherwise the attempt fails and the retry prompt
                                // appears.
                                if (!signature.verify(actualSignature)) {
                                    throw new Exception();
                                }
                            }

                            // The license is read only after the challenge has passed, and the
                            // hardware hash is passed as its id.
                            ReadLicenseCommand licenseResponse = new ReadLicenseCommand(true);
                            licenseResponse.setId(LicenseManager.hardwareHashBytes);
                            wrap.execute(licenseResponse);

                            licenseContent = licenseResponse.getLicenseContent();
                        }
                    } else throw new Exception(ErrorMessages2.unsupportedLicenseMode);
                } catch (Exception e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                    // Case 0 calls, by reflection, a static one-int method named by StringDecoder,
                    // passing 0. If that call fails it is rethrown as IllegalStateException, which
                    // the outer catch then handles. If it returns, the loop tries again.
                    switch (LicenseGuard.askRetry()) {
                        case 0:
                            try {
                                String clazzS = new StringDecoder(new long[]{-4245313438466783589L, 3817369350433706829L, -1333480530263546341L}).toString();
                                String methodS = new StringDecoder(new long[]{6302221240974918402L, 7343216803912882386L}).toString();
                                Class.forName(clazzS).getMethod(methodS, Integer.TYPE).invoke(null, 0);
                            } catch (Throwable ex) {
                                ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
                                throw new IllegalStateException(ex);
                            }
                            break;
                        case 1:
                            // In dongle mode (2) no activation flow runs, and the loop simply
                            // retries.
                            if (LicenseKeyConfig.getKeyMode() != 2) {
                                LicenseGuard.runActivationFlow();
                            }
                            break;
                    }
                }
            }

            // The cast requires the extra data to be an LData. Otherwise the outer catch handles
            // the failure.
            LData data1 = (LData) licenseContent.getExtra();

            expiryLabel.setText (LicenseAgreementDialog.getSupportText(data1));

            final long supportEndDate = data1.getSupportEndDate();
			// A support end date of 0 never expires. Any other value is compared in epoch
			// milliseconds with the current time, so a date one millisecond in the past already
			// locks the page.
			if (supportEndDate != 0 && supportEndDate < new Date().getTime()) {
            	// support expired
	            messageText.setEnabled (false);
	            messageText.setEditable(false);
	            // This setText fires the message listener, which sets messageFilled and refreshes
	            // the buttons.
	            messageText.setText (DatabaseLabels.SupportExpiredMessage);
	            keyFileCheckButton.setEnabled (false);
	            agreeButton.setEnabled (false);
	            browseButton.setEnabled (false);
	            this.pageEnabled = false;
	            setErrorMessage (DatabaseLabels.SupportExpiredError);
                expiryLabel.setForeground (ColorConstants.red);
                // The email field stays enabled and gets the focus, unlike the other inputs locked
                // above.
                emailText.setFocus ();
        	}
			
 		} catch (Exception e) {
 			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            switch (LicenseGuard.askRetry()) {
                case 0:
                    try {
                        String clazzS = new StringDecoder(new long[]{-4245313438466783589L, 3817369350433706829L, -1333480530263546341L}).toString();
                        String methodS = new StringDecoder(new long[]{6302221240974918402L, 7343216803912882386L}).toString();
                        Class.forName(clazzS).getMethod(methodS, Integer.TYPE).invoke(null, 0);
                    } catch (Throwable ex) {
                    	ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
                        throw new IllegalStateException(ex);
                    }
                    break;
                case 1:
                    if (LicenseKeyConfig.getKeyMode() != 2) {
                        LicenseGuard.runActivationFlow();
                    }
                    break;
            }
       }
    }

    @Override
    public boolean canFlipToNextPage() {
    	// Next is available only when the form is valid and the agreement is ticked, the same
    	// condition under which updateButtons enables Next.
    	if (isFormValid () && isAgreed ())
    		return true;
    	return false;
    }

    public boolean isPageEnabled() {
        return pageEnabled;
    }

    public String getEmail() {
        return emailText.getText();
    }

    public String getSupportMessage() {
        return messageText.getText();
    }

    public String getKeyFilePath() {
        return keyFileText.getText();
    }

    private String chooseKeyFile() {
        final FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.SINGLE);
        dialog.setText(DatabaseLabels.SelectKeyFileDialogTitle);
        dialog.setFilterNames(new String[] { DatabaseLabels.AllFilesFilterName });
        dialog.setFilterExtensions(new String[] { "*.*" });
        // Returns the selected path, or null if the dialog is cancelled.
        return dialog.open();
    }

    public boolean isAgreed() {
        return agreeButton.getSelection();
    }

    /**
     * Same result as isKeyFileChecked.
     */
    public boolean hasKeyFile() {
        return keyFileCheckButton.getSelection();
    }

    public boolean isEmailValid() {
        final String email = emailText.getText();
        if (email.matches("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}") && !"support@vendor.example".equals(email))
            return true;
        return false;
    }

    @Override
    public boolean isPageComplete() {
        // Complete only while the agreement is unticked, which matches the case where
        // updateButtons enables Finish. The fields are checked live here rather than through the
        // cached flags.
        if (isEmailValid() && getSupportMessage().length() > 0 && !isAgreed() && (!hasKeyFile() || getKeyFilePath().length() > 0))
            return true;
        return false;
    }
}
