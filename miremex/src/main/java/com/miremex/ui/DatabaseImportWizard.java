/*
 * On finish, loops until license content is obtained for the configured key mode, then builds an
 * OMOptionsList from the table on its single TableOptionsPage. addPages creates that page with the
 * model, source options and table name, so setTableName only reaches the page if called before the
 * pages are added. The built list is kept in a field for getOptionsList and stays null until
 * performFinish runs. canFinish defers to the page's table control.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseManager;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.options.OMOption;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.IdGenerator;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.TableItem;

/**
 * Wizard that creates an options list from the items entered on its page.
 */
public class DatabaseImportWizard extends Wizard {

	private TableOptionsPage page;
	private OMOptionsList optionsList;

	private OMOptionsList sourceOptions;
	private OMModel model;

	private String tableName;

	/**
	 * Creates a new instance of this "Wizard".
	 */
	public DatabaseImportWizard(OMModel model, OMOptionsList sourceOptions) {
		this.model = model;
		this.sourceOptions = sourceOptions;
	}

	@Override
	public boolean performFinish() {
		try {

			// The loop repeats until a mode yields content; any failure, such as a rejected
			// signature or a hardware mismatch, goes to the catch below, which logs it and asks
			// the user before the next attempt.
			LicenseContent licenseContent = null;
			while (licenseContent == null) {
				try {
					if (LicenseKeyConfig.getKeyMode() == 1
							|| LicenseKeyConfig.getKeyMode() == 4) {
						licenseContent = com.miremex.ui.LicenseManager.getLicense().getContent();
					}
					else if (LicenseKeyConfig.getKeyMode() == 3) {
						License license = LicenseManager.getInstance().getLicense();

						// Mode 3 checks a stored license: the message bytes must verify against
						// the hex signature with the public key, and this check is skipped when no
						// key is available.
						byte licenseStream[] = DatatypeConverter.parseHexBinary(license.getModelDataSignature());
						byte infoStream[] = DatatypeConverter.parseHexBinary(license.getMessage());
						Signature signatureDecoder = Signature.getInstance(new StringDecoder(new long[] {
								-3324808917914538811L, -3115036010294539395L, 4790671793363594163L
						}).toString());

						PublicKey pk = LicenseKeys.getPublicKey();

						if (pk != null) {
							signatureDecoder.initVerify(pk);
							signatureDecoder.update(infoStream);
							boolean result = signatureDecoder.verify(licenseStream);
							if (!result) {
								throw new Exception();
							}
						}

						byte[] licenseData = DatatypeConverter.parseHexBinary(license.getLicenseData());
						// The license data is a serialized LData object whose hardware hash must
						// equal the local one, unless no local hardware information can be
						// created.
						LData infoData = (LData) new ObjectInputStream(new ByteArrayInputStream(licenseData)).readObject();
						HIA hi = HIA.createInstance();
						if (hi != null && !Arrays.equals(hi.getHash(), infoData.getHardwareInformationHash())) {
							throw new Exception();
						}

						licenseContent = new LicenseContent();
						licenseContent.setExtra(infoData);
					}
					else if (LicenseKeyConfig.getKeyMode() == 2) {
						// Concurrent callers that synchronize on the Dongle class take turns
						// talking to the device.
						synchronized (Dongle.class) {
						Dongle licenseBox = Dongle.find(DongleSession.VENDOR_CODE);
						DongleSession requester = new DongleSession(licenseBox);

						StringBuilder string = new StringBuilder();
						// The device signs a random 40-digit decimal challenge; verifying that
						// signature with the public key checks the device's response before the
						// license is read from it.
						Random rand = new Random();
						for(int i = 0; i < 40; i++) {
							string.append(rand.nextInt(10));
						}

						SignedRequest signedRequest = new SignedRequest(string.toString().getBytes());
						signedRequest.setHardwareHash(com.miremex.ui.LicenseManager.hardwareHashBytes);
						requester.execute(signedRequest);

						byte[] sign = signedRequest.getSignature();
						Signature signatureDecoder = Signature.getInstance("SHA1withRSA");

						PublicKey pk = LicenseKeys.getPublicKey();

						if (pk != null) {
							signatureDecoder.initVerify(pk);
							signatureDecoder.update(string.toString().getBytes());
							boolean result = signatureDecoder.verify(sign);
							if (!result) {
								throw new Exception();
							}
						}

						ReadLicenseCommand licenseRequest = new ReadLicenseCommand(false);
						licenseRequest.setId(com.miremex.ui.LicenseManager.hardwareHashBytes);
						requester.execute(licenseRequest);
						licenseContent = licenseRequest.getLicenseContent();
					}
				} else throw new Exception(ErrorMessages2.unsupportedLicenseMode);
				}
				catch (Exception e1) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
					// Choice 0 reflectively invokes a static method, named by decoded strings,
					// with the argument 0, and wraps any failure of that call in an
					// IllegalStateException. Choice 1 starts the activation flow except in key
					// mode 2. With any other answer the loop simply tries again.
					switch(LicenseGuard.askRetry()) {
					case 0:
						try {
							Class.forName(new StringDecoder(new long[] {
									-4245313438466783589L, 3817369350433706829L, -1333480530263546341L
							}).toString()).getMethod(new StringDecoder(new long[] {
									6302221240974918402L, 7343216803912882386L
							}).toString(), int.class).invoke(null, 0);
						}
						catch (Throwable e2) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e2);
							throw new IllegalStateException(e2);
						}
						break;
					case 1:
						if (LicenseKeyConfig.getKeyMode() != 2) {
							LicenseGuard.runActivationFlow();
						}
						break;
					default:
						;
					}
				}
			}

		}
		catch (Exception e1) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
			switch(LicenseGuard.askRetry()) {
			case 0:
				try {
					Class.forName(new StringDecoder(new long[] {
							-4245313438466783589L, 3817369350433706829L, -1333480530263546341L
					}).toString()).getMethod(new StringDecoder(new long[] {
							6302221240974918402L, 7343216803912882386L
					}).toString(), int.class).invoke(null, 0);
				}
				catch (Throwable e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					throw new IllegalStateException(e);
				}
				break;
			case 1:
				if (LicenseKeyConfig.getKeyMode() != 2) {
					LicenseGuard.runActivationFlow();
				}
				break;
			default:
				;
			}
		}

		// The list takes its name from the page and a fresh id. Each returned row whose first cell
		// holds text becomes one OMOption named by that text, and rows with a null or empty first
		// cell are skipped.
		optionsList = ElementCreator.create(OMOptionsList.class);
		optionsList.setName(page.getText());
		optionsList.setId(IdGenerator.getId());
		List<TableItem> itms = page.getOptionsControl().getNonEmptyItems();
		for (TableItem itm : itms) {
			String text = itm.getText(0);
			if (text != null && !text.equals("")) {
				OMOption option = OM8.newAME(OMOption.class, optionsList);
				option.setName(text);
				optionsList.addModelElement(option);
			}
		}

		return true;
	}

	@Override
	public void addPages() {
		super.addPages();
		setWindowTitle(UiMessages.cb);
		page = new TableOptionsPage(model, this, sourceOptions, tableName);
		addPage(page);
	}

	/**
	 * Returns the newly imported options list.
	 * @return the newly imported options list
	 */
	public OMOptionsList getOptionsList() {
		return optionsList;
	}

	@Override
	public boolean canFinish() {
		// Finishing is allowed exactly when the page's options control reports valid, which needs
		// addPages and the page's createControl to have run first.
		if (page.getOptionsControl().isValid())
			return true;
		else
			return false;
	}

	public void setTableName(String tableName) { this.tableName = tableName;
	}
}
