/*
 * Checks an online feed for a newer build of the running product and offers it to the user on the
 * UI thread. checkForUpdates fetches the build feed and picks the first build for this OS and
 * license edition that is newer than the running version. It may replace that build with a
 * matching patch, but only if the installation's files pass their MD5 check. The dialog step
 * respects an update already in progress and, for automatic checks only, a version the user chose
 * to skip. A manual check that reaches this step shows either the update dialog or a notification.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.DigestUtils;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.xml.XMLParserFactory;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Checks for product updates
 */
public class UpdateChecker {
	private static final String UPDATE_URL = "https://www.vendor.example/files/ProductUpdate.xml";//$NON-NLS-1$
	private static final String PATCH_URL = "https://www.vendor.example/files/ProductPatch.xml";//$NON-NLS-1$
	public static final String RELEASE_NOTES_URL = "https://help.vendor.example/desktop/introduction/release-notes.html"; //$NON-NLS-1$
	public static final String CLOUD_RELEASE_NOTES_URL = "https://help.vendor.example/cloud/release-notes.html"; //$NON-NLS-1$
	
	/**
	 * When false, the check is automatic: a skipped version is respected, and nothing appears if
	 * no update is offered.
	 */
	private boolean manualCheck = false;

	public UpdateChecker(boolean manualCheck) {
		this.manualCheck = manualCheck;
	}
	
	public static String getReleaseNotesUrl() {
		// The system property overrides the default release-notes address.
		return System.getProperty("releaseNotes", "https://help.vendor.example/desktop/introduction/release-notes.html"); //$NON-NLS-1$
	}

	public void checkForUpdates() {
		// check for the running version
		String runningVer = MireMexUIPlugin.getMireMexVersion();
		// Without a running version nothing can be compared, so the check ends silently, even for
		// a manual check.
		if (runningVer == null) {
			return;
		}

		AppVersion running = AppVersion.parse(runningVer);

		// read the update feed
		String xml = UiUtils.fetchUrlContent(getUpdateUrl(), "UTF-8");//$NON-NLS-1$

		// A failed or empty fetch also ends silently, without the notification a manual check
		// would otherwise show.
		if (xml == null || xml.trim().length() <= 0) {return;}
		
		// Matching, including any patch download and file verification, runs on the calling
		// thread; only the dialogs are sent to the UI thread through asyncExec.
		final ProductInfo matchingBuild = findMatchingBuild(parseBuilds(xml), running);
		Display.getDefault().asyncExec(() -> {
			boolean updateDialogShown = false;
			if (matchingBuild != null) {
				// download update
				if (UpdateDialog.isUpdateInProgress()) {
					// an update is in progress - the update dialog is not shown
				} else {
					AppVersion newerVer = matchingBuild.getVersion();
					boolean skipCurrentVersion = false;
					if (!manualCheck) {
						String skipVer = MireMexPreferences.getPreferenceStore().getString("MireMex.SkipVersion");
						// This is an exact match on the version text: a stored skip value equal to
						// newerVer.toString() suppresses only that version, and a newer one is
						// still offered.
						skipCurrentVersion = newerVer.toString().equals(skipVer);
					}
					if (!skipCurrentVersion) {
						updateDialogShown = true;
						boolean isWindows = "win32".equals(Platform.getOS());
						String url = matchingBuild.getUrl().toString();
						UpdateDialog updateDialog = new UpdateDialog(null, running, newerVer, url, isWindows, manualCheck);
						updateDialog.open();
					}
				}
			}

			if (!updateDialogShown && manualCheck) {
				new UpdateNotificationDialog(running.toString()).open();
			}
		});
	}
	
	private boolean verifyPatchFiles() {
		boolean result = true;
		try {
			File rootFolder = new File(Platform.getInstallLocation().getURL().getFile());			
			String path = rootFolder.toString();
			// Each line is split on a space followed by an asterisk; e.g. "abc123 *plugins/x.jar"
			// gives the digest abc123 and the name plugins/x.jar, and a line without that
			// separator throws and is handled below.
			List<String> md5sums = Files.readAllLines(Paths.get(path, "md5sum"));
			for(String s : md5sums) {
				String[] s0 = s.split(" \\*");
				String etalonSum = s0[0];
				String fileName = s0[1];
				String wholeFileName = path + File.separator + fileName;
				if(isIgnoredFile(fileName)) {
					continue;
				}
				String sumStr = DigestUtils.getDigest(wholeFileName, "MD5");
				// Hex case is ignored, and the first mismatching file is logged and ends the scan.
				if(!sumStr.equalsIgnoreCase(etalonSum)) {
					result = false;
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Patch check: md5 mismatch - "  + fileName);
					break;
				}
			}
		} catch (Throwable e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			result = false;
		}
		return result;
	}
	
