/*
 * Menu action that puts a model under CVS. It is enabled only when exactly one model without CVS
 * metadata is selected. When run, it first obtains and checks the license, then saves the model,
 * opens the share wizard and refreshes the model tree. selectionChanged stores the chosen model in
 * a field that run later reads, so run relies on an earlier enabling selection. The license step
 * loops until it has content and asks the user what to do after each failure.
 */
package com.miremex.actions.cvs;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.file.SaveAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.objectmodel.elements.Model;
import com.miremex.ui.UiMessages;
import com.miremex.ui.UiStrings;
import com.miremex.ui.LicenseKeyConfig;
import com.miremex.ui.CVSShareWizard;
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
import java.util.List;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class CVSShareAction extends AbstractSelectionListenerAction
{

	/**
	 * Last model that enabled the action; it is set only by selectionChanged and read by run.
	 */
	private Model model;
	private IWorkbenchWindow window;

	@SuppressWarnings("deprecation")
	public CVSShareAction(IWorkbenchWindow window)
	{
		super(window);
		this.window = window;
		setId("com.miremex.actions.cvs.CVSShareAction"); //$NON-NLS-1$
		setText(UiStrings.cvsShareText);
		setToolTipText(UiStrings.cvsShareToolTip);
		// Stays disabled until selectionChanged sees a suitable selection.
		setEnabled(false);
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void run()
	{
		// Obtain and verify the license content before sharing
		try
		{
			LicenseContent lc = null;
			// Each pass tries the configured key mode. A failure is caught below, so the loop
			// repeats until some mode yields content.
			while (lc == null)
			{
				try
				{
					// Modes 1 and 4 take the content straight from the license manager.
					if (LicenseKeyConfig.getKeyMode() == 1 || LicenseKeyConfig.getKeyMode() == 4)
					{
						lc = LicenseManager.getLicense().getContent();
					}
					else if (LicenseKeyConfig.getKeyMode() == 3)
					{
						License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
						// In mode 3 the server license carries a hex signature, a hex message and
						// hex license data. The signature is checked against the message with the
						// stored public key, and the algorithm name comes from an EncodedString.
						byte[] signature = DatatypeConverter.parseHexBinary(license.getModelDataSignature());
						byte[] licenseData = DatatypeConverter.parseHexBinary(license.getMessage());
						java.security.Signature sig = java.security.Signature.getInstance(new EncodedString(new long[]{-3324808917914538811L, -3115036010294539395L, 4790671793363594163L}).toString());
						PublicKey pub = LicenseKeys.getPublicKey();
						if (pub != null)
						{
							sig.initVerify(pub);
							sig.update(licenseData);
							boolean verified = sig.verify(signature);
							if (!verified)
							{
								throw new Exception();
							}
						}
						// The license data is a serialized LData. Its hardware hash must match the
						// one computed for this machine, whenever one can be computed.
						byte[] extra = DatatypeConverter.parseHexBinary(license.getLicenseData());
						LData tmp = (LData) (new ObjectInputStream(new ByteArrayInputStream(extra)).readObject());
						HIA tmp_hia = HIA.createInstance();
						if (tmp_hia != null && !Arrays.equals(tmp_hia.getHash(), tmp.getHardwareInformationHash()))
						{
							throw new Exception();
						}
						lc = new LicenseContent();
						lc.setExtra(tmp);
					}
					else if (LicenseKeyConfig.getKeyMode() == 2)
					{
						// Mode 2 talks to a dongle, and holding the Dongle class lock keeps other
						// actions from interleaving commands with it.
						synchronized (Dongle.class)
						{
							Dongle tmp_hancha = Dongle.find(DongleSession.VENDOR_CODE);
							DongleSession handler = new DongleSession(tmp_hancha);
							StringBuilder tmp = new StringBuilder();
							Random rand = new Random();
							// Builds a 40-digit random decimal challenge. The dongle signs it, and
							// the signature is checked with SHA1withRSA against the public key
							// before the license is read.
							for (int i = 0; i < 40; i++)
							{
								tmp.append(rand.nextInt(10));
							}
							String request = tmp.toString();
							SignedRequest request_msg = new SignedRequest(request.getBytes());
							request_msg.setHardwareHash(LicenseManager.hardwareHashBytes);
							handler.execute(request_msg);
							byte[] licensr_response = request_msg.getSignature();
							java.security.Signature tmp_sig = java.security.Signature.getInstance("SHA1withRSA");
							PublicKey pub1 = LicenseKeys.getPublicKey();
							if (pub1 != null)
							{
								tmp_sig.initVerify(pub1);
								tmp_sig.update(request.getBytes());
								boolean ok = tmp_sig.verify(licensr_response);
								if (!ok)
								{
									throw new Exception();
								}
							}
							// Once the challenge is answered, the license content is read from the
							// dongle, keyed by the hardware hash.
							ReadLicenseCommand lcd_msg = new ReadLicenseCommand(false);
							lcd_msg.setId(LicenseManager.hardwareHashBytes);
							handler.execute(lcd_msg);
							lc = lcd_msg.getLicenseContent();
						}
					}
					else
					{
						// Any other mode fails this pass, just as a verification error does.
						throw new Exception(UiMessages.unknownLicenseMode);
					}
				}
				catch (Exception e)
				{
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					// Logs the failure and asks the user. Answer 0 makes a reflective static call
					// with argument 0 and throws IllegalStateException if that call throws. Answer
					// 1 starts the activation flow, except in dongle mode. Other answers, or a
					// call that returns, go round the loop again.
					switch (LicenseGuard.askRetry())
					{
						case 0:
						try {
							Class.forName(new EncodedString(new long[]{-4245313438466783589L, 3817369350433706829L, -1333480530263546341L}).toString()).getMethod(new EncodedString(new long[]{6302221240974918402L, 7343216803912882386L}).toString(), int.class).invoke(null, 0);
						} catch (Throwable e2) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e2);
							throw new IllegalStateException(e2);
						}
						break;
						case 1:
						if (LicenseKeyConfig.getKeyMode() != 2)
						{
							LicenseGuard.runActivationFlow();
						}
					}
				}
			}
			// The feature needs bit 4 or bit 8 of the modification flags, and also edition 74.
			// Example: flags 4 with edition 74 pass, while flags 1 lack both bits and show the
			// not-available message.
			long modification = ((LData)lc.getExtra()).getModification();
			if ((modification & 4L) != 4L && (modification & 8L) != 8L || LicenseManager.getEdition() != 74)
			{
				MessageDialog.openInformation(window.getShell(), "MireMex", UiMessages.featureNotAvailable); //$NON-NLS-1$
				return;
			}
		}
		catch (Exception e1)
		{
			// Errors outside the retry loop, such as from the flags check, are logged and the same
			// two choices are offered once.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
			switch (LicenseGuard.askRetry())
			{
				case 0:
				try {
					Class.forName(new EncodedString(new long[]{-4245313438466783589L, 3817369350433706829L, -1333480530263546341L}).toString()).getMethod(new EncodedString(new long[]{6302221240974918402L, 7343216803912882386L}).toString(), int.class).invoke(null, 0);
				} catch (Throwable e2) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e2);
					throw new IllegalStateException(e2);
				}
				break;
				case 1:
				if (LicenseKeyConfig.getKeyMode() != 2)
				{
					LicenseGuard.runActivationFlow();
				}
			}
		}
		// From here run works on the model stored by selectionChanged. A dirty model that is not
		// saved stops the share.
		Assert.isNotNull(model);
		boolean modelSaved = SaveAction.saveDirtyModel(model);
		if (!modelSaved)
		{
			return;
		}
		// The wizard opens on the active window's shell rather than on the stored window.
		CVSShareWizard wizard = new CVSShareWizard(model);
		IWorkbenchWindow wind = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		assert wind != null;
		Shell shell = wind.getShell();
		assert shell != null;
		WizardDialog dialog = new WizardDialog(shell, wizard);
		if (dialog.open() == WizardDialog.OK)
		{
			// The model tree is refreshed only after the wizard finishes with OK, and only if that
			// view is open on the active page.
			ModelTreeView tree = (ModelTreeView)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.miremex.views.modeltree.ModelTreeView"); //$NON-NLS-1$
			if(tree!=null)
			{
				tree.getViewer().refresh();
			}
		}
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection sel)
	{
		super.selectionChanged(part, sel);
		boolean enabled = false;
		List<Model> models = ActionUtilities.getSelectedModels(actualSelecton);
		if (models.size() == 1)
		{
			Model m = models.get(0);
			enabled = !CVSHelper.isAlreadyShared(m.getModelFolder());
			if (enabled)
			{
				model = m;
			}
		}
		setEnabled(enabled);
	}

}
