/*
 * Gathers static helpers for the user interface: builders of SWT widgets that each attach a
 * GridData, so their parent must use a GridLayout; opening of URLs in the workbench's external
 * browser with an error dialog on failure; building of URL query strings and fetching of text over
 * HTTP GET; and loading of the license data for the current key mode. The helpers share only
 * constants, no mutable state. Other helpers center one shell over another, confirm and schedule a
 * restart, move a wizard to its next page and keep a port field to a valid number.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.progress.UIJob;

/**
 * All members are static and the class is never instantiated in the shown code.
 */
public class UiUtils {

	/**
	 * Width hint of wrapped labels, so their text wraps at 400 pixels instead of stretching to one
	 * long line.
	 */
	protected static final int LARGE_WIDTH = 400;
	protected static final int DEFAULT_INDENT = 32;
	protected static final int SMALL_WIDTH = 100;
	protected static final int SPACING = 8;

	/**
	 * Appended after every line read in fetchUrlContent, so the fetched text ends lines with this
	 * platform's separator whatever the server sent.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$
	public static final String EMAIL_PATTERN = "[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}"; //$NON-NLS-1$
	/**
	 * Optional plus, digits, an optional group of digits in parentheses, then one or more digit
	 * groups each optionally led by a dash. For example "+1 (234) 567-8900" fits: "+", "1", "
	 * (234)", " 567", "-8900". At least two digits are needed, so "5" alone does not fit.
	 */
	public static final String NUMBER_PATTERN = "\\s*[+]?\\s*\\d+(\\s*\\((\\s*\\d)+\\s*\\))?(\\s*[-]?\\s*\\d+)+\\s*"; //$NON-NLS-1$
	
	/**
	 * This is the timeout value in milliseconds to connect to server.
	 */
	private static final int CONNECT_TIMEOUT_MS = 5 * 1000;

	public static final int DIALOG_WIDTH = 780;
	public static final int DIALOG_HEIGHT = 470;
	
	/**
	 * Creates a left-aligned check box (SWT.CHECK) spanning hspan columns and indented by indent
	 * pixels.
	 */
	public static Button createButton(Composite parent, String label, int hspan, int indent) {
		Button button = new Button(parent, SWT.CHECK | SWT.LEFT);
		button.setText(label);
		GridData data = new GridData();
		data.horizontalSpan = hspan;
		data.horizontalIndent = indent;
		button.setLayoutData(data);
		return button;
	}

	/**
	 * Read-only, so the user can only pick one of the combo's items, not type; it fills the row
	 * with a 200 pixel width hint.
	 */
	public static Combo createCombo(Composite group) {
		Combo combo = new Combo(group, SWT.READ_ONLY);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		combo.setLayoutData(data);
		return combo;
	}
	
