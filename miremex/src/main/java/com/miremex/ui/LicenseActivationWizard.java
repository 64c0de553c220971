/*
 * Wizard with one license page whose finish step loops until license content is obtained in the
 * key mode reported by LicenseKeyConfig, then checks the model with LicenseGuard before storing
 * the entered key and owner. Failures are logged, and LicenseGuard.askRetry decides between
 * rerunning the activation flow and invoking a method loaded by reflection.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseManager;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.jface.wizard.Wizard;

public class LicenseActivationWizard extends Wizard {
	private LicenseWizardPage licensePage;
	
	private OMModel model;
	private String modelName;

	public LicenseActivationWizard(OMModel model) {
		this.model = model;
	}

	@SuppressWarnings({"resource", "ConstantConditions"})
	@Override
	public boolean performFinish() {
		//check validity of the entered license
		try {
			LicenseContent licenseContent = null;
			// The loop repeats until a branch sets the content; a key mode other than 1 to 4
			// leaves it null, and an exception goes to the inner handler before the next pass.
			while (licenseContent == null) {
				try {
					switch (LicenseKeyConfig.getKeyMode()) {
						case 1:
						case 4: {
							// Modes 1 and 4 take the content straight from the UI-package
							// LicenseManager's current license, not from the license-server
							// LicenseManager imported above.
							licenseContent = com.miremex.ui.LicenseManager.getLicense().getContent();
							break;
						}
						case 3: {
							// Mode 3 checks the stored license message against its hex-encoded
							// signature, then deserializes the license data into LData and
							// compares its hardware hash with the local one.
							LicenseManager lm = LicenseManager.getInstance();
							License userLicense = lm.getLicense();

							byte[] signature = DatatypeConverter.parseHexBinary(userLicense.getModelDataSignature());
							byte[] data = DatatypeConverter.parseHexBinary(userLicense.getMessage());

							// The signature algorithm name is produced at run time by
							// StringDecoder.
							Signature s = Signature.getInstance(new StringDecoder(new long[]{
									-3324808917914538811L, 
									-3115036010294539395L, 
									4790671793363594163L }).toString());
							PublicKey publicKey = LicenseKeys.getPublicKey();
							if (publicKey != null) {
								s.initVerify(publicKey);
								s.update(data);
								if (!s.verify(signature)) {
									throw new Exception();
								}
							}

							byte[] licenseBytes = DatatypeConverter.parseHexBinary(userLicense.getLicenseData());
							LData ld = (LData) new ObjectInputStream(new ByteArrayInputStream(licenseBytes)).readObject();

							HIA hi = HIA.createInstance();
							// The comparison is made only when HIA.createInstance returns an
							// instance; a mismatch throws into the inner handler.
							if (hi != null && !Arrays.equals(hi.getHash(), ld.getHardwareInformationHash())) {
								throw new Exception();
							}

							// The resulting content carries the deserialized LData as its extra
							// payload.
							licenseContent = new LicenseContent();
							licenseContent.setExtra(ld);
							break;
						}
						case 2: {

							// Mode 2 talks to the dongle inside a lock on Dongle.class, which
							// serializes this block with any other code that locks the same class.
							synchronized (Dongle.class) {
								Dongle store = Dongle.find(DongleSession.VENDOR_CODE);
								DongleSession bytesWrapper = new DongleSession(store);
								final StringBuilder sb = new StringBuilder();
								Random r = new Random();

								// Builds a random 40-digit decimal challenge that the dongle
								// signs; the returned signature is checked with SHA1withRSA
								// against the same request bytes.
								for (int i = 0; i < 40; i++) {
									sb.append(r.nextInt(10));
								}

								String request = sb.toString();
								SignedRequest signedRequest = new SignedRequest(request.getBytes());
								signedRequest.setHardwareHash(com.miremex.ui.LicenseManager.hardwareHashBytes);
								bytesWrapper.execute(signedRequest);
								byte[] response = signedRequest.getSignature();

								Signature s = Signature.getInstance("SHA1withRSA");
								PublicKey publicKey = LicenseKeys.getPublicKey();

								if (publicKey != null) {
									s.initVerify(publicKey);
									s.update(request.getBytes());
									if (!s.verify(response)) {
										throw new Exception();
									}
								}

								// A second command on the same session reads the license content,
								// keyed by the hardware hash bytes.
								ReadLicenseCommand licenseResponse = new ReadLicenseCommand(false);
								licenseResponse.setId(com.miremex.ui.LicenseManager.hardwareHashBytes);
								bytesWrapper.execute(licenseResponse);
								licenseContent = licenseResponse.getLicenseContent();
							}
							break;
						}
					} // switch (LicenseKeyConfig.getKeyMode())
				} // try
				catch (Exception ex) {
					// license is invalid or could not be read
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
					// Answer 1 reruns activation except in dongle mode, and the loop tries again;
					// answer 0 calls a static one-int method, with its class and name built by
					// StringDecoder, passing 0; any other answer just loops.
					switch (LicenseGuard.askRetry()) {				
						case 1:
							if(LicenseKeyConfig.getKeyMode() != 2) {
								LicenseGuard.runActivationFlow();
							}
							break;
						case 0:
							try {
								String className = new StringDecoder(new long[] { -4245313438466783589L, 3817369350433706829L, -1333480530263546341L }).toString();
								Class<?> loadedClass = Class.forName(className);
								String metodName = new StringDecoder(new long[] { 6302221240974918402L, 7343216803912882386L }).toString();
								Method method = loadedClass.getMethod(metodName, int.class);
								method.invoke(null, 0);
							} catch (Throwable t) {
								ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
								// A failed reflective call becomes an IllegalStateException, which
								// the outer handler below also catches.
								throw new IllegalStateException(t);
							}
							break;
					} // switch (LicenseGuard.askRetry())
				} // catch (Exception ex)
			} // while (licenseContent == null)

			// check licensing
			if (!LicenseGuard.checkModel(model, OMActiveObjectClass.class, 1)) {
				// Returning false keeps the wizard open and leaves the key and owner unset.
				return false;
			}
		} catch (Exception ex) {
			// Handles failures from checkModel and the inner handler's IllegalStateException with
			// the same choices but no loop; unless its own reflective call throws, execution
			// continues to store the key and owner and return true.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
			switch (LicenseGuard.askRetry()) {
				case 1:
					if(LicenseKeyConfig.getKeyMode() != 2) {
						LicenseGuard.runActivationFlow();
					}
					break;
				case 0:
					try {
						String className = new StringDecoder(new long[] { -4245313438466783589L, 3817369350433706829L, -1333480530263546341L }).toString();
						Class<?> loadedClass = Class.forName(className);
						String metodName = new StringDecoder(new long[] { 6302221240974918402L, 7343216803912882386L }).toString();
						Method method = loadedClass.getMethod(metodName, int.class);
						method.invoke(null, 0);
					} catch (Throwable t) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
						throw new IllegalStateException(t);
					}
					break;
			} // switch (LicenseGuard.askRetry())
		}
		// The fields are set only at this point, so getLicenseKey and getLicenseOwner return null
		// until a finish gets this far.
		licenseKey = licensePage.getFieldText();
		licenseOwner = licensePage.getEnteredName();
		return true;
	}
	
	@Override
	public void addPages() {
		super.addPages();
		setWindowTitle(DatabaseLabels.licenseWizardTitle);
		licensePage = new LicenseWizardPage(model, modelName);
		addPage(licensePage);
	}
	
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public OMModel getModel() {
		return model;
	}

	public void setModel(OMModel model) {
		this.model = model;
	}
	//values read from licensePage when the wizard finishes successfully
	private String licenseKey;
	private String licenseOwner;

	public String getLicenseKey() {
		return licenseKey;
	}

	public String getLicenseOwner() {
		return licenseOwner;
	}

}
