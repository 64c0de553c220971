/*
 * Provides a workbench action that first obtains a license record through one of several key modes
 * and checks that it grants the needed feature and edition. The user is prompted to retry until a
 * record is obtained. It then opens a location wizard to choose a checkout folder, lets the user
 * pick project files under it, and opens them with a job under the workbench progress service. The
 * file dialog is kept in a field and reused across runs, so its filters persist while the file
 * name and path are reset each time.
 */
package com.miremex.actions.svn;

import com.miremex.ImageManager;
import com.miremex.actions.file.OpenProjectsJob;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.ui.Dongle;
import com.miremex.ui.DongleSession;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.LicenseKeys;
import com.miremex.ui.SignedRequest;
import com.miremex.ui.LicenseGuard;
import com.miremex.ui.NewLocationWizard;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.LicenseKeyConfig;
import com.miremex.ui.ReadLicenseCommand;
import com.miremex.ui.StringDecoder;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * SVN Checkout action
 */
public class SVNCheckoutAction extends Action {
	/**
	 * Shared by all instances; resolves the toolbar icon from the plugin bundle.
	 */
	protected static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

	private IWorkbenchWindow window;

	/**
	 * Created lazily on the first selectProjectFiles call, then reused.
	 */
	private FileDialog fileDialog;

	/**
	 * The window's shell is later the parent of every dialog this action opens.
	 */
	public SVNCheckoutAction(IWorkbenchWindow window) {
		this.window = window;
		setId("com.miremex.actions.svn.SVNCheckoutAction");
		setText(ActionsMessages.label);
		setToolTipText(ActionsMessages.toolTip);
		setImageDescriptor(imageManager.findImage("Checkout", ImageManager.ImageType.TOOLBAR, false));
	}

