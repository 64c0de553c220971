/*
 * Selection-driven action that commits the one shared model selected in the workbench to CVS.
 * selectionChanged enables it and records the model and its folder, which run needs. run first
 * checks the license in the same way as the check-out action, saves the model if it has unsaved
 * changes, and gets a password from the store or from a dialog. commitModel asks CVS for the
 * status of the model file; if it is locally modified, commitFolderFiles updates, adds or commits
 * each file in the model folder according to that file's status. After a successful run, the
 * revision is read from CVS/Entries into the model and the tree is refreshed.
 */
package com.miremex.actions.cvs;

import com.miremex.actions.AbstractSelectionListenerAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.file.SaveAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseServer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.ui.UiMessages;
import com.miremex.ui.CVSStatusCommand;
import com.miremex.ui.CVSAddCommand;
import com.miremex.ui.UiStrings;
import com.miremex.ui.CVSPasswordDialog;
import com.miremex.ui.CVSCommitWizard;
import com.miremex.ui.LicenseKeyConfig;
import com.miremex.ui.CVSCommitCommand;
import com.miremex.ui.DongleSession;
import com.miremex.ui.Dongle;
import com.miremex.ui.CVSUpdateCommand;
import com.miremex.ui.LicenseKeys;
import com.miremex.ui.LicenseGuard;
import com.miremex.ui.CVSFileStatus;
import com.miremex.ui.CVSPasswordStore;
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
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.netbeans.lib.cvsclient.CVSRoot;
import org.netbeans.lib.cvsclient.command.update.UpdateCommand;

/**
 * A class CVSCommitAction is responsible for create and performs CVS command
 * "Commit". It first checks the status of the model files, then updates,
 * adds or commits them as needed. If no password is stored, a dialog box for
 * inputing the CVS login password is showed.
 */

public class CVSCommitAction extends AbstractSelectionListenerAction {
	/**
	 * Both fields are set together only in selectionChanged, and they keep their last values when
	 * a later selection disables the action.
	 */
	private String modelFolder;
	private Model model;

	private IWorkbenchWindow workbenchWindow;

	/**
	 * Starts disabled; only selectionChanged can enable it.
	 */
	public CVSCommitAction(IWorkbenchWindow workbenchWindow) {
		super(workbenchWindow);
		this.workbenchWindow = workbenchWindow;
		setId("com.miremex.actions.cvs.CVSCommitAction");
		setText(UiStrings.commitText);
		setToolTipText(UiStrings.commitToolTip);

		setEnabled(false);
	}

