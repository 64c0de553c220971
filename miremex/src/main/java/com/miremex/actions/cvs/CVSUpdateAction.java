/*
 * Menu action that updates a model already under CVS from its repository. selectionChanged enables
 * it for a single shared model and stores both the model and its folder. run checks the license as
 * the share action does, saves the model and reads the repository root from the folder's CVS/Root.
 * It then takes a tag from remembered settings or from a connect dialog and hands off to
 * updateFromRepository. That method asks for the file's status and picks an update style from it.
 * It backs up and restores local files around an overwriting update, and reloads the model from
 * disk when something changed.
 */
package com.miremex.actions.cvs;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.file.OpenProjectsJob;
import com.miremex.actions.file.SaveAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.ui.UiMessages;
import com.miremex.ui.CVSStatusDialog;
import com.miremex.ui.UiStrings;
import com.miremex.ui.CVSConnectDialog;
import com.miremex.ui.LicenseKeyConfig;
import com.miremex.ui.DongleSession;
import com.miremex.ui.Dongle;
import com.miremex.ui.CVSUpdateDialog;
import com.miremex.ui.LicenseKeys;
import com.miremex.ui.LicenseGuard;
import com.miremex.ui.CVSFileStatus;
import com.miremex.ui.CVSRootSettings;
import com.miremex.ui.ReadLicenseCommand;
import com.miremex.ui.SignedRequest;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.EncodedString;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.netbeans.lib.cvsclient.CVSRoot;
import org.netbeans.lib.cvsclient.command.update.UpdateCommand;

public class CVSUpdateAction extends AbstractSelectionListenerAction
{
	/**
	 * Set together with modelFolder in selectionChanged; both describe the same model.
	 */
	private Model selectedModel;

	private String modelFolder;

	private IWorkbenchWindow window;

