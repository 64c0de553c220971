/*
 * Builds a two-column settings form with a name field, a model combo and a copy checkbox. Each
 * edit of the name is checked against the model given through setModel, and the result is reported
 * to the owning page as a warning, an error or no message, which also sets whether the page is
 * complete. After the widgets exist, checkLicense loops until license content is obtained for the
 * configured key mode. A note label is added only when that check returns false. The caller reads
 * the widgets back through the getters.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.indication.ElementNameValidation;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Arrays;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Page that contains new model Settings.
 */
class ModelNameWizardPage2 extends Composite {

	private SurveyPromptWizardPage page;

	/**
	 * The layout is built right away, so the text listener can fire before setModel; until then
	 * validation receives a null model.
	 */
	public ModelNameWizardPage2(Composite parent, int style, SurveyPromptWizardPage page) {
		super(parent, style);
		this.page = page;
		buildLayout();
	}

	/**
	 * Build the layout for this page.
	 */
	private void buildLayout(){
		// gridData6 and gridData7 right-align the two labels (the type label indented by 3);
		// gridData51 and gridData5 stretch the text field and combo across the second column.
		GridData gridData7 = new org.eclipse.swt.layout.GridData();
		gridData7.horizontalAlignment = org.eclipse.swt.layout.GridData.END;
		gridData7.horizontalIndent = 3;
		gridData7.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		GridData gridData6 = new org.eclipse.swt.layout.GridData();
		gridData6.horizontalAlignment = org.eclipse.swt.layout.GridData.END;
		gridData6.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		GridData gridData51 = new org.eclipse.swt.layout.GridData();
		gridData51.grabExcessHorizontalSpace = true;
		gridData51.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		gridData51.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		GridData gridData5 = new org.eclipse.swt.layout.GridData();
		gridData5.grabExcessHorizontalSpace = true;
		gridData5.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		gridData5.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		// Two columns hold a label followed by its control; widgets fill cells in creation order,
		// so the order of the creation calls below fixes the rows.
		GridLayout gridLayout = new org.eclipse.swt.layout.GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.verticalSpacing = 8;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 18;
		gridLayout.makeColumnsEqualWidth = false;
		this.setLayout(gridLayout);
		this.setSize(new Point(314, 227));
		nameLabel = new Label(this, org.eclipse.swt.SWT.RIGHT);
		nameLabel.setText(DialogMessages.nameLabelText);
		nameLabel.setLayoutData(gridData6);
		nameText = new Text(this, SWT.BORDER);
		nameText.setToolTipText("");
		nameText.setLayoutData(gridData51);
		nameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				IStatus status = ElementNameValidation.elementNameValidation(JavaClass.class, nameText.getText(), model);
				// A null or OK status clears both messages and completes the page; a WARNING shows
				// a warning message; any other non-OK severity shows an error.
				if (status != null && !status.isOK()) {
					if (status.getSeverity() == IStatus.WARNING) {
						page.setErrorMessage(null);
						page.setMessage(status.getMessage(), IStatus.WARNING);
					}
					else {
						page.setMessage(null);
						page.setErrorMessage(status.getMessage());
					}
					// Only a warning still lets the page complete: a WARNING status gives true
					// here, an ERROR status gives false.
					page.setPageComplete(status.getSeverity() == IStatus.WARNING);
				}
				else {
					page.setMessage(null);
					page.setErrorMessage(null);
					page.setPageComplete(true);
				}
			}
		});

		typeLabel = new Label(this, org.eclipse.swt.SWT.RIGHT);
		typeLabel.setText(DialogMessages.typeLabelText);

		typeLabel.setLayoutData(gridData7);
		modelCombo = new Combo(this, org.eclipse.swt.SWT.BORDER);
		modelCombo.setLayoutData(gridData5);
		modelCombo.setText("");
		// Empty filler label takes the first column so the checkbox lands under the combo in the
		// second column.
		new Label(this, SWT.NONE);
		copyButton = new Button(this, SWT.CHECK);
		final String copyText = DialogMessages.copyButtonText;
		copyButton.setText(copyText);
		copyButton.setSelection(true);

		// When the check fails, another filler label keeps the note in the second column.
		if (!checkLicense()) {
			new Label(this, SWT.NONE);
			Label noteLabel = new Label(this, SWT.NONE);
			noteLabel.setText(DialogMessages.editionNoteText);
		}
	}
	
	/**
	 * Repeats until some branch yields non-null content, choosing by the key mode on every pass:
	 * modes 1 and 4 take content from the UI license manager, mode 3 checks a signature over the
	 * server license message, deserializes the license data and compares hardware hashes, and mode
	 * 2 runs a challenge and a read against a dongle. Any other mode and every failed check throw,
	 * which logs the error and asks the user whether to retry.
	 */
	private boolean checkLicense() {
		LData licenseData = null;
		LicenseContent content = null;
		while (content == null) {
			try {
				if (LicenseKeyConfig.getKeyMode() == 1 || LicenseKeyConfig.getKeyMode() == 4) {
					content = com.miremex.ui.LicenseManager.getLicense().getContent();
				} else if (LicenseKeyConfig.getKeyMode() == 3) {
					License l = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
					byte[] bSign = DatatypeConverter.parseHexBinary(l.getModelDataSignature());
					byte[] bData = DatatypeConverter.parseHexBinary(l.getMessage());
					final Signature sig = Signature.getInstance(new EncodedString(new long[]{-3324808917914538811L,
							-3115036010294539395L, 4790671793363594163L}).toString());
					PublicKey pub = LicenseKeys.getPublicKey();
					if (pub != null) {
						sig.initVerify(pub);
						sig.update(bData);
						if (!sig.verify(bSign)) { throw new Exception(); }
					}
					byte[] edata = DatatypeConverter.parseHexBinary(l.getLicenseData());
					ByteArrayInputStream bais = new ByteArrayInputStream(edata);
					ObjectInputStream ois = new ObjectInputStream(bais);
					licenseData = (LData) ois.readObject();
					HIA hi = HIA.createInstance();
					if (hi != null) { if (!Arrays.equals(hi.getHash(), licenseData.getHardwareInformationHash())) { throw new Exception(); } }
					// Wraps the deserialized data as the extra of new content, since the final
					// return reads the modification flags from that extra.
					content = new LicenseContent();
					content.setExtra(licenseData);					
				} else if (LicenseKeyConfig.getKeyMode() == 2) {
					// Locking on the Dongle class lets only one thread talk to the dongle at a
					// time.
					synchronized (Dongle.class) {
						Dongle store = Dongle.find(DongleSession.VENDOR_CODE);
						DongleSession wrapper = new DongleSession(store);
						// random 40-digit challenge that the server has to sign
						final StringBuilder tokenBuilder = new StringBuilder();
						final Random rnd = new SecureRandom();
						for (int i = 0; i < 40; i++) {
							tokenBuilder.append(rnd.nextInt(10));
						}
						final String token = tokenBuilder.toString();
						// The request carries the token and the local hardware hash; execute fills
						// in the signature read on the next lines.
						SignedRequest request = new SignedRequest(token.getBytes());
						request.setHardwareHash(com.miremex.ui.LicenseManager.hardwareHashBytes);
						wrapper.execute(request);
						byte[] signature = request.getSignature();
						Signature sig = Signature.getInstance("SHA1withRSA");
						PublicKey pub = LicenseKeys.getPublicKey();
						if (pub != null) {
							sig.initVerify(pub);
							sig.update(token.getBytes());
							if (!sig.verify(signature)) { throw new Exception(); }
						}
						// The read command is keyed by the same hardware hash, and its content
						// ends the loop when it is non-null.
						ReadLicenseCommand response = new ReadLicenseCommand(false);
						response.setId(com.miremex.ui.LicenseManager.hardwareHashBytes);
						wrapper.execute(response);
						content = response.getLicenseContent();
					}
				} else throw new Exception(ErrorMessages2.unsupportedLicenseMode);
			}
			catch (Exception e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				// A result of 1 runs activation, except in dongle mode, and loops again; 0 takes
				// the reflective call below; any other value simply repeats the loop.
				switch (LicenseGuard.askRetry()) {
					case 1 : {
							if (LicenseKeyConfig.getKeyMode() != 2) LicenseGuard.runActivationFlow();
					}break;
					case 0 : {
						try {
							// Reflectively invokes a static method with the argument 0; if that
							// throws, the error is logged and rethrown as IllegalStateException,
							// which leaves the loop and propagates out of buildLayout and the
							// constructor.
							Class.forName(new EncodedString(new long[]{-4245313438466783589L, 3817369350433706829L,
									-1333480530263546341L}).toString())
									.getMethod(new EncodedString(new long[]{6302221240974918402L, 7343216803912882386L})
									.toString(), int.class).invoke(null, 0);
						}
						catch (Throwable t) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
							throw new IllegalStateException(t);
						}
					}
				}
			}
		}
		// Requires bit 4 of the modification flags and edition 'J': flags 6 give 6 & 4 = 4, which
		// passes, while flags 3 give 0, which fails.
		return (((LData)content.getExtra()).getModification() & 4) == 4 && com.miremex.ui.LicenseManager.getEdition() == 'J';
	}

	/** New model name. */
	private Label nameLabel = null;
	/** His text. */
	private Text nameText = null;
	/** Title for model */
	private Label typeLabel = null;
	/** Model selection */
	private Combo modelCombo = null;
	/** Copy button */
	private Button copyButton;

	/**
	 * Model against which the name is validated.
	 */
	private OMModel model;
	
	/**
	 * @return the modelCombo
	 */
	public Combo getModelCombo() {
		return modelCombo;
	}

	/**
	 * @return the nameText
	 */
	public Text getNameText() {
		return nameText;
	}
	
	/**
	 * Checkbox state, which starts selected.
	 */
	public boolean isButtonSelected() {
		return copyButton.getSelection();
	}

	public OMModel getModel() {
		return model;
	}

	public void setModel(OMModel model) {
		this.model = model;
	}
}
