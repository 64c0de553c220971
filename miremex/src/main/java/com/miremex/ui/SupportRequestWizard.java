/*
 * Collects a support question, optional files from a chosen model, and user details, then posts
 * them as one multipart form to a remote service. addPages builds three pages; getNextPage leads
 * only from the question page to the model page, and the result page is shown by performFinish
 * after a successful send. sendSupportRequest first obtains license data unless a DongleException2
 * preset already supplies it, then fills the form fields, picks or zips the attachment, streams
 * the body and checks the reply text. zipModelFiles and copyFilesRecursively stage the checked
 * files in a temp folder that mirrors their layout below the model's folder.
 */
package com.miremex.ui;

import com.miremex.actions.file.SaveAction;
import com.miremex.application.MireMexApplication;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseManager;
import com.miremex.internal.util.FileUtils2;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.preferences.MireMexPreferencesPlugin;
import com.miremex.util.CommonFileUtils;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;
import com.miremex.util.ZipUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

public class SupportRequestWizard extends Wizard {
	/**
	 * Success is judged only by this text appearing somewhere in the reply body.
	 */
	private static final String SUCCESS_MESSAGE = "Your question successfully submitted";

	private LicenseRegistrationPage questionPage;

	private SupportWizardPage resultPage;

	private ModelSelectionPage modelPage;
	
	
	/**
	 * Separates the multipart parts; it must not occur inside any field value or the attached
	 * file, or the receiver would split the body in the wrong place.
	 */
	private final static String BOUNDARY = "Q29kZSB3YXMgd3JpdHRlbiBieSBOaWtvbGFpIFJhc3NhZGlu";

	/**
	 * Multipart framing needs CRLF line ends, whatever the platform's own separator is.
	 */
	private static final String LINE_BREAK = "\r\n";

	private static final String BOUNDARY_PREFIX = "--";
	
	public static final String ZIP_EXTENSION = ".zip";

	/**
	 * Non-null when the wizard opens because of a dongle problem; then the license lookup loop is
	 * skipped and the user data comes from its getInfo.
	 */
	private DongleException2 preset;

	/**
	 * Read once when the class loads; compared against the combined byte size of the key file and
	 * the checked model files.
	 */
	private static final long sizeLimit = LicenseRegistrationPage.getMaxFileBytes();

	public SupportRequestWizard(DongleException2 preset) {
		setWindowTitle(DialogMessages.supportWizardTitle);
		this.preset = preset;
	}

	@Override
	public void addPages() {
		super.addPages();
		// A preset switches the question page to the dongle-problem prompt.
		if (preset != null) {
			questionPage = new LicenseRegistrationPage(WizardMessages.dongleProblemQuestion);
		} else {
			questionPage = new LicenseRegistrationPage();
		}

		// Marked complete up front so Finish can be pressed from the first page without visiting
		// the model page.
		questionPage.setPageComplete(true);
		addPage(questionPage);

		modelPage = new ModelSelectionPage();
		addPage(modelPage);

		resultPage = new SupportWizardPage();
		addPage(resultPage);

	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// Only the question page has a next page; the result page is reached through showPage in
		// performFinish, not through Next.
		if (page == questionPage) {
			return modelPage;
		}
		return null;
	}

	/**
	 * @param file  - file to check
	 * @param files - files selected on the model page
	 * @return {@code true} if the total size of <b>{@code file}</b> and {@code files}
	 *         exceeds {@link #sizeLimit} , {@code false} otherwise
	 */
	private static boolean exceedsSizeLimit(File file, File[] files) {
		// Example with a limit of 10: sizes 2, 5 and 4 add up to 11, so the result is true; a
		// total exactly equal to the limit is still allowed.
		long size = FileUtils.getFileSize(file);
		// A null array means only the single file counts.
		if (files != null) {
			for (File f : files) {
				size += FileUtils.getFileSize(f);
			}
		}
		if (size > sizeLimit) {
			return true;
		}
		return false;
	}