	@SuppressWarnings("deprecation")
	public CVSUpdateAction(IWorkbenchWindow window)
	{
		super(window);
		this.window = window;
		setId("com.miremex.actions.cvs.CVSUpdateAction"); //$NON-NLS-1$
		setText(UiStrings.cvsUpdateText);
		setToolTipText(UiStrings.cvsUpdateToolTip);
		setEnabled(false);
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void run()
	{
		// Obtain and verify the license content before updating
		try
		{
			LicenseContent lc = null;
			// Uses the same license loop as the share action: it repeats until a key mode yields
			// content and asks the user after each failure.
			while (lc == null)
			{
				try
				{
					if (LicenseKeyConfig.getKeyMode() == 1 || LicenseKeyConfig.getKeyMode() == 4)
					{
						lc = LicenseManager.getLicense().getContent();
					}
					else if (LicenseKeyConfig.getKeyMode() == 3)
					{
						// Mode 3 checks the server license's signature over its message, then
						// checks the hardware hash stored in its serialized LData.
						License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
						byte[] extra = DatatypeConverter.parseHexBinary(license.getModelDataSignature());
						byte[] to = DatatypeConverter.parseHexBinary(license.getMessage());
						java.security.Signature sig = java.security.Signature.getInstance(new EncodedString(new long[]{-3324808917914538811L, -3115036010294539395L, 4790671793363594163L}).toString());
						PublicKey pub = LicenseKeys.getPublicKey();
						if (pub != null)
						{
							sig.initVerify(pub);
							sig.update(to);
							boolean verified = sig.verify(extra);
							if (!verified)
							{
								throw new Exception();
							}
						}
						byte[] tmp_license_extra = DatatypeConverter.parseHexBinary(license.getLicenseData());
						LData tmp_ldata = (LData) (new ObjectInputStream(new ByteArrayInputStream(tmp_license_extra)).readObject());
						HIA tmp_hia = HIA.createInstance();
						if (tmp_hia != null && !Arrays.equals(tmp_hia.getHash(), tmp_ldata.getHardwareInformationHash()))
						{
							throw new Exception();
						}
						lc = new LicenseContent();
						lc.setExtra(tmp_ldata);
					}
					else if (LicenseKeyConfig.getKeyMode() == 2)
					{
						// Mode 2 has the dongle sign a 40-digit random challenge under the Dongle
						// class lock, verifies the signature, then reads the license content.
						synchronized (Dongle.class)
						{
							Dongle tmp_hancha = Dongle.find(DongleSession.VENDOR_CODE);
							DongleSession handler = new DongleSession(tmp_hancha);
							StringBuilder tmp = new StringBuilder();
							Random rand = new Random();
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
							PublicKey pub = LicenseKeys.getPublicKey();
							if (pub != null)
							{
								tmp_sig.initVerify(pub);
								tmp_sig.update(request.getBytes());
								boolean ok = tmp_sig.verify(licensr_response);
								if (!ok)
								{
									throw new Exception();
								}
							}
							ReadLicenseCommand lcd_msg = new ReadLicenseCommand(false);
							lcd_msg.setId(LicenseManager.hardwareHashBytes);
							handler.execute(lcd_msg);
							lc = lcd_msg.getLicenseContent();
						}
					}
					else
					{
						throw new Exception(UiMessages.unknownLicenseMode);
					}
				}
				catch (Exception e)
				{
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					// Answer 0 makes a reflective static call with argument 0, answer 1 starts
					// activation outside dongle mode, and other answers retry.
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
			// Requires bit 4 or bit 8 of the modification flags plus edition 74. Otherwise the
			// user is told the feature is unavailable.
			long modification = ((LData)lc.getExtra()).getModification();
			if ((modification & 4L) != 4L && (modification & 8L) != 8L || LicenseManager.getEdition() != 74)
			{
				MessageDialog.openInformation(window.getShell(), "MireMex", UiMessages.featureNotAvailable); //$NON-NLS-1$
				return;
			}
		}
		catch (Exception e1)
		{
			// Errors outside the loop are logged once and the user gets the same choice.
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

		// A dirty model that is not saved stops the update before any CVS work.
		Assert.isNotNull(selectedModel);
		boolean modelSaved = SaveAction.saveDirtyModel(selectedModel);
		if (!modelSaved)
		{
			return;
		}

		// Root is the first line of the model folder's CVS/Root, or null if that file cannot be
		// read.
		String root = CVSHelper.getRoot(modelFolder);
		String rev = null;

		// When roots are remembered, the tag comes from the settings for this parsed root and no
		// dialog is shown.
		if (CVSRootSettings.isRemembered())
		{
			rev = CVSRootSettings.get(CVSRoot.parse(root));
			updateFromRepository(root, rev);
		}
		else
		{
			// Otherwise the dialog is prefilled with the root and the user name parsed from it. A
			// chosen tag is stored only for a root not yet in the settings, so an existing entry
			// is kept. Cancelling skips the update.
			CVSConnectDialog connectDialog1 = new CVSConnectDialog(window.getShell(), root, CVSHelper.getUserName(root), null);
			if (connectDialog1.open() == Window.OK)
			{
				rev = connectDialog1.getTag();
				if (!CVSRootSettings.contains(CVSRoot.parse(root)))
				{
					CVSRootSettings.put(CVSRoot.parse(root), rev);
				}
				updateFromRepository(root, rev);
			}
		}
	}

	/**
	 * Does nothing when origin is null. The status check looks at the model file alone, while the
	 * update works on the whole model folder. The status decides whether a clean copy is requested
	 * and whether local files are backed up.
	 */
	private void updateFromRepository(String origin, String tag)
	{
		// This local shadows the window field, so dialogs open on the active workbench window.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		String name = selectedModel.getFileName();
		File folder1 = new File(modelFolder);
		File modelFile = new File(name);
		File[] files = new File[] { modelFile };
		File[] folders = new File[] { folder1 };
		boolean updateResult = false;
		if (origin != null)
		{
			CVSRoot cvsRoot = CVSRoot.parse(origin);
			CVSStatusDialog statusDlg = new CVSStatusDialog(window.getShell(), cvsRoot);
			statusDlg.setTag(tag);
			statusDlg.setLocalPath(modelFolder);
			statusDlg.setFiles(files);
			updateResult = statusDlg.execute();
			CVSFileStatus state = statusDlg.getStatus();
			// A failed status check or a null status skips every branch.
			if (updateResult && state != null)
			{
				switch (state)
				{
					case up_to_date:
					MessageDialog.openInformation(window.getShell(), UiMessages.upToDateTitle, UiMessages.upToDateMessage);
					break;
					// Local changes would be overwritten, so the user must confirm. Declining
					// returns without reloading.
					case locally_modifyed:
					case needs_merge:
					boolean confirm = MessageDialog.openConfirm(window.getShell(), UiMessages.overwriteTitle, UiMessages.overwriteMessage);
					if (!confirm)
					{
						return;
					}
					// Keep local copies until the update is known to have succeeded
					appendSuffixToFiles(folder1, ".cvs.old");
					updateResult = runUpdate(origin, tag, window, folders, true);
					// On success the .cvs.old files are deleted. On failure each one is renamed
					// back, for example model.xml.cvs.old to model.xml.
					restoreOrDeleteBackups(updateResult, folder1, ".cvs.old");
					break;
					case needs_checkout:
					case needs_patch:
					// A checkout requests a clean copy and a patch does not: needs_patch passes
					// false, needs_checkout passes true.
					updateResult = runUpdate(origin, tag, window, folders, state != CVSFileStatus.needs_patch);
					break;
				}
			}
			// A reload follows any successful update, and also a successful check that returned a
			// null status. An up_to_date status or a declined overwrite leaves the model as it is.
			if (updateResult && state != CVSFileStatus.up_to_date)
			{
				reloadModel();
			}
		}
	}

	/**
	 * Sets the update command to create missing directories, prune empty ones and take clean copy
	 * from the last argument. It then runs the command through the dialog and returns the result.
	 */
	private boolean runUpdate(String origin, String tag, IWorkbenchWindow window, File[] folders, boolean duplicateFileNames)
	{
		CVSUpdateDialog updateDlg = new CVSUpdateDialog(window.getShell(), CVSRoot.parse(origin));
		updateDlg.setTag(tag);
		updateDlg.setLocalPath(modelFolder);
		updateDlg.setFiles(folders);
		((UpdateCommand) updateDlg.getCommand()).setBuildDirectories(true);
		((UpdateCommand) updateDlg.getCommand()).setPruneDirectories(true);
		((UpdateCommand) updateDlg.getCommand()).setCleanCopy(duplicateFileNames);
		boolean updateResult = updateDlg.execute();
		return updateResult;
	}

	/**
	 * Looks only at files directly in folder1 whose names end in suffix. With restore true they
	 * are deleted; otherwise each is renamed to its name without the suffix.
	 */
	private static void restoreOrDeleteBackups(boolean restore, File folder1, final String suffix)
	{
		if (restore)
		{
			for (File f:folder1.listFiles(new FilenameFilter(){
				@Override
				public boolean accept(File arg0, String arg1)
				{
					return arg1.endsWith(suffix);
				}}))
			{
				f.delete();
			};
		}
		else
		{
			for (File f:folder1.listFiles(new FilenameFilter(){
				@Override
				public boolean accept(File arg0, String arg1)
				{
					return arg1.endsWith(suffix);
				}}))
			{
				String n = f.getPath();
				n = n.substring(0, n.length() - suffix.length());
				f.renameTo(new File(n));
			};
		}
	}

	/**
	 * Appends suffix to each regular file directly in folder, for example model.xml to
	 * model.xml.cvs.old. Subfolders are skipped, and names already ending in suffix are left
	 * alone, so repeated runs do not stack suffixes.
	 */
	private static void appendSuffixToFiles(File folder, String suffix)
	{
		for (File f:folder.listFiles())
		{
			if (f.isFile() && !f.getName().endsWith(suffix))
			{
				f.renameTo(new File(f + suffix));
			}
		}
	}

	/**
	 * Reads the file name before the model is removed. Removal runs in a workspace transaction
	 * that is closed in finally, and then an OpenProjectsJob reopens the file under a busy cursor.
	 * Job failure and interruption are only logged.
	 */
	private void reloadModel()
	{
		MireMexWorkspace workspace = MireMexWorkspace.getWorkspace();
		String[] fileNames = new String[] { selectedModel.getFileName() };
		workspace.beginTransaction();
		try
		{
			workspace.removeModelElement(selectedModel);
		}
		finally
		{
			workspace.endTransaction();
		}
		OpenProjectsJob job = new OpenProjectsJob(fileNames, false, false);
		try
		{
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(job);
		}
		catch (InvocationTargetException e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		catch (InterruptedException e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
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
			enabled = CVSHelper.isAlreadyShared(m.getModelFolder());
			if (enabled)
			{
				selectedModel = m;
				modelFolder = selectedModel.getModelFolder();
			}
		}
		setEnabled(enabled);
	}

}
