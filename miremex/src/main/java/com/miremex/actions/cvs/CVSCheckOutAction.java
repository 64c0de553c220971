/*
 * Menu action that checks the license before opening a CVS check-out wizard. run first gets
 * license content through the key mode that LicenseKeyConfig reports, and repeats until some
 * content is obtained, asking the user what to do after each failure. It then stops with a message
 * unless the license's modification flags and the edition allow the feature. Otherwise it opens
 * the wizard, and if the wizard ends with OK it refreshes the model tree view.
 */
package com.miremex.actions.cvs;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.ui.UiMessages;
import com.miremex.ui.UiStrings;
import com.miremex.ui.LicenseKeyConfig;
import com.miremex.ui.CVSCheckOutWizard;
import com.miremex.ui.DongleSession;
import com.miremex.ui.Dongle;
import com.miremex.ui.LicenseKeys;
import com.miremex.ui.LicenseGuard;
import com.miremex.ui.ReadLicenseCommand;
import com.miremex.ui.SignedRequest;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.EncodedString;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.modeltree.ModelTreeView;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * A class CVSCheckOutAction is responsible for creating wizard that guides user through steps of 
 * check out model from server
 */

public class CVSCheckOutAction extends Action {

	/**
	 * Window given at construction; its shell is the parent of the edition-not-supported message.
	 */
	private IWorkbenchWindow workbenchWindow;

	/**
	 * Resolved once when the class initializes, so MireMexUIPlugin.getDefault() must already
	 * return the plugin by then.
	 */
	protected static final ImageManager im = ImageManager
			.getInstance(MireMexUIPlugin.getDefault().getBundle());

	public CVSCheckOutAction(IWorkbenchWindow workbenchWindow) {
		this.workbenchWindow = workbenchWindow;
		setId("com.miremex.actions.cvs.CVSCheckOutAction");
		setText(UiStrings.checkOutText);
		setToolTipText(UiStrings.checkOutToolTip);
	}