	/**
	 * The license steps match CVSCheckOutAction. The outer catch differs: it prompts again instead
	 * of showing an error, so after choice 1 or 2 control goes on to save and commit.
	 */
	@Override
	@SuppressWarnings("restriction")
	public void run() {
		try {
			LicenseContent licenseContent = null;
			// Tries each time until content is non-null; a caught failure asks the user first, as
			// in CVSCheckOutAction.
			while (licenseContent == null) {
				try {
					// Here an unknown mode throws licenseCheckFailedMessage; the check-out action
					// uses unknownLicenseMode.
					if (LicenseKeyConfig.getKeyMode() == 1
							|| LicenseKeyConfig.getKeyMode() == 4) {
						licenseContent = LicenseManager.getLicense().getContent();
					} else if (LicenseKeyConfig.getKeyMode() == 3) {
						License l = LicenseServer
								.getInstance().getLicense();
						byte[] signature = DatatypeConverter
								.parseHexBinary(l.getModelDataSignature());
						byte[] licenseData = DatatypeConverter
								.parseHexBinary(l.getMessage());
						Signature sig = Signature.getInstance(new EncodedString(
								new long[] { -3324808917914538811L,
										-3115036010294539395L,
										4790671793363594163L }).toString());
						PublicKey pk = LicenseKeys.getPublicKey();
						if (pk != null) {
							sig.initVerify(pk);
							sig.update(licenseData);
							if (!sig.verify(signature))
								throw new Exception();
						}

						byte[] licenseExtraBytes = DatatypeConverter
								.parseHexBinary(l.getLicenseData());
						ObjectInputStream ois = new ObjectInputStream(
								new ByteArrayInputStream(licenseExtraBytes));
						LData licenseExtra = (LData) ois
								.readObject();

						// The license must belong to this machine
						HIA info = HIA.createInstance();
						if (info != null) {
							if (!Arrays.equals(info.getHash(),
									licenseExtra.getHardwareInformationHash())) {
								throw new Exception();
							}
						}
						licenseContent = new LicenseContent();
						licenseContent.setExtra(licenseExtra);
					} else if (LicenseKeyConfig.getKeyMode() == 2) {
						// Same lock as CVSCheckOutAction, so the two actions' dongle sessions run
						// one at a time.
						synchronized (Dongle.class) {
							Dongle wlLicense = Dongle.find(DongleSession.VENDOR_CODE);
							DongleSession riemannium = new DongleSession(wlLicense);

							// Random challenge that the server has to sign
							StringBuilder message = new StringBuilder();
							Random rnd = new Random();
							for (int i = 0; i < 40; i++) {
								message.append(rnd.nextInt(10));
							}
							String replyMessage = message.toString();

							SignedRequest req1 = new SignedRequest(replyMessage.getBytes());
							req1.setHardwareHash(LicenseManager.hardwareHashBytes);
							riemannium.execute(req1);

							byte[] reply = req1.getSignature();

							java.security.Signature signature;
							signature = java.security.Signature
									.getInstance("SHA1withRSA");
							PublicKey pk = LicenseKeys.getPublicKey();
							if (pk != null) {
								signature.initVerify(pk);
								signature.update(replyMessage.getBytes());
								if (!signature.verify(reply))
									throw new Exception();
							}

							ReadLicenseCommand req2 = new ReadLicenseCommand(false);
							req2.setId(LicenseManager.hardwareHashBytes);
							riemannium.execute(req2);

							licenseContent = req2.getLicenseContent();
						}
					} else
						throw new Exception(UiMessages.licenseCheckFailedMessage);
				} catch (Exception e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					// Choice 0 makes the reflective call, and its failure becomes an
					// IllegalStateException that the outer catch handles. Choice 1 starts
					// activation outside dongle mode. Choice 2 and other values loop again.
					switch (LicenseGuard.askRetry()) {
					case 0:
						try {

							java.lang.Class.forName(
									new EncodedString(new long[] { -4245313438466783589L,
											3817369350433706829L,
											-1333480530263546341L })
											.toString())
									.getMethod(
											new EncodedString(new long[] {
													6302221240974918402L,
													7343216803912882386L })
													.toString(),
											new java.lang.Class[] { int.class })
									.invoke(null, 0);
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
			// Requires bit 4 or bit 8 of modification, and edition 74. For example, modification 8
			// passes with edition 74, and modification 0 never does.
			long modification = ((LData) licenseContent.getExtra())
					.getModification();
			if ((((modification & 4L) != 4L) && ((modification & 8L) != 8L))
					|| LicenseManager.getEdition() != 74) {
				MessageDialog.openInformation(workbenchWindow.getShell(),
						"MireMex", UiMessages.editionNotSupportedMessage);
				return;
			}
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			switch (LicenseGuard.askRetry()) {
			case 0:
				try {

					java.lang.Class
							.forName(
									new EncodedString(new long[] { -4245313438466783589L,
											3817369350433706829L,
											-1333480530263546341L }).toString())
							.getMethod(
									new EncodedString(new long[] { 6302221240974918402L,
											7343216803912882386L }).toString(),
									new java.lang.Class[] { int.class })
							.invoke(null, 0);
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
		// Fails if selectionChanged has never stored a model.
		Assert.isNotNull(model);
		// Saving comes first so that the commit works on the file as saved on disk; if saving
		// fails or is refused, nothing is committed.
		boolean res = SaveAction.saveDirtyModel(model);
		if (!res)
			return;

		String root = CVSHelper.getRoot(modelFolder);

		// With password saving enabled, the stored password for the parsed root is used. Otherwise
		// a dialog asks for it, showing the root's user name. The entered password is stored only
		// when none is stored for that root yet, and cancelling the dialog ends the action.
		if (CVSPasswordStore.isPasswordSavingEnabled())
			commitModel(root, CVSPasswordStore.getPassword(CVSRoot
					.parse(root)));
		else {
			String userName = CVSHelper.getUserName(root);
			CVSPasswordDialog cvsPasswordDialog = new CVSPasswordDialog(
					workbenchWindow.getShell(), root, userName, null);
			if (cvsPasswordDialog.open() == Dialog.OK) {
				String password = cvsPasswordDialog.getPassword();
				if (!CVSPasswordStore.hasPassword(
						CVSRoot.parse(root)))
					CVSPasswordStore.setPassword(
							CVSRoot.parse(root), password);
				commitModel(root, password);
			}
		}

	}

	/**
	 * Checks only the model file's status, and only the locally-modified case walks the folder. In
	 * the up-to-date and needs-update cases a message is shown, but status stays true from
	 * execute, so the revision is still refreshed. A null root skips CVS entirely.
	 */
	private void commitModel(String root, String password) {

		boolean status = false;
		IWorkbenchWindow win = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		String fileName = model.getFileName();
		File dir = new File(modelFolder);
		// The model file is checked on its own, while folderFiles holds the folder whose direct
		// children are committed.
		File[] resources = { new File(fileName) };

		File[] folderFiles = { dir };
		if (root != null) {
			CVSStatusCommand command = new CVSStatusCommand(win.getShell(), CVSRoot
					.parse(root));
			command.setPassword(password);
			command.setLocalPath(modelFolder);

			command.setFiles(resources);

			status = command.execute();

			if (status) {
				CVSFileStatus res = command.getFileStatus();
				if (res != null) {
					switch (res) {
					case up_to_date:
						MessageDialog.openInformation(win.getShell(),
								UiMessages.cvsTitle, UiMessages.upToDateMessage);

						break;
					case locally_modifyed:

						status = commitFolderFiles(root, password, win,
								folderFiles);
						break;
					case needs_checkout:
					case needs_merge:
						MessageDialog.openInformation(win.getShell(),
								UiMessages.cvsTitle, UiMessages.needsUpdateMessage);

						break;
					default:
						break;
					}
				}
			}
		}
		if (status) {
			updateFileRevision(win);
		}
	}

	/**
	 * Takes only direct files of the folder and skips subdirectories, with no recursion. Each file
	 * is handled by its own status: up to date is left alone, locally modified is committed, needs
	 * checkout is updated, and unknown is added and then committed. Any other status is left
	 * alone. allOk records a failure but does not stop the loop; for example, with three files,
	 * cancelling the second one's commit still processes the third, and the method returns false.
	 */
	private boolean commitFolderFiles(String root, String password,
			IWorkbenchWindow win, File[] folderFiles) {
		boolean status = true;
		boolean allOk = true;

		File[] files = folderFiles[0].listFiles();
		for (File file : files) {
			if (file.isFile()) {
				CVSStatusCommand command = new CVSStatusCommand(win.getShell(), CVSRoot
						.parse(root));
				command.setPassword(password);
				command.setLocalPath(modelFolder);

				File[] resources1 = { file };
				command.setFiles(resources1);

				status = command.execute();

				if (status) {
					CVSFileStatus res = command.getFileStatus();
					if (res != null) {
						switch (res) {
						case up_to_date:
							break;
						case locally_modifyed:
							status = commitFile(root, password, win,
									resources1);
							break;
						case needs_checkout:
							status = updateFile(root, password, win,
									resources1);
							break;
						case unknown:
							status = addFile(root, password, win, resources1);
							if (status)
								status = commitFile(root, password, win,
										resources1);
							break;
						default:
							break;
						}
					}
				}
				allOk &= status;
			}
		}
		return allOk;
	}

	/**
	 * Each file gets its own wizard for the commit comment. Cancelling returns false, which counts
	 * as a failure for the caller's allOk.
	 */
	private boolean commitFile(String root, String password,
			IWorkbenchWindow win, File[] resources) {
		boolean status = false;
		CVSCommitWizard commitWizard = new CVSCommitWizard(resources[0].getName());

		WizardDialog wizardDialog = new WizardDialog(win.getShell(),
				commitWizard);
		if (wizardDialog.open() == Dialog.OK) {
			CVSCommitCommand commit = new CVSCommitCommand(win
					.getShell(), CVSRoot.parse(root));
			commit.setPassword(password);
			commit.setComment(commitWizard.getComment());
			commit.setLocalPath(modelFolder);
			commit.setFiles(resources);
			System.out.println("ShareWizard.performFinish() Commit command : "
					+ commit.getCommand().getCVSCommand());

			status = commit.execute();
		}
		return status;
	}

	/**
	 * A CVS add only schedules the file, which is why the unknown-status case follows a successful
	 * add with commitFile.
	 */
	private boolean addFile(String root, String password,
			IWorkbenchWindow win, File[] resources) {
		CVSAddCommand addc = new CVSAddCommand(win.getShell(), CVSRoot
				.parse(root));
		addc.setPassword(password);
		addc.setLocalPath(modelFolder);
		addc.setFiles(resources);

		System.out.println("ShareWizard.performFinish() Add command : "
				+ addc.getCommand().getCVSCommand());

		return addc.execute();

	}

	/**
	 * Sets the options that create missing directories, prune empty ones and fetch a clean copy,
	 * matching CVS update -d, -P and -C. It is used only for files whose status is needs checkout.
	 */
	private boolean updateFile(String root, String password,
			IWorkbenchWindow win, File[] resources) {

		CVSUpdateCommand uc = new CVSUpdateCommand(win.getShell(), CVSRoot
				.parse(root));
		uc.setPassword(password);
		uc.setLocalPath(modelFolder);
		uc.setFiles(resources);
		((UpdateCommand) uc.getCommand()).setBuildDirectories(true);
		((UpdateCommand) uc.getCommand()).setPruneDirectories(true);
		((UpdateCommand) uc.getCommand()).setCleanCopy(true);

		System.out.println("ShareWizard.performFinish() Update command : "
				+ uc.getCommand().getCVSCommand());

		return uc.execute();
	}

	/**
	 * Reads the revision of model name plus ".alp" from the folder's CVS/Entries. For example,
	 * model Plant in /work/plant looks up Plant.alp in /work/plant/CVS/Entries. A null revision
	 * leaves the model and the view unchanged, and an IOException is logged.
	 */
	private void updateFileRevision(IWorkbenchWindow win) {

		String entriesFilePath = modelFolder + System.getProperty("file.separator")
				+ "CVS" + System.getProperty("file.separator") + "Entries";
		String alpFileName = model.getName() + ".alp";
		try {
			String revision = CVSHelper.getFileRevision(alpFileName,
					entriesFilePath);
			if (revision != null) {
				model.setCvsFileRevision(revision);
				IViewPart view = win.getActivePage().findView(
						"com.miremex.views.modeltree.ModelTreeView");
				if (view != null) {
					ModelTreeView mtView = (ModelTreeView) view;
					mtView.getViewer().refresh();

				}
			}
		} catch (IOException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			e.printStackTrace();
		}

	}

	/**
	 * Enables the action only for exactly one selected model whose folder is already shared; that
	 * model and its folder then become the target of run.
	 */
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		super.selectionChanged(part, selection);
		boolean enabled = false;
		// Reads the inherited actualSelecton after the superclass has handled the change.
		List<Model> sel = ActionUtilities.getSelectedModels(actualSelecton);
		if (sel.size() == 1) {
			Model el = (Model) sel.get(0);
			enabled = CVSHelper.isAlreadyShared(el.getModelFolder());
			if (enabled) {
				model = el;
				modelFolder = model.getModelFolder();
			}
		}
		setEnabled(enabled);
	}
}