	@Override
	public void run() {
		try {
			LicenseContent content = null;
			// Each failure lands in the catch below, which prompts and continues, so the loop ends
			// only with content or when that handler throws.
			while (content == null) {
				try {
					// Modes 1 and 4 take content straight from LicenseManager.
					if (LicenseKeyConfig.getKeyMode() == 1 || LicenseKeyConfig.getKeyMode() == 4) {
						content = LicenseManager.getLicense().getContent();
					} else if (LicenseKeyConfig.getKeyMode() == 3) {
						License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
						// Mode 3 reads hex fields from the license-server record; the signature
						// over the message is checked only when getPublicKey returns a key.
						byte[] encryptedHash = DatatypeConverter.parseHexBinary(license.getModelDataSignature());
						byte[] digest = DatatypeConverter.parseHexBinary(license.getMessage());
						Signature sig = Signature.getInstance(new StringDecoder(new long[]{-3324808917914538811L,
								-3115036010294539395L, 4790671793363594163L}).toString());
						PublicKey cert = LicenseKeys.getPublicKey();
						if (cert != null) {
							sig.initVerify(cert);
							sig.update(digest);
							if (!sig.verify(encryptedHash)) {
								throw new Exception();
							}
						}
						byte[] data = DatatypeConverter.parseHexBinary(license.getLicenseData());
						// The license data is a serialized LData; its hardware hash must match the
						// current machine's whenever an HIA instance exists.
						LData lData = (LData) new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
						HIA info = HIA.createInstance();
						if (info != null && !Arrays.equals(info.getHash(), lData.getHardwareInformationHash())) {
							throw new Exception();
						}
						content = new LicenseContent();
						content.setExtra(lData);
					} else if (LicenseKeyConfig.getKeyMode() == 2) {
						// Dongle access is serialized on the Dongle class lock, so concurrent runs
						// cannot interleave commands on one session.
						synchronized (Dongle.class) {
							Dongle bs = Dongle.find(DongleSession.VENDOR_CODE);
							DongleSession component = new DongleSession(bs);

							StringBuilder sb = new StringBuilder();
							Random rand = new Random();
							// Builds a random 40-digit decimal challenge, for example "0731…", and
							// sends it with the hardware hash; the returned signature must verify
							// over these same bytes, tying the reply to this challenge.
							for(int i = 0; i < 40; i++) {
								sb.append(rand.nextInt(10));
							}
							String hashUUID = sb.toString();
							SignedRequest sr = new SignedRequest(hashUUID.getBytes());
							sr.setHardwareHash(LicenseManager.hardwareHashBytes);
							component.execute(sr);

							byte[] encryptedHash = sr.getSignature();
							Signature sig = Signature.getInstance("SHA1withRSA");
							PublicKey cert = LicenseKeys.getPublicKey();
							if (cert != null) {
								sig.initVerify(cert);
								sig.update(hashUUID.getBytes());
								if (!sig.verify(encryptedHash)) {
									throw new Exception();
								}
							}

							// A second command reads the content keyed by the same hardware hash.
							ReadLicenseCommand lr = new ReadLicenseCommand(false);
							lr.setId(LicenseManager.hardwareHashBytes);
							component.execute(lr);
							content = lr.getLicenseContent();
						}
					} else throw new Exception(ErrorMessages2.unsupportedLicenseMode);
				} catch (Exception e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					// A result of 1 runs the activation flow, except in dongle mode, and then
					// retries. A result of 0 invokes, by reflection, a static method named by
					// decoded strings with int 0, then retries. Any other value retries unchanged.
					// A reflection failure is logged and rethrown, leaving the loop.
					switch(LicenseGuard.askRetry()) {
					case 1:
						if (LicenseKeyConfig.getKeyMode() != 2) {
							LicenseGuard.runActivationFlow();
						}
						continue;
					case 0:
						try {
							Class.forName(new StringDecoder(new long[]{-4245313438466783589L, 3817369350433706829L,
									-1333480530263546341L}).toString())
									.getMethod(new StringDecoder(new long[]{6302221240974918402L, 7343216803912882386L})
									.toString(), int.class).invoke(null, 0);
							continue;
						} catch (Throwable e1) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
							throw new IllegalStateException(e1);
						}
					default:
						continue;
					}
				}
			}
			LData data = (LData) content.getExtra();
			// Bit value 4 of the modification flags must be set and the edition must be 74;
			// otherwise a message is shown and the wizard never opens.
			if ((data.getModification() & 4L) != 4L
					|| LicenseManager.getEdition() != 74) {
				MessageDialog.openInformation(window.getShell(), "MireMex", ErrorMessages2.licenseRequired);
				return;
			}
		} catch (Exception e) {
			// Handles exceptions raised outside the retry loop, such as a ClassCastException when
			// the extra is not an LData. It offers the same choices without retrying, then falls
			// through to the wizard.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			switch(LicenseGuard.askRetry()) {
			case 0:
				try {
					Class.forName(new StringDecoder(new long[]{-4245313438466783589L, 3817369350433706829L,
							-1333480530263546341L}).toString())
							.getMethod(new StringDecoder(new long[]{6302221240974918402L, 7343216803912882386L}).toString(),
							int.class).invoke(null, 0);
				} catch (Throwable e1) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
					throw new IllegalStateException(e1);
				}
				break;
			case 1:
				if (LicenseKeyConfig.getKeyMode() != 2) {
					LicenseGuard.runActivationFlow();
				}
				break;
			default:
				break;
			}
		}
		
		NewLocationWizard wizard = new NewLocationWizard();
		Shell shell = window.getShell();
		assert shell != null;
		WizardDialog wDialog = new WizardDialog(shell, wizard);
		// Files are picked only after OK and a non-null checkout path.
		if (wDialog.open() == IDialogConstants.OK_ID) {
			String folder = wizard.getCheckoutPath();
			if (folder != null) {
				// An empty array means the dialog was cancelled, so no job is started.
				String[] fileNames = selectProjectFiles(shell, folder);
				if (fileNames.length > 0) {
					OpenProjectsJob job = new OpenProjectsJob(fileNames, false, true, true);
					try {
						// Runs in the UI thread and cannot be cancelled; failures are only logged.
						PlatformUI.getWorkbench().getProgressService().run(false, false, job);
					} catch (InvocationTargetException e) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					} catch (InterruptedException e) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					}
				}
			}
		}
	}

	/**
	 * Opens file dialog allowing to select project files.
	 *
	 * @param shell    SWT Shell.
	 * @param rootPath path that should be opened in dialog.
	 * @return file names.
	 */
	private String[] selectProjectFiles(Shell shell, String rootPath) {
		// Multi-select dialog with an .alp filter and an all-files filter.
		if (fileDialog == null) {
			fileDialog = new FileDialog(shell, SWT.MULTI);
			fileDialog.setFilterNames(new String[]{ActionsMessages.filterAlp, ActionsMessages.filterAll});
			fileDialog.setFilterExtensions(new String[]{"*.alp", "*.*"});
		}
		// Clears the previous selection and starts browsing at the checkout folder.
		fileDialog.setFileName("");
		fileDialog.setFilterPath(rootPath);
		if (fileDialog.open() == null) {
			return new String[0];
		}
		String sNames[] = fileDialog.getFileNames();
		String[] fullNames = new String[sNames.length];
		int i = 0;
		// getFileNames gives bare names, so each is joined to the dialog's final folder, which may
		// differ from rootPath, and canonicalised; for example "/work/a" + "/" + "p.alp".
		String fileSeparator = System.getProperty("file.separator");
		for (String sName : sNames) {
			File ff = new File(fileDialog.getFilterPath() + fileSeparator + sName);
			try {
				// On IOException the name is logged and the loop moves to the next one.
				fullNames[i++] = ff.getCanonicalPath();
			} catch (IOException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		}
		return fullNames;
	}

}
