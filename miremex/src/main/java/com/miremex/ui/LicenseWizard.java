/*
 * Runs the product's licensing dialog as a JFace wizard. The first page offers several routes:
 * registering to get a permanent key (user details, then a hardware hash, then sending or copying
 * the request, then pasting the key), pasting a key directly, activating from a dongle with an
 * optional PIN, or leasing, checking or releasing a license from a license server. getNextPage is
 * the single dispatcher. It maps the page being left to a private handler, and each handler
 * returns either the next page or the page the user must retry. Slow work runs through the
 * container's run(true, false, …), in a separate thread that cannot be cancelled. Task objects
 * record their result page and error in fields, and the wizard reads those fields after run
 * returns. Fields shared across steps are licenseContent, userData, hardwareInfo and failCount.
 * Written key files use a backup, write and restore sequence.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.actions.help.DongleUpdateAction;
import com.miremex.application.MireMexApplication;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.application.MireMexWorkbenchAdvisor;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseManager;
import com.miremex.internal.util.HttpUtils;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;
import com.google.gson.stream.MalformedJsonException;
import com.xj.miremex.application.LData;
import com.xj.miremex.application.RData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

public final class LicenseWizard extends Wizard {

	/**
	 * The image manager
	 */
	protected static final ImageManager images = new ImageManager(
			MireMexUIPlugin.getDefault().getBundle().getSymbolicName());

	/**
	 * Created only in addPages when a dongle update is available. When it stays null,
	 * runDongleUpdate does nothing.
	 */
	private DongleUpdateAction dongleUpdateAction;

	private LicenseSelectionPage selectionPage;

	private TextPastePage keyPage;

	private PinCodePage requestPage;

	private RegistrationPage userInfoPage;

	private AboutPage donglePage;

	private IconMessagePage hardwarePage;

	private MessageWizardPage finishPage;

	/**
	 * Encoded registration payload. It starts empty and is replaced only when a non-empty hardware
	 * hash was obtained, so the clipboard copy and the posted request can carry an empty string.
	 */
	private String hardwareInfo = ""; //$NON-NLS-1$

	/**
	 * Filled first from the registration page and then with the hardware hash in
	 * collectHardwareInfo. The same instance is later read by copyToClipboard and
	 * sendActivationRequest.
	 */
	private final RData userData = new RData();

	/**
	 * Incremented only by ActivationTask when a non-zero PIN is rejected, and never reset in this
	 * class. Once it reaches MAX_FAILURES, every later error in requestPermanent shows the warning
	 * and makes the reflective call.
	 */
	private int failCount = 0;

	private static final int MAX_FAILURES = 5;

	/**
	 * Set once the wizard has moved on from the about page.
	 */
	private boolean complete = false;
	/**
	 * The last license read or built by the key, lease or dongle paths. It is reset to null before
	 * each read so that a failed read leaves no stale value. performFinish reads it through
	 * hasPermanentFlag.
	 */
	private LicenseContent licenseContent = null;
	/**
	 * When false, performFinish skips the restart confirmation even on the finish page.
	 */
	private boolean showCompletion = true;

	public void setShowCompletion(boolean showCompletion) {
		this.showCompletion = showCompletion;
	}

	public LicenseWizard() {
		super();
		setWindowTitle(com.miremex.ui.LicenseManager.getProductName() + " " + Messages.wizardTitle); 
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public final void addPages() {
		// The dongle update action exists only when an update is available; the UPDATE_DONGLE
		// option relies on this through runDongleUpdate.
		if (com.miremex.ui.LicenseManager.isDongleUpdateAvailable()) {
			dongleUpdateAction = new DongleUpdateAction();
		}
		selectionPage = new LicenseSelectionPage("p1", Messages.selectionPageTitle, null); //$NON-NLS-1$
		addPage(selectionPage);
		requestPage = new PinCodePage("p2", Messages.pinCodePageTitle, null); //$NON-NLS-1$
		addPage(requestPage);
		userInfoPage = new RegistrationPage("p4", Messages.registrationPageTitle, null); //$NON-NLS-1$
		addPage(userInfoPage);
		donglePage = new AboutPage("p5", Messages.aboutPageTitle, null); //$NON-NLS-1$
		addPage(donglePage);
		keyPage = new TextPastePage("p8", Messages.keyPageTitle, null, Messages.keyPageDescription); //$NON-NLS-1$
		addPage(keyPage);
		hardwarePage = new IconMessagePage("p9", Messages.hardwarePageTitle, null); //$NON-NLS-1$
		addPage(hardwarePage);
		finishPage = new MessageWizardPage("p10", Messages.finishPageTitle, null); //$NON-NLS-1$
		addPage(finishPage);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
	 */
	@Override
	public final IWizardPage getNextPage(IWizardPage page) {
		// p stays null for pages with no branch, such as the finish page, and JFace treats a null
		// next page as the end of the wizard.
		IWizardPage p = null;
		if (page == selectionPage) {
			// An incomplete selection keeps the user on the same page instead of running any
			// handler.
			if (!selectionPage.isComplete()) {
				return selectionPage;
			}
			p = nextFromSelection();
		} else if (page == requestPage) {
			p = requestPermanent();
		} else if (page == userInfoPage) {
			if (!userInfoPage.isComplete()) {
				return userInfoPage;
			}
			p = collectHardwareInfo();
		} else if (page == hardwarePage) {
			// Leaving the hardware page copies the encoded payload to the clipboard and opens the
			// browser before the user is asked for the key.
			copyToClipboard(hardwareInfo, userData);
			p = keyPage;
		} else if (page == keyPage) {
			p = processKeyPage((TextPastePage) page);
		} else if (page == donglePage) {
			// This is the only place that sets complete. p stays null, so nothing follows the
			// about page.
			complete = true;
		}
		// Disables Cancel only when the container is a CustomWizardDialog. In other containers
		// performCancel still refuses while the finish page is shown.
		if (p == finishPage && getContainer() instanceof CustomWizardDialog) {
			CustomWizardDialog customWizardDialog = (CustomWizardDialog) getContainer();
			customWizardDialog.setCancelEnabled(false);
		}
		return p;
	}

	/**
	 * Releases the leased license in a progress runnable. On failure it maps the innermost cause
	 * to a message, writes back the server settings and returns the selection page. On success it
	 * clears the server key, sets key mode 0, clears the key file and refreshes status before
	 * showing the finish page. An InterruptedException is only logged and leaves fail false, so
	 * the success branch runs.
	 */
	private IWizardPage connectToServer(final String server, final int port) {
		boolean fail = false;
		selectionPage.setErrorMessage(null);
		try {
			getContainer().run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					monitor.beginTask(Messages.releasingLicense,
							IProgressMonitor.UNKNOWN);
					try {
						com.miremex.ui.LicenseManager.releaseLeasedLicense();
					} catch (Exception ex) {
						// Wrapping in InvocationTargetException is how the container passes the
						// failure back to the catch block below.
						throw new InvocationTargetException(ex);
					}
				}
			});
		} catch (InvocationTargetException ex) {
			// Follows getCause to the bottom of the chain. For example, InvocationTargetException,
			// then Exception, then UnknownHostException leaves throwable at the
			// UnknownHostException. The instanceof tests then see the network error rather than
			// the wrappers.
			Throwable throwable = ex;
			while (throwable.getCause() != null) {
				throwable = throwable.getCause();
			}
			fail = true;
			String msg = null;
			if (throwable instanceof UnknownHostException) {
				msg = String.format(Messages.unknownHost, throwable.getMessage());
			} else if (throwable instanceof MalformedJsonException) {
				msg = Messages.malformedResponse;
			} else if (throwable instanceof SocketTimeoutException) {
				msg = Messages.connectionTimeout;
			} else if (throwable instanceof GeneralSecurityException
					|| throwable instanceof ConnectException) {
				msg = Messages.connectionFailed;
			} else if (throwable instanceof NoRouteToHostException) {
				msg = Messages.noRouteToHost;
			} else if (throwable instanceof SSLHandshakeException) {
				msg = Messages.sslHandshakeFailed;
			} else if (throwable instanceof IOException) {
				msg = Messages.ioError;
			} else if (throwable instanceof NullPointerException) {
				msg = Messages.internalError;
			} else {
				msg = throwable.getMessage() != null ? throwable.getMessage()
						: throwable.toString();
			}
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),
					throwable);
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), msg);
		} catch (InterruptedException ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
		}
		// server and port are the values nextFromSelection read before it stored the newly entered
		// ones. A failure therefore puts the previous settings back into the store.
		if (fail) {
			IPreferenceStore store = MireMexPreferences.getPreferenceStore();
			store.setValue("LicenseServer", server); //$NON-NLS-1$
			store.setValue("LicenseServerPort", port); //$NON-NLS-1$
			return selectionPage;
		} else {
			MireMexWorkbenchAdvisor.removeSoftwareServerKey();
			LicenseKeyConfig.setKeyMode(0);
			LicenseKeyConfig.setKeyFile(null);
			com.miremex.ui.LicenseManager.refreshStatus();
			finishPage.setHeader(Messages.licenseReleasedTitle,
					Messages.licenseReleasedMessage);
			return finishPage;
		}
	}

	private IWizardPage requestPermanent() {
		WizardPage page = requestPage;
		String errorMsg = null;
		try {
			// The PIN text must parse as an int. For example, "12a" throws NumberFormatException,
			// which yields invalidPinCode and keeps requestPage. The parsed number becomes the
			// task's attempts value, and with 0 a rejected PIN neither sets an error nor counts as
			// a failure.
			int attempts = Integer.parseInt(requestPage.getPin());
			ActivationTask task = new ActivationTask();
			task.setAttempts(attempts);
			try {
				getContainer().run(true, false, task);
			} catch (InvocationTargetException e) {
				ErrorHandlingUtils
						.log(MireMexUIPlugin.getDefault(), e);
			} catch (InterruptedException e) {
				ErrorHandlingUtils
						.log(MireMexUIPlugin.getDefault(), e);
			}
			// These fields are read even when run threw. The task's page is finishPage on success,
			// requestPage when the PIN is rejected, and otherwise its initial selectionPage.
			page = task.getPage();
			errorMsg = task.getError();
		} catch (NumberFormatException ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
			errorMsg = Messages.invalidPinCode;
		}
		if (errorMsg != null) {
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), errorMsg);
			// The error is already shown in a dialog, so the page header message is cleared.
			page.setErrorMessage(null);
			if (failCount >= MAX_FAILURES) {
				MessageDialog.openWarning(getShell(), "MireMex", //$NON-NLS-1$
						Messages.tooManyAttempts);
				try {
					// Resolves a class and a static method taking an int from encoded names, then
					// invokes the method with 0. Any failure, including an exception thrown by
					// that method, is rethrown as IllegalStateException.
					Class.forName(new StringDecoder(new long[] { -4245313438466783589L, 3817369350433706829L,
							-1333480530263546341L }).toString())
							.getMethod(new StringDecoder(new long[] { 6302221240974918402L, 7343216803912882386L })
									.toString(), int.class)
							.invoke(null, 0);
				} catch (Throwable e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return page;
	}

	/**
	 * The wizard always opens on the selection page, whatever order addPages used.
	 */
	public IWizardPage getStartingPage() {
		return selectionPage;
	}

	private final boolean isWrappedKey(String key) {

		// Both an encoded prefix and an encoded suffix must match. processKeyPage then removes
		// exactly three characters from each end.
		if (key.startsWith(new StringDecoder(new long[] { 8157872658857117341L, -7988006655537634489L }).toString())
				&& key.endsWith(new StringDecoder(new long[] { 4021856577359615465L, 642740528627315151L }).toString())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Processes the key page; the key text is already in base64.
	 */
	private final IWizardPage processKeyPage(TextPastePage keyPage) {

		// The text arrives trimmed and with the substring named by readKeyText removed, so the
		// start and end checks see no surrounding whitespace.
		String keyInBase64 = readKeyText(keyPage);
		if (!isWrappedKey(keyInBase64)) {

			String message = LicenseMessages.invalidKeyFormat + "\n\n" //$NON-NLS-1$
					+ LicenseMessages.invalidKeyHint; 
			MessageDialog.openError(null, LicenseMessages.errorTitle, message);
			keyPage.clearText();
			return keyPage;
		} else {
			// Keeps the characters between the first three and the last three. For example, a
			// 10-character input keeps indexes 3 to 6, which is four characters.
			keyInBase64 = keyInBase64.substring(3, keyInBase64.length() - 3);
		}

		File file = com.miremex.ui.LicenseManager.primaryLicenseFile();
		File oldfile = null;
		try {
			// Moves any existing key aside and returns the backup file, or null if there was no
			// key. An exception here lands in the outer catch and is reported as a backup failure.
			oldfile = backupFile(file);
			FileOutputStream fos = null;
			try {
				try {
					// A failure to create the directory is ignored. If the directory is really
					// missing, the FileOutputStream below fails and the inner catch handles it.
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
				} catch (Throwable e) {
				}
				fos = new FileOutputStream(file);
				// Converts the text to bytes with a charset whose name comes from an encoded
				// string, decodes the base64, and writes the resulting raw bytes as the key file.
				fos.write(Base64.decodeBase64(keyInBase64.getBytes(new StringDecoder(new long[] {
						-4730259157190885156L, 659957456766754451L }).toString())));
			} catch (Throwable e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), LicenseMessages.keyWriteFailed + "\n\n" //$NON-NLS-1$
						+ file.getAbsolutePath());
				// Puts the previous key back. Returning null leaves the wizard without a next
				// page.
				restoreFile(file, oldfile);
				return null;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Throwable e) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					}
				}
			}
		} catch (Throwable e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), 
					LicenseMessages.keyBackupFailed + "\n\n" + LicenseMessages.keyBackupHint); 
			keyPage.clearText();
			return keyPage;
		}

		// Resetting first lets the finally block use a null value as the signal to roll back.
		licenseContent = null;
		try {
			licenseContent = com.miremex.ui.LicenseManager.readLicense(file);
			// The returned modification value is discarded. The call matters only because it
			// throws when the license fails validation.
			com.miremex.ui.LicenseManager.validateLicense(licenseContent).getModification();
		} catch (DongleException2 de) {
			// The user's answer selects the action. 0 restores the previous file and makes the
			// reflective call, 1 opens support, and any other value does nothing more.
			// licenseContent is then cleared so that the finally block restores the old key.
			switch (LicenseGuard.askRetryWithLabels(de, null, null, LicenseMessages.licenseCheckTitle)) {
			case 0:
				try {
					restoreFile(file, oldfile);
					Class.forName(new StringDecoder(new long[] { -4245313438466783589L, 3817369350433706829L,
							-1333480530263546341L }).toString())
							.getMethod(new StringDecoder(new long[] { 6302221240974918402L, 7343216803912882386L })
									.toString(), int.class)
							.invoke(null, 0);
				} catch (Exception e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				}
				break;
			case 1:
				LicenseGuard.openSupport(de);
				break;
			default:
				// continue
			}
			licenseContent = null;
		} catch (DongleException e) {
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), LicenseMessages.invalidLicense);
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), LicenseMessages.invalidLicense + "\n\n" //$NON-NLS-1$
					+ LicenseMessages.invalidLicenseHint); 
			licenseContent = null;
		} finally {
			// Because this block returns, a null license always ends on the key page, whichever
			// catch ran. The old key is restored and re-read, and the license state is reloaded so
			// that the previously active license is used again.
			if (licenseContent == null) {
				if (oldfile != null) {
					restoreFile(file, oldfile);
					try {
						com.miremex.ui.LicenseManager.readLicense(file);
						com.miremex.ui.LicenseManager.getLicenseState().reload();
					} catch (Throwable e) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					}
				}
				keyPage.clearText();
				return keyPage;
			}
		}
		// The new license is installed first. Only then is the backup deleted, because the pasted
		// key is being kept.
		applyLicense(licenseContent);
		deleteBackupKey();
		try {
			// Key modes used in this class: 0 after a release, 1 for a pasted key, 2 for a dongle,
			// 3 after a server license check, and 4 for a leased key file. Leaving mode 3 first
			// resets the server-side license manager.
			if (LicenseKeyConfig.getKeyMode() == 3) {
				LicenseManager.getInstance().reset();
			}
			LicenseKeyConfig.setKeyMode(1);
			LicenseKeyConfig.setKeyFile(file);
			LicenseKeyConfig.savePreferences();
		} catch (Throwable e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			MessageDialog.openError(null, "MireMex", //$NON-NLS-1$
					LicenseMessages.licenseSaveFailed);
			// Config save failed. The license has already been applied and the backup deleted, but
			// the user stays on the key page.
			return keyPage;
		}
		return finishPage;
	}

	/**
	 * Removes the backup copy after a pasted key has been accepted. A failure is only logged.
	 */
	private void deleteBackupKey() {
		try {
			File bfile = com.miremex.ui.LicenseManager.backupLicenseFile();
			if (bfile != null && bfile.exists()) {
				bfile.delete();
			}
		} catch (Throwable e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),
					"Unable to delete backup key file", e); //$NON-NLS-1$
		}
	}

	/**
	 * Deletes the current key and renames the backup into its place. Only a thrown exception leads
	 * to the dialog; the boolean results of delete and renameTo are not checked.
	 */
	private void restoreFile(File file, File oldfile) {
		try {
			file.delete();
			oldfile.renameTo(file);
		} catch (Throwable e) {
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), LicenseMessages.keyRestoreFailed
					+ "\n\n" + oldfile.getAbsolutePath()); //$NON-NLS-1$
		}
	}

	/**
	 * Deletes any stale backup first so that the rename has a free target. Returns null when the
	 * key file did not exist, which tells callers there is nothing to restore.
	 */
	private File backupFile(File file) {
		File oldfile = null;
		if (file.exists()) {
			oldfile = com.miremex.ui.LicenseManager.backupLicenseFile();
			if (oldfile.exists()) {
				oldfile.delete();
			}
			file.renameTo(oldfile);
		}
		return oldfile;
	}

	private String readKeyText(TextPastePage keyPage) {
		String text = keyPage.getText().trim();
		// Removes every occurrence of the value of a system property, whose name comes from an
		// encoded string, and puts an encoded string in its place. Pattern.quote makes the
		// property value match literally instead of as a regex.
		text = text.replaceAll(Pattern.quote(System.getProperty(new StringDecoder(new long[] {
				-5556182205494689718L, -355023355497884271L, 1616707419191272657L }).toString())),
				new StringDecoder(new long[] { -5217578878472588300L }).toString());
		return text;
	}

	/**
	 * Stores license type 2 under a version-specific key, then validates the license again and
	 * installs its data. Failures are handled here and not reported to callers, who continue as if
	 * installation had succeeded.
	 */
	private void applyLicense(LicenseContent licenseContent) {
		String bundleVersion = MireMexApplication.getBundleVersion();
		// The bundle version is part of the key, so each version keeps its own type. For example,
		// version "1.2" gives "MireMex.LicenseType1.2".
		MireMexPreferences.getPreferenceStore().setValue("MireMex.LicenseType" + bundleVersion, 2);
		try {
			com.miremex.ui.LicenseManager.installData(com.miremex.ui.LicenseManager.validateLicense(licenseContent));
		} catch (DongleException2 de) {
			switch (LicenseGuard.askRetryWithLabels(de, null, null, LicenseMessages.licenseCheckTitle)) {
			case 0:
				try {
					Class.forName(new StringDecoder(new long[] { -4245313438466783589L, 3817369350433706829L,
							-1333480530263546341L }).toString())
							.getMethod(new StringDecoder(new long[] { 6302221240974918402L, 7343216803912882386L })
									.toString(), int.class)
							.invoke(null, 0);
				} catch (Exception e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				}
				break;
			case 1:
				LicenseGuard.openSupport(de);
				break;
			default:
				// continue
			}
		} catch (DongleException e) {
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), LicenseMessages.invalidLicense, e);
		} catch (LicenseInstallException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private IWizardPage checkLicenseServer(final String server, final int port) {
		boolean fail = false;
		selectionPage.setErrorMessage(null);
		LicenseServerTask task = new LicenseServerTask();
		try {
			getContainer().run(true, false, task);
		} catch (InvocationTargetException ex) {
			Throwable throwable = ex;
			while (throwable.getCause() != null) {
				throwable = throwable.getCause();
			}
			fail = true;
			String msg = null;
			if (throwable instanceof DongleException2) {
				msg = String.format("%s", //$NON-NLS-1$
						throwable.getMessage());
			} else if (throwable instanceof UnknownHostException) {
				msg = String.format(Messages.unknownHost,
						throwable.getMessage());
			} else if (throwable instanceof MalformedJsonException) {
				msg = Messages.malformedResponse;
			} else if (throwable instanceof SocketTimeoutException) {
				msg = Messages.connectionTimeout;
			} else if (throwable instanceof GeneralSecurityException
					|| throwable instanceof ConnectException) {
				msg = Messages.connectionFailed;
			} else if (throwable instanceof NoRouteToHostException) {
				msg = Messages.noRouteToHost;
			} else if (throwable instanceof IOException) {
				msg = Messages.ioError;
			} else if (throwable instanceof NullPointerException) {
				msg = Messages.internalError;
			} else {
				msg = throwable.getMessage() != null ? throwable.getMessage()
						: throwable.toString();
			}
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),
					throwable);
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), msg);
		} catch (InterruptedException ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
		}
		if (fail) {
			IPreferenceStore store = MireMexPreferences.getPreferenceStore();
			store.setValue("LicenseServer", server); //$NON-NLS-1$
			store.setValue("LicenseServerPort", port); //$NON-NLS-1$
			return selectionPage;
		}
		return finishPage;
	}

	/**
	 * Turns a PageResult into a page and shows its message when it carries an error. An error with
	 * no message is logged, shown and then thrown as IllegalArgumentException, so
	 * requestLeaseLicense must always supply a message along with an error.
	 */
	private IWizardPage processLeaseLicense(final String server, final int port) {
		PageResult result = requestLeaseLicense(server, port);

		if (result.hasError()) {
			if (result.getMessage() != null) {
				ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), result.getMessage(), null);
			} else {
				String errMsg = "Internal error:: processLeaseLicense" + " - WizardPageErrorProxy with {page, true, null}";
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), errMsg);
				ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), errMsg, null);
				throw new IllegalArgumentException(errMsg);
			}
		}

		return result.getPage();
	}

	/**
	 * Fetches key data from the server in a progress runnable, using the host name and user name.
	 * The key bytes are written to the secondary license file, then read, applied and marked as
	 * key mode 4. Failures return the selection page with a message instead of showing it, except
	 * for the dialogs raised below.
	 */
	private PageResult requestLeaseLicense(final String server, final int port) {
		boolean fail = false;
		String msg = null;
		selectionPage.setErrorMessage(null);

		// Used when the local host name cannot be resolved; the lookup exception is ignored.
		String hostName = "NOT DEFINED";
		String name = System.getProperty("user.name");
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
		}

		com.miremex.internal.application.licenseserver.KeyFetchTask task = new com.miremex.internal.application.licenseserver.KeyFetchTask(hostName,
				name);
		try {
			getContainer().run(true, false, task);
			// Hex text becomes bytes; for example, "0A1F" gives {0x0A, 0x1F}. An odd-length or
			// non-hex string makes parseHexBinary throw IllegalArgumentException, which propagates
			// out of this method.
			byte keyData[] = DatatypeConverter.parseHexBinary(task.getFirstKey());

			File file = com.miremex.ui.LicenseManager.secondaryLicenseFile();
			String publicKey = task.getSecondKey();
			// The server's public key is optional. If present, it is checked and then stored in
			// preferences. A failed check is logged and shown and sets fail, but the key file is
			// still written below.
			if (publicKey != null) {
				try {
					com.miremex.ui.LicenseManager.checkServerKey(new LData(), publicKey);
					MireMexPreferences.getPreferenceStore().setValue(
							"MireMex.ServerPublicStore", //$NON-NLS-1$
							publicKey);
				} catch (Exception e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					fail = true;
					ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), e.getMessage() != null ? e
							.getMessage() : e.toString(), null);
				}
			}
			try {
				FileOutputStream fos = null;
				try {
					try {
						// The same directory and write handling as for pasted keys, except that no
						// backup is taken before the secondary file is overwritten.
						if (!file.getParentFile().exists()) {
							file.getParentFile().mkdirs();
						}
					} catch (Throwable e) {
					}
					fos = new FileOutputStream(file);
					fos.write(keyData);
				} catch (Throwable e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					return new PageResult(selectionPage, true, LicenseMessages.keyWriteFailed + "\n\n" //$NON-NLS-1$
							+ file.getAbsolutePath());
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (Throwable e) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
						}
					}
				}
			} catch (Throwable e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				return new PageResult(selectionPage, true,
						LicenseMessages.keyBackupFailed + "\n\n" + LicenseMessages.keyBackupHint); //$NON-NLS-1$
			}

			// Reset so that no license from an earlier path remains if this read fails.
			licenseContent = null;
			try {
				licenseContent = com.miremex.ui.LicenseManager.readLicense(file);
			} catch (DongleException2 ex) {
				// The inner try keeps a failing dialog from escaping; such a failure is only
				// printed. The returned message is shown again by processLeaseLicense.
				try {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
					switch (LicenseGuard.askRetryWithLabels(ex, null, null, LicenseMessages.licenseCheckTitle)) {
					case 0:
						try {
							Class.forName(new StringDecoder(new long[] { -4245313438466783589L, 3817369350433706829L,
									-1333480530263546341L }).toString())
									.getMethod(new StringDecoder(new long[] { 6302221240974918402L,
											7343216803912882386L }).toString(), int.class)
									.invoke(null, 0);
						} catch (Exception e) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
						}
						break;
					case 1:
						LicenseGuard.openSupport(ex);
						break;
					default:
						// continue
					}
				} catch (Exception e) {
					System.err.println("Error during opening error message dialog");
				}
				return new PageResult(selectionPage, true, LicenseMessages.invalidLicense);
			} catch (DongleException ex) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
				String exMsg = ex.getMessage();
				// The detailed dialog appears only when the exception carries a non-empty message.
				// processLeaseLicense shows the returned invalidLicense text in every case.
				if ((exMsg != null) && !"".equals(exMsg)) {
					ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), LicenseMessages.invalidLicense, ex);
				}
				return new PageResult(selectionPage, true, LicenseMessages.invalidLicense);
			} catch (Exception ex) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
				return new PageResult(selectionPage, true,
						LicenseMessages.invalidLicense + "\n\n" + LicenseMessages.invalidLicenseHint);
			}

			this.applyLicense(licenseContent);
			try {
				if (LicenseKeyConfig.getKeyMode() == 3) {
					LicenseManager.getInstance().reset();
				}
				LicenseKeyConfig.setKeyMode(4);
				LicenseKeyConfig.setKeyFile(file);
				LicenseKeyConfig.savePreferences();
			} catch (Throwable e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				return new PageResult(selectionPage, true, LicenseMessages.licenseSaveFailed);
			}
			return new PageResult(finishPage, false, null);
		} catch (InvocationTargetException ex) {
			Throwable throwable = ex;
			while (throwable.getCause() != null) {
				throwable = throwable.getCause();
			}
			fail = true;
			if (throwable instanceof UnknownHostException) {
				msg = String.format(Messages.unknownHost,
						throwable.getMessage());
			} else if (throwable instanceof MalformedJsonException) {
				msg = Messages.malformedResponse;
			} else if (throwable instanceof SocketTimeoutException) {
				msg = Messages.connectionTimeout;
			} else if (throwable instanceof GeneralSecurityException
					|| throwable instanceof ConnectException) {
				msg = Messages.connectionFailed;
			} else if (throwable instanceof NoRouteToHostException) {
				msg = Messages.noRouteToHost;
			} else if (throwable instanceof SSLHandshakeException) {
				msg = Messages.sslHandshakeFailed;
			} else if (throwable instanceof IOException) {
				msg = Messages.ioError;
			} else if (throwable instanceof NullPointerException) {
				msg = Messages.internalError;
			} else {
				msg = throwable.getMessage() != null ? throwable.getMessage()
						: throwable.toString();
			}
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), throwable);
		} catch (InterruptedException ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
		}
		// As in connectToServer, a failure writes the previously stored server and port back
		// before returning to the selection page.
		if (fail) {
			IPreferenceStore store = MireMexPreferences.getPreferenceStore();
			store.setValue("LicenseServer", server); //$NON-NLS-1$
			store.setValue("LicenseServerPort", port); //$NON-NLS-1$
			return new PageResult(selectionPage, fail, msg);
		}
		return new PageResult(finishPage, fail, msg);
	}

	/**
	 * Persists the four registration fields and saves the store at once, before any network or
	 * hardware step can fail.
	 */
	private void saveUserInfo() {
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		RegistrationPage page = userInfoPage;
		store.setValue("MireMex.UserFirstName", page.getFirstName()); //$NON-NLS-1$
		store.setValue("MireMex.UserLastName", page.getLastName()); //$NON-NLS-1$
		store.setValue("MireMex.UserCompanyName", page.getCompanyName()); //$NON-NLS-1$
		store.setValue("MireMex.UserEmail", page.getEmail()); //$NON-NLS-1$
		MireMexPreferences.save();
	}

	/**
	 * Saves the user details, sends the registration only when the terms are accepted (its error
	 * is only logged), computes the hardware hash off the UI thread and then posts the activation
	 * request. A failed post leads to the hardware page, where the user sends the request
	 * manually. Success and other errors both continue to the about page.
	 */
	private final IWizardPage collectHardwareInfo() {
		saveUserInfo();
		try {

			final RegistrationPage page = userInfoPage;

			Optional<Throwable> error;
			if (page.isTermsAccepted()) {
				error = sendRegistration(page.getEmail(),
						page.getFirstName(),
						page.getLastName(),
						page.getCountry(),
						page.getState());
			} else {
				error = Optional.empty();
			}

			error.ifPresent(e -> {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			});

			// Single-element arrays let the anonymous runnable set flags that are read after run
			// returns; a plain local boolean could not be assigned from inside it.
			final boolean[] noHIA = new boolean[1];
			final boolean[] emptyHash = new boolean[1];

			page.fillRequest(userData);

			// The runnable runs in a forked thread, so it only records problems. The dialogs below
			// open after run returns, on the calling thread.
			getContainer().run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) {
					byte[] data = null;
					HIA hia = HIA.createInstance();
					if (hia != null) {
						data = hia.getHash();
						if (data == null || data.length == 0) {
							emptyHash[0] = true;
						}
					} else {
						noHIA[0] = true;
					}

					// Only a non-empty hash updates userData and hardwareInfo. Otherwise
					// hardwareInfo keeps its previous value, which is initially the empty string.
					if (data != null && data.length > 0) {
						userData.setHardwareInformationHash(data);
						hardwareInfo = CipherUtils.encode(userData);
						if (hardwareInfo == null) {
							hardwareInfo = ""; //$NON-NLS-1$
						}
					}
				}
			});
			if (noHIA[0]) {
				MessageDialog.openError(getShell(), LicenseMessages.errorTitle,
						LicenseMessages.hardwareInfoUnavailable);
			}
			if (emptyHash[0]) {
				MessageDialog.openError(getShell(), LicenseMessages.errorTitle,
						LicenseMessages.hardwareHashEmpty + "\n\n" //$NON-NLS-1$
								+ LicenseMessages.hardwareHashHint); 
			}
			// hardwareInfo is never null at this point, so the argument check in
			// sendActivationRequest does not reject it. Network errors from the post land in this
			// catch.
			try {
				sendActivationRequest(hardwareInfo, userData);
			} catch (Throwable e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				hardwarePage.setMessage(Messages.sendRequestFailed +
						" " + Messages.sendRequestManually); 
				return hardwarePage;
			}

		} catch (Throwable e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), LicenseMessages.hardwareInfoFailed);
		}
		return donglePage;
	}

	private final IWizardPage nextFromSelection() {
		IWizardPage page = null;
		selectionPage.setErrorMessage(null);

		// A null option would make the switch throw NullPointerException. Any option without a
		// case throws RuntimeException.
		LicenseSelectionPage.LicenseOption selectedOption = selectionPage.getLicenseOption();

		switch (selectedOption) {
		case REQUEST_PERMANENT:
			// The registration page is prepared every time this route is chosen, before it is
			// shown.
			userInfoPage.prepare();
			page = userInfoPage;
			break;
		case ENTER_PERMANENT:
			page = keyPage;
			break;
		case USE_DONGLE:
			page = runActivation();
			break;
		case UPDATE_DONGLE:
			// The update runs synchronously and the wizard stays on the selection page afterwards.
			runDongleUpdate();
			page = selectionPage;
			break;
		case LICENSE_SERVER:
		case LEASE_LICENSE_SERVER:
		case DROP_LEASED_LICENSE_SERVER:
			// The server options store the entered server and port when they differ, but pass the
			// previously stored values to the handlers. For example, with a:80 stored and b:90
			// entered, the store becomes b:90 and the handler receives a:80. On failure the store
			// reverts to a:80.
			IPreferenceStore preferenceStore = MireMexPreferences.getPreferenceStore();
			String existingServerName = preferenceStore.getString("LicenseServer"); //$NON-NLS-1$
			int existingServerPort = preferenceStore.getInt("LicenseServerPort"); //$NON-NLS-1$

			String currentServerName = selectionPage.getServerName();
			int currentServerPort = selectionPage.getServerPort();
			if (!existingServerName.equals(currentServerName)) {
				preferenceStore.setValue("LicenseServer", currentServerName); //$NON-NLS-1$
			}
			if (existingServerPort != currentServerPort) {
				preferenceStore.setValue("LicenseServerPort", currentServerPort); //$NON-NLS-1$
			}

			// LICENSE_SERVER and LEASE_LICENSE_SERVER both take the lease path; only
			// DROP_LEASED_LICENSE_SERVER releases.
			if (selectionPage.getLicenseOption() == LicenseSelectionPage.LicenseOption.LICENSE_SERVER) {
				page = processLeaseLicense(existingServerName, existingServerPort);
			} else if (selectionPage.getLicenseOption() == LicenseSelectionPage.LicenseOption.LEASE_LICENSE_SERVER) {
				page = processLeaseLicense(existingServerName, existingServerPort);
			} else if (selectionPage.getLicenseOption() == LicenseSelectionPage.LicenseOption.DROP_LEASED_LICENSE_SERVER) {
				page = connectToServer(existingServerName, existingServerPort);
			}
			break;
		default:
			throw new RuntimeException();
		}
		return page;
	}

	/**
	 * Runs the dongle activation task
	 * 
	 * @return a wizard page, either finish page or a page to repeat user input
	 *         during failure
	 */
	private IWizardPage runActivation() {
		WizardPage result = null;
		ActivationTask task = new ActivationTask();
		try {
			getContainer().run(true, false, task);
		} catch (InvocationTargetException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		} catch (InterruptedException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		result = task.getPage();
		if (task.getError() != null) {
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), task.getError());
			result.setErrorMessage(null);
		}

		return result;
	}

	private void runDongleUpdate() {
		if (dongleUpdateAction != null) {
			dongleUpdateAction.run();
		}
	}

	/**
	 * Removes the primary software key when a dongle or server license takes over. A failure is
	 * only logged.
	 */
	private final void deleteSoftwareKey() {
		try {
			File softwareKeyFile = com.miremex.ui.LicenseManager.primaryLicenseFile();
			if (softwareKeyFile != null && softwareKeyFile.exists()) {
				softwareKeyFile.delete();
			}
		} catch (Throwable e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),
					"Unable to delete software key", e); //$NON-NLS-1$
		}
	}

	/**
	 * Posts five form fields whose names come from encoded strings: the full name, the email, the
	 * encoded hardware payload, a fixed encoded value and the product code. An exception from
	 * HttpUtils.postMap propagates to collectHardwareInfo.
	 */
	private final void sendActivationRequest(final String info, final RData user) {
		if (info == null || userData == null) {
			throw new IllegalArgumentException();
		}

		final Map<String, String> params = new HashMap<String, String>();
		params.put(new StringDecoder(new long[] { -2570669778118145246L, -7099598264341814884L }).toString(),
				user.getFirstName() + " " //$NON-NLS-1$
				+ user.getLastName());
		params.put(new StringDecoder(new long[] { -8652491483558098466L, -8983985840906684866L }).toString(),
				user.getEmail());
		params.put(new StringDecoder(new long[] { 3470325397695022176L, -4163510117792006418L }).toString(), info);
		params.put(new StringDecoder(new long[] { -1055263987060525956L, -2463128847781462503L }).toString(),
				new StringDecoder(new long[] { 9170939742689232827L, 3439034437130853410L }).toString());
		params.put(new StringDecoder(new long[] { -3504488461999411265L, -4204727834178215300L }).toString(),
				UiUtils.getProductCode());

		HttpUtils.postMap(resolveEndpoint(EndpointType.PERMANENT), params);
	}

	private final void copyToClipboard(String text, RData userData) {
		try {
			// The clipboard object is disposed right after setting the text. Any failure here,
			// including URL encoding, is logged and shown in an error dialog.
			Clipboard clipboard = new Clipboard(getShell().getDisplay());
			TextTransfer textTransfer = TextTransfer.getInstance();
			clipboard.setContents(new String[] { text },
					new Transfer[] { textTransfer });
			clipboard.dispose();
			String url = Messages.activationEndpoint + "?from=" //$NON-NLS-1$
					+ URLEncoder.encode(userData.getFirstName() + " " //$NON-NLS-1$
							+ userData.getLastName(), "UTF-8") //$NON-NLS-1$
					+ "&email=" + URLEncoder.encode(userData.getEmail(), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
			UiUtils.openUrl(url);
		} catch (Throwable e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			MessageDialog.openError(getShell(), "MireMex", LicenseMessages.clipboardFailed //$NON-NLS-1$
					+ " " + e.getMessage()); //$NON-NLS-1$
		}
	}

	@Override
	public final boolean canFinish() {
		IWizardPage currentPage = getContainer().getCurrentPage();
		return currentPage == finishPage || currentPage == donglePage;
	}

	@Override
	public boolean performCancel() {
		if (getContainer().getCurrentPage() == finishPage) {
			return false; // cannot cancel the last page.
		}
		return super.performCancel();
	}

	@Override
	public final boolean performFinish() {
		LicenseKeyConfig.savePreferences();
		com.miremex.ui.LicenseManager.refreshStatus();
		if (showCompletion && getContainer().getCurrentPage() == finishPage) {
			if (selectionPage.getLicenseOption() != LicenseSelectionPage.LicenseOption.DROP_LEASED_LICENSE_SERVER
					&& selectionPage.getLicenseOption() != LicenseSelectionPage.LicenseOption.LICENSE_SERVER) {
				if (hasPermanentFlag()) {
					UiUtils.confirmRestart();
				}
			}
		}
		return true;
	}

	private boolean hasPermanentFlag() {
		// Casts the license extra to LData and tests the fixed mask on its modification value. An
		// extra of any other type throws ClassCastException.
		return com.miremex.ui.LicenseManager.hasFlag(((LData) licenseContent.getExtra()).getModification(), 32768L);
	}

	@Override
	public final IWizardPage getPreviousPage(IWizardPage page) {
		IWizardPage previous = super.getPreviousPage(page);
		// Going back to the key page clears the pasted text, so an earlier key is never
		// resubmitted.
		if (previous instanceof TextPastePage) {
			((TextPastePage) previous).clearText();
		}
		return previous;
	}

	public boolean isComplete() {
		// True only after getNextPage has been called from the about page.
		return complete;
	}

	/**
	 * Shared fields record the outcome for the caller. page starts as the selection page and error
	 * starts as null; the caller reads both after the container's run returns. attempts is passed
	 * to the PIN request.
	 */
	private class ActivationTask implements IRunnableWithProgress {

		private WizardPage page;

		private String error;

		private int attempts;

		public ActivationTask() {
			page = selectionPage;
			error = null;
			attempts = 0;
		}

		@Override
		public void run(IProgressMonitor monitor) {
			// Locking on Dongle.class serializes dongle access within this class loader. The
			// license request below runs after the lock has been released.
			synchronized (Dongle.class) {
				Dongle secureStore = null;
				DongleSession dongle;
				try {
					secureStore = Dongle.find(DongleSession.VENDOR_CODE);
				} catch (IOException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), Messages.dongleOpenFailed, null);
					// Returning early leaves page on the selection page and error null, so the
					// caller shows no second dialog.
					return;
				} catch (UnsatisfiedLinkError e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), Messages.dongleLibraryMissing, null);
					return;
				}
				dongle = new DongleSession(secureStore);
				PinRequest request = new PinRequest(attempts);
				boolean activated;
				try {
					dongle.execute(request);
					activated = request.isAccepted();
					if (!activated) {
						// A rejected PIN with attempts 0 is the first prompt and is not counted.
						// Non-zero attempts set invalidPinCode and increment failCount, which
						// requestPermanent compares with MAX_FAILURES.
						if (attempts != 0) {
							error = Messages.invalidPinCode;
							failCount++;
						}
						page = requestPage;
						return;
					}
				} catch (IOException e) {
					// A communication error here is only logged. Execution then falls through to
					// the dongle license request without a PIN result.
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),
							new StringDecoder(new long[] { -8002299722156077011L, 5244508620948642566L,
									-4870516768354360079L, 8338313217550005254L }).toString(), e);
				}
			}

			try {
				licenseContent = com.miremex.ui.LicenseManager.requestDongleLicense();
				// A null license leaves page on the selection page with no error. Otherwise the
				// license is installed, any server lease is reset, mode 2 is set and both software
				// keys are removed before the finish page is returned.
				if (licenseContent != null) {
					com.miremex.ui.LicenseManager.installLicense(licenseContent);
					if (LicenseKeyConfig.getKeyMode() == 3) {
						LicenseManager.getInstance().reset();
					}
					LicenseKeyConfig.setKeyMode(2);
					deleteSoftwareKey();
					MireMexWorkbenchAdvisor.removeSoftwareServerKey();
					page = finishPage;
				}
			} catch (DongleReadException e) {
				ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), Messages.dongleReadFailed, e);
				error = Messages.dongleReadFailed;
				page = selectionPage;
			} catch (DongleException2 dongleError) {
				// The task runs in a forked thread, so the dialog is opened synchronously on the
				// display thread.
				Display.getDefault().syncExec(new Runnable(){
					@Override
					public void run() {
						try {
							switch (LicenseGuard.askRetryWithLabels(dongleError, null, null, LicenseMessages.licenseCheckTitle)) {
							case 0:
								try {
									Class.forName(new StringDecoder(new long[] { -4245313438466783589L,
											3817369350433706829L, -1333480530263546341L }).toString())
											.getMethod(new StringDecoder(new long[] { 6302221240974918402L,
													7343216803912882386L }).toString(), int.class)
											.invoke(null, 0);
								} catch (Exception e) {
									ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
								}
								break;
							case 1:
								LicenseGuard.openSupport(dongleError);
								break;
							default:
								// continue
							}
						} catch (Exception e) {
							System.err.println("Error during opening error message dialog");
						}
					}
				});
				page = selectionPage;
			} catch (DongleException e) {
				// Only the dialog is shown here. page keeps its current value and error stays
				// null.
				ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), LicenseMessages.invalidLicense, e);
			} catch (Throwable e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				error = Messages.internalError;
				page = selectionPage;
			}

		}

		public WizardPage getPage() {
			return page;
		}

		public void setAttempts(int attempts) {
			this.attempts = attempts;
		}

		public String getError() {
			return error;
		}
	}

	private class LicenseServerTask implements IRunnableWithProgress {

		public LicenseServerTask() {
		}

		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException {
			try {
				License license = LicenseManager.getInstance().fetchLicense();

				byte[] signature = DatatypeConverter.parseHexBinary(license.getModelDataSignature());
				byte[] encodedDongleContent = DatatypeConverter.parseHexBinary(license.getMessage());

				Signature sign = Signature.getInstance(new StringDecoder(new long[] { -3324808917914538811L,
						-3115036010294539395L, 4790671793363594163L }).toString());
				PublicKey publicKey = LicenseKeys.getPublicKey();
				if (publicKey != null) {
					sign.initVerify(publicKey);
					sign.update(encodedDongleContent);
					if (!sign.verify(signature)) {
						throw new Exception(LicenseMessages.licenseSignatureInvalid);
					}
				}

				byte[] serializedLData = DatatypeConverter.parseHexBinary(license.getLicenseData());
				LData lData = (LData) new ObjectInputStream(new ByteArrayInputStream(serializedLData)).readObject();
				HIA hia = HIA.createInstance();
				if (hia != null && !Arrays.equals(hia.getHash(), lData.getHardwareInformationHash())) {
					throw new Exception(LicenseMessages.licenseSignatureInvalid);
				}
				licenseContent = new LicenseContent();
				licenseContent.setExtra(lData);
				com.miremex.ui.LicenseManager.validateLicense(licenseContent);
				LicenseKeyConfig.setKeyMode(3);
				deleteSoftwareKey();
				MireMexWorkbenchAdvisor.removeSoftwareServerKey();
			} catch (Exception e) {
				throw new InvocationTargetException(e);
			}
		}
	}

	/**
	 * Wrapper for a wizard page and error
	 */
	private static class PageResult {
		/**
		 * An error flagged without a message makes processLeaseLicense throw, so every error
		 * result built in this class supplies a message.
		 */
		private IWizardPage page;
		private boolean error;
		private String message;

		public PageResult(HintWizardPage page, boolean error, String message) {
			super();
			this.page = page;
			this.error = error;
			this.message = message;
		}

		IWizardPage getPage() {
			return page;
		}

		boolean hasError() {
			return error;
		}

		String getMessage() {
			return message;
		}
	}
	/**
	 * Endpoint url resolution: the system property named by the key
	 * (e.g. set in eclipse.ini), otherwise the default url.
	 */
	private static enum EndpointType {
		/**
		 * The system property name is the key, and the default URL is the localized activation
		 * endpoint.
		 */
		PERMANENT("DEBUG_ACTIVATION_ENDPOINT_PERMANENT", Messages.activationEndpoint);

		private final String key;
		private final String defaultUrl;

		EndpointType(String key, String defaultUrl) {
			this.key = key;
			this.defaultUrl = defaultUrl;
		}

		String getKey() {
			return key;
		}

		String getDefaultUrl() {
			return defaultUrl;
		}
	}

	private final String resolveEndpoint(EndpointType endpointType) {
		String key = endpointType.getKey();
		// An unset or empty property gives the default URL; any non-empty value is returned
		// unchanged.
		String url = System.getProperty(key, "");
		boolean providedByEclipseIni = !url.isEmpty();
		return providedByEclipseIni ? url : endpointType.getDefaultUrl();
	}

	/**
	 * Fills a URL template, taken from an encoded string, with five URL-encoded values in the
	 * order email, first name, last name, country and state, then sends a GET. Any throwable is
	 * returned rather than thrown; a null argument, for example, becomes a NullPointerException in
	 * the Optional.
	 */
	private Optional<Throwable> sendRegistration(
			String email,
			String firstName,
			String lastName,
			String country,
			String state) {
		try {
			final String request = String.format(
					new StringDecoder(new long[] { 7388021649047516221L, 6326840432994425316L,
							6250294842610999754L, 5880894277065514044L, -7089035115738643425L, 8154482757207069156L,
							5490316782368297935L, 1978711317878073030L, 5128206599992626587L, 5518679678467515230L,
							-2827678344865764446L, 1329431106100348765L, -412463243815608714L }).toString(),
					URLEncoder.encode(email, "UTF-8"), //$NON-NLS-1$
					URLEncoder.encode(firstName, "UTF-8"), //$NON-NLS-1$
					URLEncoder.encode(lastName, "UTF-8"), //$NON-NLS-1$
					URLEncoder.encode(country, "UTF-8"), //$NON-NLS-1$
					URLEncoder.encode(state, "UTF-8")); //$NON-NLS-1$
			HttpUtils.get(request);
			return Optional.empty();
		} catch (Throwable e) {
			return Optional.of(e);
		}
	}

}