	/**
	 * Blocks the calling thread on license checks and network I/O, which is why performFinish runs
	 * it under a busy indicator. It throws ConfigurationException both for an oversized attachment
	 * and, wrapped, for any other failure.
	 */
	private final void sendSupportRequest() throws ConfigurationException {
		LicenseContent content = null;
		URLConnection conn = null;
		// Repeats until some key mode yields license content; with a preset the body never runs.
		// Any failure inside jumps to the catch below, which asks the user how to continue.
		while (content == null && preset == null) {
			try {
				// Key modes 1 and 4 take the content already held by the UI LicenseManager.
				if (LicenseKeyConfig.getKeyMode() == 1
						|| LicenseKeyConfig.getKeyMode() == 4) {
					content = com.miremex.ui.LicenseManager.getLicense().getContent();
				} else if (LicenseKeyConfig.getKeyMode() == 3) {
					// Mode 3 decodes the hex fields of the stored License, checks the message
					// against its signature with the public key (algorithm name from
					// StringDecoder), then deserializes the license data and ties it to this
					// machine.
					License licenseContent = LicenseManager.getInstance().getLicense();
					byte[] signatureBytes = DatatypeConverter.parseHexBinary(licenseContent.getModelDataSignature());

					byte[] contentBytes = DatatypeConverter.parseHexBinary(licenseContent.getMessage());
					Signature verifyer = Signature.getInstance(new StringDecoder(new long[] { -3324808917914538811L, -3115036010294539395L, 4790671793363594163L }).toString());
					PublicKey pub = LicenseKeys.getPublicKey();
					// With no public key, the signature check is skipped rather than failed.
					if (pub != null) {
						verifyer.initVerify(pub);
						verifyer.update(contentBytes);
						if (!verifyer.verify(signatureBytes)) {
							throw new Exception();
						}
					}
					byte[] buf = DatatypeConverter.parseHexBinary(licenseContent.getLicenseData());
					// The hex license data holds a serialized LData; a stream error or a
					// ClassCastException here also goes to the retry handler.
					LData data = (LData) (new ObjectInputStream(new ByteArrayInputStream(buf)).readObject());
					HIA hi = HIA.createInstance();
					// Rejects only when hardware information is available and its hash differs
					// from the one stored in the license data.
					if (hi != null && !Arrays.equals(hi.getHash(), data.getHardwareInformationHash())) {
						throw new Exception();
					}
					// Wraps the verified LData so the code after the loop reads it through
					// getExtra, as for the other modes.
					content = new LicenseContent();
					content.setExtra(data);
				} else if (LicenseKeyConfig.getKeyMode() == 2) {
					// Mode 2 talks to a hardware dongle; locking Dongle.class keeps other code
					// that locks on it from using the device at the same time.
					synchronized(Dongle.class) {
						Dongle store = Dongle.find(DongleSession.VENDOR_CODE);
						DongleSession wrapper = new DongleSession(store);
						StringBuilder sb = new StringBuilder();
						// Builds a fresh challenge of 40 random decimal digits for each attempt;
						// the dongle signs it, and the signature must verify under SHA1withRSA for
						// these exact bytes.
						Random r = new Random();
						for (int i = 0; i < 40; i++) {
							sb.append(r.nextInt(10));
						}
						String hash = sb.toString();
						SignedRequest request = new SignedRequest(hash.getBytes());
						request.setHardwareHash(com.miremex.ui.LicenseManager.hardwareHashBytes);
						wrapper.execute(request);
						byte[] lmSignature = request.getSignature();
						Signature verifyer = Signature.getInstance("SHA1withRSA");
						PublicKey pub = LicenseKeys.getPublicKey();
						if (pub != null) {
							verifyer.initVerify(pub);
							verifyer.update(hash.getBytes());
							if (!verifyer.verify(lmSignature)) {
								throw new Exception();
							}
						}
						// The license content is read from the dongle only after the signature
						// passes, using the same hardware hash as the signed request.
						ReadLicenseCommand response = new ReadLicenseCommand(true);
						response.setId(com.miremex.ui.LicenseManager.hardwareHashBytes);
						wrapper.execute(response);
						content = response.getLicenseContent();
					}
				} else {
					// Any other mode counts as a failure and leads to the retry prompt.
					throw new Exception(ErrorMessages2.unsupportedLicenseKeyType);
				}
			} catch (Exception e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				// askRetry's answer decides what happens. For 0, a static method taking an int, on
				// a class named by StringDecoder, is called reflectively with 0, and a failure
				// there becomes an IllegalStateException. For 1, activation starts, except in
				// dongle mode. For any other answer, content is still null, so the loop runs
				// again.
				switch (LicenseGuard.askRetry()) {
				case 0:
					try {
						Class.forName(new StringDecoder(new long[] { -4245313438466783589L, 3817369350433706829L, -1333480530263546341L }).toString()).getMethod(
								(new StringDecoder(new long[] { 6302221240974918402L, 7343216803912882386L })).toString(), Integer.TYPE).invoke(null, 0);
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
				}
			}
		}
		// After the loop, the user data comes from the preset or from the content's extra object,
		// cast to LData.
		LData data = null;
		if (preset != null) {
			data = preset.getInfo();
		} else {
			data = (LData) content.getExtra();
		}
		HttpURLConnection httpConn = null;
		boolean requestSent = false;
		try {
			String email = questionPage.getEmail();
			// Write email into the preferences
			IPreferenceStore store = MireMexPreferences.getPreferenceStore();
			// The entered email is stored in preferences before any network work, so it is kept
			// even if the send fails.
			store.setValue("UserEmail", email);
			MireMexPreferencesPlugin.getDefault().savePluginPreferences();
			String urlStr = new StringDecoder(new long[] { 7994717835526276640L, -4024264290924899762L, -4331002159461392479L, -849879688574929844L,
					-8534182255892310659L, -2819962906078801612L }).toString();
			URL url = new URL(urlStr);

			conn = url.openConnection();
			// Proxy settings are applied after openConnection but before connect, which is where
			// the request actually goes out.
			ProxySettings.applyProxySettings();

			httpConn = (HttpURLConnection) conn;
			httpConn.setRequestMethod("POST");

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setReadTimeout(30000); // timeout is 30 sec
			conn.setUseCaches(false);

			// set up form parameters
			Map<String, String> parameters = new HashMap<String, String>();
			String firstName = data.getFirstName();
			String lastName = data.getLastName();
			// If either name part from the license data is empty, both are taken from preferences,
			// so the pair stays consistent.
			if ("".equals(firstName) || "".equals(lastName)) {
				firstName = store.getString("MireMex.UserFirstName");
				lastName = store.getString("MireMex.UserLastName");
			}
			final String name = firstName + " " + lastName;
			final String apiKey = com.miremex.ui.LicenseManager.getOrderIdentifier(data, false);
			// A name that is blank after trimming, such as " " from two empty parts, becomes a
			// fixed placeholder; a missing or empty company becomes "---".
			parameters.put("fullname", name.trim().length() != 0? name : "USB Dongle User");
			parameters.put("organization", data.getCompanyName() != null && data.getCompanyName().length() > 0 ? data.getCompanyName() : "---");
			parameters.put("email", email);
			parameters.put("orderno", apiKey);
			// getEditionName throws for an unknown edition, which aborts the send through the
			// generic catch below.
			String edition = getEditionName();
			parameters.put("edition", edition);
			// Joins the OS name, architecture and version with ", " between them.
			String os = new StringBuilder().append(System.getProperty("os.name")).append(", ").append(System.getProperty("os.arch")).append(", ")
					.append(System.getProperty("os.version")).toString();
			parameters.put("os", os);
			String userAgent = store.getString("MireMex.BrowserUserAgent");
			// Falls back to the standalone browser path when no user agent is stored. On a Mac
			// with aarch64, the Intel marker in a stored agent is rewritten to report the real
			// architecture.
			if (StringUtilities.isEmpty(userAgent)) {
				userAgent = store.getString("MireMex.StandaloneBrowserPath");
			} else if (FileUtils2.isMacAarch64()) {
				userAgent = userAgent.replace("Intel Mac OS X", "Mac OS X, aarch64,");
			}
			parameters.put("browser", userAgent);
			String version = MireMexApplication.getBundleVersion();
			parameters.put("version", version);
			// The question starts with the dongle error description for the preset, which may be
			// null, then two CRLFs, a StringDecoder heading, the support text for the license
			// data, and finally the user's own message.
			String question = LicenseGuard.describeDongleError(preset) + LINE_BREAK + LINE_BREAK
					+ (new StringDecoder(new long[] { -8535845316970780708L, 7150542058269588693L, 59242002392890597L, -1915635423481444070L })).toString()
					+ LicenseAgreementDialog.getSupportText(data) + "\n" + questionPage.getMessage();
			parameters.put("question", question);

			parameters.put("__iform", "support");

			// construct the request string

			StringBuffer textMultiBlocks = new StringBuffer();
			// Each field becomes one part: a boundary line, Content-Disposition with the field
			// name, a blank line, the value and a CRLF. HashMap iteration makes the part order
			// vary, which multipart parsing does not depend on.
			for (String key : parameters.keySet()) {
				textMultiBlocks.append(BOUNDARY_PREFIX);
				textMultiBlocks.append(BOUNDARY);
				textMultiBlocks.append(LINE_BREAK);
				textMultiBlocks.append("Content-Disposition: form-data; name=\"").append(key).append('"');
				textMultiBlocks.append(LINE_BREAK);
				textMultiBlocks.append(LINE_BREAK);
				textMultiBlocks.append(parameters.get(key));
				textMultiBlocks.append(LINE_BREAK);
			}
			// The key file is used only when its checkbox is on and its path is non-empty;
			// otherwise it stays null.
			File keyfile = this.questionPage.isKeyFileChecked() ? ("".equals(this.questionPage.getKeyFilePath()) ? null
					: new File(this.questionPage.getKeyFilePath())) : null;

			boolean zipCreated = false;

			// checks conditions for attaching model + results & zipping them
			if (this.questionPage.isAgreed()) {
				final OMModel selectedModel = modelPage.getSelectedModel();
				// Unsaved model changes are saved first, so the attached files match what the
				// editor shows.
				if (selectedModel.isDirty()) {
					SaveAction.save(selectedModel, false);
				}
				final File[] checkedFiles = modelPage.getCheckedFiles();
				// An oversized total aborts with a ConfigurationException, which the catch below
				// rethrows unchanged, so its specific text reaches the user.
				if (exceedsSizeLimit(keyfile, checkedFiles)) {
					throw new ConfigurationException(LicenseRegistrationPage.getSupportText());
				} else if (keyfile == null) {
					if (checkedFiles.length == 1) {
						keyfile = checkedFiles[0];
					} else if (checkedFiles.length > 1) {
						keyfile = zipModelFiles(null);
						zipCreated = true;
					}
				} else if (checkedFiles.length > 0) {
					keyfile = zipModelFiles(keyfile);
					zipCreated = true;
				} 
				// zipModelFiles signals failure by returning null, which is turned into an
				// IOException here.
				if (zipCreated && keyfile == null) {
					throw new IOException("Model files could not be archived");
				}
			}
			// The file part header is written even when nothing is attached; its filename is then
			// empty and no content follows.
			textMultiBlocks.append(BOUNDARY_PREFIX);
			textMultiBlocks.append(BOUNDARY);
			textMultiBlocks.append(LINE_BREAK);
			textMultiBlocks.append("Content-Disposition: form-data; name=\"model\"; filename=\"").append(keyfile != null ? keyfile.getName() : "").append('"');
			textMultiBlocks.append(LINE_BREAK);
			textMultiBlocks.append("Content-Type: application/octet-stream");
			textMultiBlocks.append(LINE_BREAK);
			textMultiBlocks.append(LINE_BREAK);

			// closing boundary of the multipart body

			String multiBlocks = textMultiBlocks.toString();
			// The closing delimiter is the boundary followed by "--"; its leading CRLF ends the
			// file part's content.
			String finish = LINE_BREAK + BOUNDARY_PREFIX + BOUNDARY + BOUNDARY_PREFIX + LINE_BREAK + LINE_BREAK;

			// sets content type
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// The length is computed from the same three pieces that are written below, in the
			// same order, and is set before connect.
			long length = multiBlocks.length() + finish.length();
			if (keyfile != null) {
				length += keyfile.length();
			}
			conn.setRequestProperty("Content-Length", Long.toString(length));
			conn.connect();

			byte[] multiBlocksB = multiBlocks.getBytes("UTF-8");
			conn.getOutputStream().write(multiBlocksB);
			conn.getOutputStream().flush();

			// writing model file and results files
			byte[] buffer = new byte[32 * 1024];
			if (keyfile != null) {
				FileInputStream in = null;
				try {
					in = new FileInputStream(keyfile);
				} catch (FileNotFoundException e1) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
					// If a temporary zip cannot be opened, its folder is removed before the error
					// propagates.
					if (zipCreated) {
						CommonFileUtils.deleteDirectory(keyfile.getParentFile());
					}
					throw e1;
				}
				int blockSize = 0;
				try {
				while (true) {
					blockSize = in.read(buffer);
					if (blockSize == -1) {
						break;
					}
					conn.getOutputStream().write(buffer, 0, blockSize);
				}
				} finally {
					in.close();
				}
				conn.getOutputStream().flush();
			}

			byte[] finishB = finish.getBytes("UTF-8");
			conn.getOutputStream().write(finishB);
			conn.getOutputStream().flush();
			conn.getOutputStream().close();
			// Marks the body as complete; the finally block uses this to decide whether to close
			// the response stream.
			requestSent = true;
			// Once uploaded, the temporary zip's folder is deleted before the reply is read.
			if (zipCreated) {
				CommonFileUtils.deleteDirectory(keyfile.getParentFile());
			}

			// receive data from the server (collect to one buffer)

			ByteArrayOutputStream received = new ByteArrayOutputStream();
			int readed;
			// Reads until read returns 0 or -1, collecting the whole reply before decoding it as
			// UTF-8.
			while ((readed = conn.getInputStream().read(buffer)) > 0) {
				received.write(buffer, 0, readed);
			}

			// checking response

			String response = new String(received.toByteArray(), "UTF-8");
			// Any reply without the success text, including an empty one, is reported as not
			// delivered.
			if (response != null && response.contains(SUCCESS_MESSAGE)) {
				return;
			}
			throw new Exception("Message is not delivered. No response received.");
		} catch (ConfigurationException ce) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ce);
			throw ce;
		} catch (Throwable t) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
			throw new ConfigurationException(DialogMessages.supportRequestFailedMessage, t);
		} finally {

			// The response stream is closed only when the body was fully sent. Errors while
			// closing or disconnecting are logged, not thrown, so they cannot replace the real
			// outcome.
			if (conn != null && requestSent) {
				try {
					conn.getInputStream().close();
				} catch (Throwable t1) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t1);
				}
			}
			if (httpConn != null) {
				try {
					httpConn.disconnect();
				} catch (Throwable t1) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t1);
				}
			}
		}
	}
	
	/**
	 * Assembles and compresses into .zip archive all files
	 * checked on the model selection page
	 * 
	 * @param additional extra file to put next to the model files, may be {@code null}
	 * @return zip file
	 */
	private File zipModelFiles(File additional) {
		// Returns null when nothing is checked, no model is selected, or any step throws,
		// including an IllegalStateException from copyFilesRecursively.
		final File[] checked = modelPage.getCheckedFiles();
		final OMModel model = modelPage.getSelectedModel();
		if (checked.length == 0 || model == null) {
			return null;
		}
		
		try {
			String modelFolder = model.getModelFolder();
			modelFolder.substring(0, modelFolder.lastIndexOf(File.separator));
			File tempDir = FileUtils.createTempDirectory();
			final File commonParent = new File(model.getFileName()).getParentFile();
			// Without an extra file, the checked files sit at the top of the temp folder. With
			// one, the extra file goes at the top and the model files go into a subfolder named
			// after the model.
			if (additional == null) {
				copyFilesRecursively(checked, tempDir, commonParent);
			} else {
				File support = new File(tempDir.getAbsolutePath() + File.separator + additional.getName());
				// Here, as in copyFilesRecursively, copyFile is called with the target first and
				// the source second.
				FileUtils.copyFile(support, additional);
				File models = new File(tempDir.getAbsolutePath() + File.separator + model.getName());
				models.mkdir();
				copyFilesRecursively(checked, models, commonParent);
			}
			
			// The archive is named after the model plus .zip and built from the temp folder's
			// entries; the staging folder is then deleted, so only the returned zip remains.
			File result = ZipUtils.addFolderToZip(tempDir.getAbsolutePath(), model.getName() + ZIP_EXTENSION, 
				tempDir.listFiles(), true, false);
			CommonFileUtils.deleteDirectory(tempDir);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies file structure inside "top" directory to "root" container, 
	 * preserving folders between files
	 * 
	 * @param top to get start copy from
	 * @param root to copy all files to
	 * @param commonParent of "top" array
	 */
	private void copyFilesRecursively(File[] top, File root, File commonParent) {
		// A failure on any one entry stops the whole copy with an IllegalStateException.
		for (int i = 0; i < top.length; i++) {
			try {
				File file = top[i];
				String pathToAdd = root.getAbsolutePath() + File.separator + file.getName();
				File toAdd = new File(pathToAdd);
				// A directory gets a matching folder under root, and its entries are copied with
				// the directory itself as the common parent, so they land directly inside that
				// folder.
				if (file.isDirectory()) {
					File[] insideFolder = file.listFiles();
					toAdd.mkdir();
					copyFilesRecursively(insideFolder, toAdd, file);
				} else {
					/* if not in "top", copy to additional folder of root */
					if (!file.getParentFile().equals(commonParent)) {
						/* relative path inside content copy */
						String absPathStartsWith = file.getAbsolutePath();
						String startOfTemp = commonParent.getAbsolutePath();
						String startOfExtra = root.getAbsolutePath();
						File rootExtra = null;
						// Takes the part of the path after commonParent. Example: commonParent /m,
						// file /m/out/r.csv and root /t give "/out/r.csv", which splits into "",
						// "out" and "r.csv". The loop skips the empty piece and the last one, the
						// file name, creating /t/out. The recursive call, with /m/out as parent,
						// then copies the file to /t/out/r.csv.
						final String startsAbsPath = 
							absPathStartsWith.substring(
								absPathStartsWith.indexOf(startOfTemp) + startOfTemp.length(), absPathStartsWith.length());
						// Pattern.LITERAL stops a backslash separator from being read as a regex
						// escape.
						final String[] folders = Pattern.compile(File.separator, Pattern.LITERAL).split(startsAbsPath);
						for (int j = 0; j < folders.length - 1; j++) {
							String folderName = folders[j];
							if (!folderName.equals("")) {
								startOfExtra += File.separator + folderName;
								rootExtra = new File(startOfExtra);
								rootExtra.mkdir();
							}
						}
						// rootExtra stays null when no folder name was found, and then the file is
						// not copied.
						if (rootExtra != null) {
							copyFilesRecursively(new File[] { file }, rootExtra, file.getParentFile());
						}
					} else {
						/* adds file to root directory */
						FileUtils.copyFile(toAdd, file);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new IllegalStateException(e);
			}
		}
	}

	private final String getEditionName() {
		// Maps the edition code from LicenseManager to a display name; any other code throws,
		// which aborts the send.
		switch (com.miremex.ui.LicenseManager.getEdition()) {
		case 74: {
			return new StringDecoder(new long[] { -6482621099183629464L, -7918609780568013944L, 7160142693238192912L }).toString();
		}
		case 1232: {
			return new StringDecoder(new long[] { -5176825419533072399L, -1495887506161212698L, -5087838594959060349L }).toString();
		}
		default: {
			throw new IllegalStateException(new StringDecoder(new long[] { -4981428456466454023L, 4586920252060601930L, 5138069605494111960L }).toString());
		}
		}
	}

	@Override
	public boolean canFinish() {
		// Finish is enabled on any of the three pages once that page reports itself complete.
		final IWizardPage currentPage = getContainer().getCurrentPage();
		if ((currentPage == modelPage || currentPage == resultPage || currentPage == questionPage) && currentPage.isPageComplete()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean performFinish() {
		final IWizardPage currentPage = getContainer().getCurrentPage();
		// On the question or model page, Finish sends the request and returns false so the dialog
		// stays open; on the result page it returns true and the dialog closes.
		if (currentPage != resultPage) {
			BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
				@Override
				public void run() {
					try {
						// The result page is prepared only after a successful send. The switch to
						// it, with Cancel disabled, happens only inside a CustomWizardDialog.
						sendSupportRequest();
						resultPage.setErrorMessage(null);
						resultPage.resetHelpText();
						resultPage.setFirstPage(true);
						IWizardContainer container = getContainer();
						if (container instanceof CustomWizardDialog) {
							CustomWizardDialog dialog = (CustomWizardDialog) container;
							dialog.setButtonEnabled(IDialogConstants.CANCEL_ID, false);
							dialog.setButtonText(IDialogConstants.FINISH_ID, IDialogConstants.FINISH_LABEL);
							container.showPage(resultPage);
						}
					} catch (Throwable t) {
						// Any failure, including the size-limit message, is shown in an error
						// dialog and the user stays on the current page.
						MessageDialog.openError(getShell(), DialogMessages.errorDialogTitle, t.getMessage());
					}
				}
			});
			return false;
		}
		return true;
	}
}