	/**
	 * Columns are not forced to equal width; grab makes the composite take extra space both
	 * horizontally and vertically.
	 */
	public static Composite createGridComposite(Composite parent, int columns, boolean grab) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(columns, false);
		composite.setLayout(layout);
		GridData spec = new GridData(SWT.FILL, SWT.FILL, grab, grab);
		composite.setLayoutData(spec);
		return composite;
	}
	
	/**
	 * Creates a label occupying one column of its layout (no indent)
	 */
	public static Label createLabel(Composite parent, String label) {
		return createIndentedLabel(parent, label, 0, 1);
	}

	public static Label createLabelWithWidth(Composite parent, String label, int width) {
		return createLabelWithIndentAndWidth(parent, label, 0, 1, width);
	}
	
	/**
	 * Fills its cell horizontally, so a longer text in another row does not leave this label cut
	 * short.
	 */
	public static Label createIndentedLabel(Composite parent, String label, int indent, int hspan) {
		Label result = new Label(parent, SWT.LEFT);
		result.setText(label);
		GridData data = new GridData();
		data.horizontalSpan = hspan;
		data.horizontalAlignment = SWT.FILL;
		data.horizontalIndent = indent;
		result.setLayoutData(data);
		return result;
	}

	public static Label createLabelWithIndentAndWidth(Composite parent, String label, int indent, int hspan, int width) {
		Label result = new Label(parent, SWT.LEFT);
		result.setText(label);
		GridData data = new GridData();
		data.horizontalSpan = hspan;
		data.horizontalAlignment = SWT.FILL;
		data.horizontalIndent = indent;
		data.widthHint = width;
		result.setLayoutData(data);
		return result;
	}
	
	/**
	 * Creates a wrapped label spanning hspan columns of its layout
	 */
	public static Label createWrappedLabel(Composite parent, String label, int hspan) {
		// Passes an indent of 1 pixel, not 0.
		return createWrappedLabelWithIndent(parent, label, hspan, 1);
	}

	public static Label createWrappedLabelWithIndent(Composite parent, String label, int hspan, int indent) {
		Label result = new Label(parent, SWT.LEFT | SWT.WRAP);
		result.setText(label);
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		data.horizontalIndent = indent;
		data.horizontalSpan = hspan;
		data.widthHint = LARGE_WIDTH;
		result.setLayoutData(data);
		return result;
	}
	
	/**
	 * Single-line bordered field laid out by layoutText.
	 */
	public static Text createText(Composite parent, int hspan) {
		Text result = new Text(parent, SWT.SINGLE | SWT.BORDER);
		return layoutText(result, hspan);
	}

	public static Text createSpanningText(Composite parent, int hspan, int indent) {
		return layoutTextWithIndent(new Text(parent, SWT.SINGLE | SWT.BORDER), hspan, indent);
	}

	public static Text createMultilineText(Composite parent, int hspan) {
		Text result = new Text(parent, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		return layoutText(result, hspan);
	}
	
	/**
	 * Fills horizontally, centered vertically and never grows vertically, with a 200 pixel width
	 * hint; returns the same Text so calls can be chained.
	 */
	public static Text layoutText(Text text, int hspan) {
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.verticalAlignment = GridData.CENTER;

		data.grabExcessVerticalSpace = false;
		data.horizontalSpan = hspan;
		data.widthHint = 200;
		text.setLayoutData(data);
		return text;
	}

	/**
	 * Relies on layoutText having just set a GridData, which makes the cast below succeed; calling
	 * it on a Text whose layout data is of another type would fail.
	 */
	public static Text layoutTextWithIndent(Text text, int hspan, int indent) {
		layoutText(text, hspan);
		GridData data = (GridData)text.getLayoutData();
		data.horizontalIndent = indent;
		return text;
	}

	/**
	 * Creates a radio button occupying the given number of columns of its layout
	 */
	public static Button createCheckBox(Composite parent, String text, int hspan) {
		// Radio buttons created in the same parent form one group where SWT allows only one
		// selected.
		Button button = new Button(parent, SWT.RADIO);
		button.setText(text);
		GridData data = new GridData();
		data.horizontalSpan = hspan;
		button.setLayoutData(data);
		return button;
	}
	
	public static void openUrl(String url) {
		openUrlOptionallyEncoded(url, false);
	}

	/**
	 * Opens the URL in the workbench's external browser. A file: URL is first rewritten to exactly
	 * three slashes; encode then percent-encodes a few characters through encodeUrl. Failures are
	 * logged and shown in a dialog, never thrown.
	 */
	public static void openUrlOptionallyEncoded(String url, boolean encode) {
		//If the url references local html-resources on disk:
		if (url.startsWith("file:")) { //$NON-NLS-1$
			//Replace all leading '/' to just one:
			String path = url.substring("file:".length()); //$NON-NLS-1$
			while (path.startsWith("/")) { //$NON-NLS-1$
				path = path.substring(1);
			}
			url = "file:///" + path; //$NON-NLS-1$
		}
		IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
		try {
			String resultUrl = encode ? encodeUrl(url) : url;
			IWebBrowser browser = browserSupport.getExternalBrowser();
			// new URL throws on a malformed string, which lands in the catch like a browser
			// failure.
			browser.openURL(new URL(resultUrl));		
		} catch (Throwable e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			showErrorDialog(url, e);
		}
	}

	/**
	 * Must be called on a UI thread, since Display.getCurrent() is null on other threads;
	 * asyncExec shows the dialog after the current event has been handled.
	 */
	public static void showErrorDialog(final String url, final Throwable e) {
		Display.getCurrent().asyncExec(new Runnable() {
			@Override
			public void run() {
				String title =  DatabaseLabels.openUrlErrorTitle;
				String message =  DatabaseLabels.openUrlErrorMessage + url;
				MessageDialog.openError(
						Display.getCurrent().getActiveShell(),
						title,
						message);
			}
		});
	}

	/**
	 * Replace some characters in the url because they are unsafe
	 * @param characters : array of chars in the url to replace
	 * @return the url with these characters percent-encoded
	 */
	public static String encodeUrlChars(char[] characters) {
		// Replaces only '%', space, '#' and ';'. Because '%' is encoded too, an already encoded
		// URL is encoded again: "a%20b c" becomes "a%2520b%20c".
		StringBuffer result = new StringBuffer(characters.length);
		for (int i = 0; i < characters.length; i++) {
			char ch = characters[i];
			switch (ch) {
			case '%' :
				result.append("%25"); //$NON-NLS-1$
				break;
			case ' ' :
				result.append("%20"); //$NON-NLS-1$
				break;
			case '#' :
				result.append("%23"); //$NON-NLS-1$
				break;
			case ';' :
				result.append("%3B"); //$NON-NLS-1$
				break;
			default :
				result.append(ch);
			}
		}
		return result.toString();
	}

	public static String encodeUrl(String url) {
		return encodeUrlChars(url.toCharArray());
	}

	/**
	 * Builds a query string from URL parameters map
	 * <p>
	 * Parameter values are URL-encoded as UTF-8 unless encoding is disabled.
	 * 
	 * @param params
	 * @param doNotEncode - if <code>true</code> - do not perform URL-escaping of parameter values
	 * @return <code>String</code> with parameters like: param1=value1&param2=value2
	 * @throws UnsupportedEncodingException
	 * @throws IllegalArgumentException
	 *           if parameter value is <code>null</code>
	 */
	public static String buildQueryString(
			Map<String, String> params
			, boolean doNotEncode
	) throws UnsupportedEncodingException {
		// Pairs keep the map's iteration order, so a map with no defined order gives no defined
		// order of parameters.
		String[] paramArray = new String[params.size()];
		String[] valueArray = new String[params.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			paramArray[i] = entry.getKey();
			valueArray[i] = entry.getValue();
			i++;
		}

		return buildQueryStringFromArrays(paramArray, valueArray, doNotEncode);
	}

	/**
	 * Builds a URL query string from array of parameter names and values
	 * <p>
	 * Parameter values are URL-encoded as UTF-8 unless encoding is disabled.
	 * 
	 * @param paramNames
	 * @param paramValues
	 * @param doNotEncode - if <code>true</code> - do not perform URL-escaping of parameter values
	 * @return <code>String</code> with parameters like: param1=value1&param2=value2
	 * @throws UnsupportedEncodingException
	 * @throws IllegalArgumentException
	 *          if array sizes are not equals or parameter value is <code>null</code>
	 */
	public static String buildQueryStringFromArrays(
			String[] paramNames
			, String[] paramValues
			, boolean doNotEncode
	) throws UnsupportedEncodingException {
		String queryParamString = ""; //$NON-NLS-1$
		// Checked first, so mismatched arrays fail before any value is looked at.
		if (paramNames.length != paramValues.length) {
			throw new IllegalArgumentException(
					"Number of parameters and values must be equal"); //$NON-NLS-1$
		}

		for (int i = 0; i < paramNames.length; ++i) {
			if (paramValues[i] == null) {
				String message = "Values is null for parameter: " + paramNames[i]; //$NON-NLS-1$
				throw new IllegalArgumentException(message);
			}
			// URLEncoder encodes as a form value: {q = "a b&c"} gives "q=a+b%26c". Names are never
			// encoded.
			String encodedParamValue = doNotEncode ? paramValues[i] : URLEncoder.encode(paramValues[i], "UTF-8"); //$NON-NLS-1$
			// '&' goes only between pairs; empty arrays give "".
			queryParamString += (i == 0 ? "" : "&") + paramNames[i] + "=" + encodedParamValue; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		return queryParamString;
	}


	/**
	 * @return 3-letters code: "pro", "ple" or "uni"
	 */
	public static final String getProductCode() {
		final String productCode;
		// Maps each of the three known edition values to its code; any other edition throws
		// IllegalStateException.
		switch (LicenseManager.getEdition()) {
		case 56:
			productCode = "ple"; //$NON-NLS-1$
			break;
		case 74:
			productCode = "pro"; //$NON-NLS-1$
			break;
		case 1232:
			productCode = "uni"; //$NON-NLS-1$
			break;
		default:
			throw new IllegalStateException("Unknown product type"); //$NON-NLS-1$
		}
		return productCode;
	}

	/**
	 * @return 3-letters code: "win", "mac", "nix"	
	 */
	public static final String getOperatingSystemCode() {
		final String operatingSystem = System.getProperty("os.name"); //$NON-NLS-1$
		final String osCode;
		// Any OS name starting with neither "Windows" nor "Mac", Linux for example, gives "nix".
		if (operatingSystem.startsWith("Windows")) { //$NON-NLS-1$
			osCode = "win"; //$NON-NLS-1$
		} else if (operatingSystem.startsWith("Mac")) { //$NON-NLS-1$
			osCode = "mac"; //$NON-NLS-1$
		} else {
			osCode = "nix"; //$NON-NLS-1$
		}
		return osCode;
	}

	/**
	 * Loops until a license is loaded for the current key mode; a failure is logged and the user
	 * is asked how to go on, then the loop tries again. The loop ends only on success or when an
	 * exception leaves the retry handling.
	 */
	public static final LData loadLicenseData() {
		LicenseContent license = null;
		while (license == null) {
			try {
				if (LicenseKeyConfig.getKeyMode() == 1
						|| LicenseKeyConfig.getKeyMode() == 4) {
					license = LicenseManager.getLicense().getContent();
				} else if (LicenseKeyConfig.getKeyMode() == 3) {
					License miremexLicense = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
					// The license server's signature, message and data arrive as hex strings; the
					// message bytes are checked against the signature with the public key from
					// LicenseKeys. The algorithm name comes from a StringDecoder.
					byte[] signature = DatatypeConverter.parseHexBinary(miremexLicense.getModelDataSignature());
					byte[] contentBytes = DatatypeConverter.parseHexBinary(miremexLicense.getMessage());
					Signature verifier = Signature.getInstance(new StringDecoder(new long[]{-3324808917914538811L, -3115036010294539395L, 4790671793363594163L}).toString());
					PublicKey publicKey = LicenseKeys.getPublicKey();
					if (publicKey != null) {
						verifier.initVerify(publicKey);
						verifier.update(contentBytes);
						if (!verifier.verify(signature)) {
							throw new Exception();
						}
					}
					byte[] dataBytes = DatatypeConverter.parseHexBinary(miremexLicense.getLicenseData());
					// The license data is a serialized LData that must carry the same hardware
					// hash as this machine.
					LData content = (LData) new ObjectInputStream(new ByteArrayInputStream(dataBytes)).readObject();
					HIA hi = HIA.createInstance();
					if (hi != null && !Arrays.equals(hi.getHash(), content.getHardwareInformationHash())) {
						throw new Exception();
					}
					license = new LicenseContent();  
					license.setExtra(content);
				} else if (LicenseKeyConfig.getKeyMode() == 2) {
					// Serializes dongle access with any other code that locks Dongle.class.
					synchronized(Dongle.class) {
						Dongle byteStore = Dongle.find(DongleSession.VENDOR_CODE);
						DongleSession wrapper = new DongleSession(byteStore);
						StringBuilder sb = new StringBuilder();
						Random r = new Random();
						// A fresh challenge of 40 random decimal digits each attempt, so the
						// dongle's signature only verifies for this question.
						for (int i = 0; i < 40; i++) {
							sb.append(r.nextInt(10));
						}
						String question = sb.toString();
						SignedRequest request = new SignedRequest(question.getBytes());
						request.setHardwareHash(LicenseManager.hardwareHashBytes);
						wrapper.execute(request);
						byte[] signature = request.getSignature();
						Signature verifier = Signature.getInstance("SHA1withRSA"); //$NON-NLS-1$
						PublicKey publicKey = LicenseKeys.getPublicKey();
						if (publicKey != null) {
							verifier.initVerify(publicKey);
							verifier.update(question.getBytes());
							if (!verifier.verify(signature)) {
								throw new Exception();
							}
						}
						// Only after the signature check does the dongle read the license, keyed
						// by this machine's hardware hash.
						ReadLicenseCommand response = new ReadLicenseCommand(true);
						response.setId(LicenseManager.hardwareHashBytes);
						wrapper.execute(response);
						license = response.getLicenseContent();			
					}
				} else {
					// An unsupported mode goes through the same retry handling as a failed check.
					throw new Exception(ErrorMessages2.unsupportedKeyMode);
				}
			} catch (Exception e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);	
				// Result 0 invokes, by reflection, a static method taking one int with the
				// argument 0, its class and method names coming from StringDecoder; a failure
				// there is rethrown and ends the loop. Result 1 runs the activation flow except in
				// dongle mode. Every result then tries the load again.
				switch(LicenseGuard.askRetry()) {
				case 0: {
					try {
						Class.forName(new StringDecoder(new long[]{-4245313438466783589L, 3817369350433706829L, -1333480530263546341L}).toString()).getMethod(new StringDecoder(new long[]{6302221240974918402L, 7343216803912882386L}).toString(), new Class[] {Integer.TYPE}).invoke(null, new Object[] {0});
					} catch (Throwable t) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
						throw new IllegalStateException(t);
					}
					break;
				} 
				case 1: {
					if (LicenseKeyConfig.getKeyMode() != 2) {
						LicenseGuard.runActivationFlow();
					}
				}

				}
			}
		}
		// In mode 3 the extra is the deserialized LData set above.
		return (LData) license.getExtra();
	}
	
	/**
	 * SneakyThrows lets MalformedURLException and IOException escape undeclared, so callers must
	 * catch Throwable or Exception to handle them.
	 */
	@SneakyThrows
	public static String fetchUrlContent(String urlStr, String encoding) {
		if (urlStr == null) {
			throw new IllegalArgumentException("URL must be not null"); //$NON-NLS-1$
		}
		// Proxy settings are applied before the connection opens so it uses them.
		ProxySettings.applyProxySettings();
		
		final URL url = new URL(urlStr);
		final URLConnection connection = url.openConnection();

		// Only HTTP or HTTPS connections, HttpsURLConnection being a subclass, are read; any other
		// scheme reaches the RuntimeException below.
		if (connection instanceof HttpURLConnection) {
			HttpURLConnection httpcon = (HttpURLConnection) connection;
			StringBuilder result = new StringBuilder();

			try {
				// Connecting gives up after 5 seconds.
				connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
				httpcon.setRequestMethod("GET"); //$NON-NLS-1$
				httpcon.setDoInput(true);

				// Connect to server:
				httpcon.connect();
				BufferedReader in = new BufferedReader(
						new InputStreamReader(httpcon.getInputStream(), encoding));
				try {
					String line;
					// readLine drops each line ending and a separator is appended, so the result
					// ends with a separator even when the response did not.
					while ((line = in.readLine()) != null) {
						result.append(line).append(LINE_SEPARATOR);
					}
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (Throwable t) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
					}
				}

			} catch (IOException ioe) {
				// Adds the status code and message when the connection can still give them; if
				// asking for them fails, the bare message is kept.
				String errMsg = ioe.getLocalizedMessage();
				try {
					errMsg += ": " + httpcon.getResponseCode() + " : " + httpcon.getResponseMessage(); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (Exception ex) {
					// Ignore ...
				}
				throw new IOException(errMsg, ioe);
			} finally {
				// Disconnects on success and on failure alike.
				if (httpcon != null) {
					try {
						httpcon.disconnect();
					} catch (Throwable t) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
					}
				}
			}
			return result.toString();
		}
		
		throw new RuntimeException("Invalid connection type. HTTP expected."); //$NON-NLS-1$
	}

	/**
	 * Centers sh1 over sh0: with sh0 at x 100 and width 800 and sh1 of width 400, x = (800 - 400)
	 * / 2 + 100 = 300; y is found the same way.
	 */
	public static void centerShell(Shell sh0, Shell sh1) {
		final Rectangle bounds1 = sh0.getBounds();
		final Rectangle bounds0 = sh1.getBounds();
		
		final int x = (bounds1.width - bounds0.width) / 2 + bounds1.x;
		final int y = (bounds1.height - bounds0.height) / 2 + bounds1.y;
		
		sh1.setLocation(new Point(x, y)); 
	}
	
	/**
	 * On a yes, schedules a UI job after one second that shows the model perspective, resets it
	 * and restarts the workbench; a perspective failure is logged and the restart still happens.
	 */
	public static final void confirmRestart() {
		if (MessageDialog.openQuestion(null, DatabaseLabels.restartTitle, 
				DatabaseLabels.restartQuestion
			)
			) {
				Job miremexRestartJob = new UIJob("Restart") { //$NON-NLS-1$
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						System.out.println("Restart MireMex..."); //$NON-NLS-1$
						try {
							IWorkbenchPage activePage = PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow()
								.getActivePage();
							
							PlatformUI.getWorkbench()
							.showPerspective("com.miremex.perspectives.ModelPerspective", PlatformUI.getWorkbench() //$NON-NLS-1$
									.getActiveWorkbenchWindow());
							activePage.resetPerspective();
						} catch (Throwable t) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
						}
						PlatformUI.getWorkbench().restart();
						return Status.OK_STATUS;
					}
				};

			miremexRestartJob.schedule(1000);
		}
	}

	/**
	 * Returns null when the user cancels the dialog.
	 */
	public static String chooseDirectory(String initialDir, Shell shell) {
		DirectoryDialog dlg = new DirectoryDialog(shell);
	    dlg.setFilterPath(initialDir);
	    String selectedDirectory = dlg.open();
	    return selectedDirectory;
	}

	public static void createSeparator(Composite parent, int columns) {
		Label separatorLabel = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData separatorData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		separatorData.horizontalSpan = columns;
		separatorLabel.setLayoutData(separatorData);
	}

	/**
	 * Requires a next page that is a TypedWizardPage; it is refreshed before being shown so it
	 * reflects the choices made on the current page.
	 */
	public static void goToNextPage(IWizardPage currentPage) {
		IWizard wizard = currentPage.getWizard();
		IWizardPage nextPage = wizard.getNextPage(currentPage);
		((TypedWizardPage) nextPage).refresh();
		wizard.getContainer().showPage(nextPage);
	}

	/**
	 * An empty table counts as all checked and returns true.
	 */
	public static boolean allItemsChecked(Table table) {
		boolean allChecked = true;
		for (TableItem item : table.getItems()) {
			if (!item.getChecked()) {
				allChecked = false;
				break;
			}
		}
		return allChecked;
	}
	
	/**
	 * An unset key gives the store's default, which is "" unless a default is registered.
	 */
	public static String getDefaultModelLocation() {
		IPreferenceStore preferenceStore = MireMexPreferences.getPreferenceStore();
		return preferenceStore.getString("MireMex.DefaultModelLocation"); //$NON-NLS-1$
	}

	public static String getDefaultModelsFolder() {
		// Builds the path only; the folder is not created.
		return System.getProperty("user.home") + File.separator + "Models";
	}
	
	/**
	 * Creates a text component for port value input
	 * @param parent
	 * @return text component
	 */
	public static Text createPortText(Composite parent) {
        // Limited to 5 characters, the length of the highest port 65535.
        Text httpPortText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        httpPortText.setTextLimit(5);
        httpPortText.addFocusListener(new FocusListener() {
        	
        	/** Field to keep the old value */
        	String previousText = ""; //$NON-NLS-1$
        	
        	@Override
        	public void focusLost(FocusEvent e) {
        		// Text that is not a number in 0..65535, such as "70000" or "", is replaced by the
        		// value it had when focus was gained.
        		String text = httpPortText.getText();
        		try {
        			int p = Integer.parseInt(text);
        			if (p < 0 || p > 65535) {
        				throw new NumberFormatException();
        			}
        		} catch (NumberFormatException e1) {
        			//bring back the old value
        			httpPortText.setText(previousText);
        		}

        	}
        	
        	@Override
        	public void focusGained(FocusEvent e) {
        		// Saved on each focus gain, so a bad edit returns to the value before that edit,
        		// or to "" the first time.
        		previousText = httpPortText.getText();
        	}
        });
        httpPortText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		return httpPortText;
	}
}