	/**
	 * The order is fixed: license content, then the edition check, then the wizard. An early
	 * return from the edition check means the wizard never opens.
	 */
	@Override
	public void run() {
		try {
			LicenseContent licenseContent = null;
		// Repeats until licenseContent is non-null. In modes 1 and 4 a null content loops again
		// without a prompt. After a caught failure, the loop also tries again whenever the retry
		// handling below returns normally.
		while (licenseContent == null) {
		try {
		// Mode 1 or 4 reads the local LicenseManager, mode 3 the license server and mode 2 the
		// dongle. Any other mode throws unknownLicenseMode, which goes to the same retry prompt as
		// a failed check.
		if (LicenseKeyConfig.getKeyMode() == 1 || LicenseKeyConfig.getKeyMode() == 4) {
			licenseContent = LicenseManager.getLicense().getContent();
		} else		
		if (LicenseKeyConfig.getKeyMode() == 3) {
			License l = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
			// Both server fields are hex text; the signature covers the decoded message bytes, and
			// a failed verify throws into the retry prompt.
			byte[] signature = DatatypeConverter.parseHexBinary(l.getModelDataSignature());
			byte[] licenseData = DatatypeConverter.parseHexBinary(l.getMessage());
			Signature sig = Signature.getInstance(new EncodedString(new long[] { -3324808917914538811L,-3115036010294539395L,4790671793363594163L }).toString());
			PublicKey pk = LicenseKeys.getPublicKey();
			if (pk != null) {
				sig.initVerify(pk);
				sig.update(licenseData);
				if (!sig.verify(signature)) throw new Exception();
			}

			// The license data field holds a serialized LData. A stream error or a wrong type ends
			// up in the catch below like any other failure.
			byte[] licenseExtraBytes = DatatypeConverter.parseHexBinary(l.getLicenseData());
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(licenseExtraBytes));
			LData licenseExtra = (LData)ois.readObject();

			// The license must belong to this machine
			HIA info = HIA.createInstance();
			if (info != null)
			{
				// A hash for this machine that differs from the one stored in the license counts
				// as a failed check.
				if (!Arrays.equals(info.getHash(), licenseExtra.getHardwareInformationHash())) {
					throw new Exception();
				}
			}
			// Only the extra part is filled in, because the edition check below reads nothing else
			// from the content.
			licenseContent = new LicenseContent();
			licenseContent.setExtra(licenseExtra);
		} else
		if (LicenseKeyConfig.getKeyMode() == 2) {
			// Locks the Dongle class so this challenge and license read cannot interleave with
			// another dongle session, such as the one in CVSCommitAction, which uses the same
			// lock.
			synchronized (Dongle.class)
			{
				Dongle wlLicense = Dongle.find(DongleSession.VENDOR_CODE); 
				DongleSession riemannium = new DongleSession(wlLicense);
	
				// Random challenge that the server has to sign
				StringBuilder message = new StringBuilder();
				Random rnd = new Random();
				for (int i = 0; i < 40; i++)
				{
					message.append(rnd.nextInt(10));
				}
				String replyMessage = message.toString();
				
				SignedRequest req1 = new SignedRequest(replyMessage.getBytes());
				req1.setHardwareHash(LicenseManager.hardwareHashBytes);
				riemannium.execute(req1);

				byte[] reply = req1.getSignature();
		
				java.security.Signature signature;
				signature = java.security.Signature.getInstance("SHA1withRSA");
				PublicKey pk = LicenseKeys.getPublicKey();
				if (pk != null) {
					signature.initVerify(pk);
					signature.update(replyMessage.getBytes());
					if (!signature.verify(reply))
						throw new Exception();
				} 

				// The license is read only after the challenge has passed, and it is keyed by the
				// same hardware hash that was sent with the challenge.
				ReadLicenseCommand req2 = new ReadLicenseCommand(false);
				req2.setId(LicenseManager.hardwareHashBytes);
				riemannium.execute(req2);
		
				licenseContent = req2.getLicenseContent();
			}
		} else throw new Exception(UiMessages.unknownLicenseMode);
		} catch (Exception e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			// Choice 0 calls a static method, looked up by name at run time, with argument 0. If
			// that call fails, an IllegalStateException is thrown, and the outer catch handles it.
			// Choice 1 runs the activation flow, except in dongle mode. Choices 2 and above just
			// loop and try again.
			switch (LicenseGuard.askRetry()) {
			case 0:
				try {
					
					java.lang.Class.forName(new EncodedString(new long[] { -4245313438466783589L,3817369350433706829L,-1333480530263546341L }).toString()).getMethod(new EncodedString(new long[] { 6302221240974918402L,7343216803912882386L }).toString(), new java.lang.Class[] { int.class }).invoke(null, 0);
				} catch (Throwable ex) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
					throw new IllegalStateException(ex);
				}
				break;
			case 1:
				if (LicenseKeyConfig.getKeyMode() != 2)
					LicenseGuard.runActivationFlow();
				break;
			case 2:
				break;
			default:
				break;
			}
		}
		}
		// The edition is supported only when bit 4 or bit 8 of modification is set and the edition
		// equals 74. For example, 5 (bits 1 and 4) passes with edition 74, while 3 fails.
		long modification = ((LData)licenseContent.getExtra()).getModification();
		if ((((modification & 4L) != 4L && (modification & 8L) != 8L )|| LicenseManager.getEdition() != 74))
		{
			MessageDialog.openInformation(workbenchWindow.getShell(), "MireMex",UiMessages.editionNotSupportedMessage);
			return;
		}
		} catch (Exception e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			MessageDialog.openError(null, "MireMex", UiMessages.licenseCheckFailedMessage);
			
			try {
				
				Class.forName(new EncodedString(new long[] { -4245313438466783589L,3817369350433706829L,-1333480530263546341L }).toString()).getMethod(new EncodedString(new long[] { 6302221240974918402L,7343216803912882386L }).toString(), new Class[] { int.class }).invoke(null, 0);
			} catch (Throwable ex) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
				throw new IllegalStateException(e);
			}
		}
		
		// The dialog's parent is the active window's shell. The asserts are checked only when
		// assertions are enabled.
		CVSCheckOutWizard wizard = new CVSCheckOutWizard(null);
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		assert (window != null);
		Shell parent = window.getShell();
		assert (parent != null);
		WizardDialog dialog = new WizardDialog(parent, wizard);

		// The model tree is refreshed only when the wizard ends with OK and the view is open on
		// the active page.
		if (dialog.open() == Window.OK) {
			IWorkbenchWindow win = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow();
			IViewPart view = win.getActivePage().findView(
					"com.miremex.views.modeltree.ModelTreeView");
			if (view != null) {
				ModelTreeView mtView = (ModelTreeView) view;
				mtView.getViewer().refresh();

			}
		}
	}
}