	private boolean isIgnoredFile(String fileName) {
		String ln = fileName.toLowerCase();
		// The ini file and jars matching the help-jar pattern are excluded from verification.
		if(ln.equals("miremex.ini") || ln.matches(".*com\\.anylogic\\.help.*\\.jar")) {
			return true;
		}
		return false;
	}

	private String getUpdateUrl() {
		// Both feed addresses can be redirected through system properties.
		return System.getProperty("debugUpdate.xml", UPDATE_URL);//$NON-NLS-1$
	}
	
	private String getPatchUrl() {
		return System.getProperty("debugPatch.xml", PATCH_URL);
	}

	private VersionedElement findMatchingPatch(ProductInfo build, AppVersion apVer) {
		String xml = null;
		try {
			xml = UiUtils.fetchUrlContent(getPatchUrl(), "UTF-8");
		} catch (Exception e) {
			//Do nothing (cannot download patch - cannot do patch)
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}	
		if (xml == null || xml.trim().length() <= 0) {return null;}
		for (VersionedElement patch : parsePatches(xml)) {
			// A patch applies only when it targets the same OS and edition as the build, starts
			// exactly at the running version and ends exactly at the build's version.
			if (patch.getOs().equals(build.getOs()) && patch.getEdition() == build.getEdition()) {
				if(patch.getBaseVersion().equals(apVer) && patch.getVersion().equals(build.getVersion())) {
					// The first matching patch decides the result: if verification fails, the full
					// build is offered instead of trying any later patch.
					if(verifyPatchFiles()) {
						return patch;
					} else {
						return null;
					}
				}
			}
		}
		return null;
	}

	private ProductInfo findMatchingBuild(List<ProductInfo> builds, AppVersion ap) {
		// determine the current OS
		String os = "win32";//$NON-NLS-1$
		if (Platform.getOS().equals("linux")) {//$NON-NLS-1$
			if ("x86_64".equals(Platform.getOSArch())) {//$NON-NLS-1$
				os = "linux64";//$NON-NLS-1$
			} else {			
				os = "linux32";//$NON-NLS-1$
			}
		} else if (Platform.getOS().equals("macosx")) {//$NON-NLS-1$
			if (Platform.getOSArch().equals("aarch64")) {//$NON-NLS-1$
				os = "macosx_silicon";
			} else {
				os = "macosx";//$NON-NLS-1$				
			}
		} else if (Platform.getOS().equals("win32")) {//$NON-NLS-1$
			if ("x86_64".equals(Platform.getOSArch())) {//$NON-NLS-1$
				os = "win64";//$NON-NLS-1$
			} else {
				os = "win32";//$NON-NLS-1$
			}

		}

		// find an offering with the same edition and a newer version
		for (ProductInfo build : builds) {
			if (os.equals(build.getOs())) {
				if (build.getEdition() == LicenseManager.getEdition()) {
					if (ap.compareTo(build.getVersion()) < 0 ) {
						VersionedElement matchingPatch = findMatchingPatch(build, ap);
						return matchingPatch != null ? matchingPatch : build;						
					}
				}
			}
		}
		return null;
	}
	
	private <T extends ProductInfo> List<T> parseEntries(String s, String root, Supplier<T> ctor) {
		List<T> result = new ArrayList<>();
		SAXBuilder builder = XMLParserFactory.newParser();
		try {
			Element rootElement = builder.build(new StringReader(s)).getRootElement();
			for (Object childObj : rootElement.getChildren(root)) {
				Element child = (Element) childObj;
				T build = ctor.get();
				build.loadFromElement(child);
				result.add(build);
			}
		} catch (Throwable e) {
			// Parse errors are printed and swallowed, so a malformed feed yields only the entries
			// read before the failure, possibly none, and the caller then finds no match.
			e.printStackTrace();
		}
		return result;
	}

	private List<ProductInfo> parseBuilds(String s) {
		final String prodTagName = "Build"; //$NON-NLS-1$
		return parseEntries(s, prodTagName, ProductInfo::new);
	}
	
	private List<VersionedElement> parsePatches(String s) {
		final String prodTagName = "Patch"; //$NON-NLS-1$
		return parseEntries(s, prodTagName, VersionedElement::new);
	}

}
