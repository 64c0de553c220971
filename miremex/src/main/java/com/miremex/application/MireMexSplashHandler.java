package com.miremex.application;

import com.miremex.internal.util.SplashImageUtils;
import com.miremex.ui.Dongle;
import com.miremex.ui.DongleSession;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.LicenseKeyConfig;
import com.miremex.ui.LicenseKeys;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.ReadLicenseCommand;
import com.miremex.ui.SignedRequest;
import com.miremex.ui.StringDecoder;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Arrays;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.branding.IProductConstants;
import org.eclipse.ui.splash.BasicSplashHandler;

@SuppressWarnings("restriction")
public class MireMexSplashHandler extends BasicSplashHandler {

	/**
	 * Set at the end of init; null until the splash handler has been initialized.
	 */
	private static IProgressMonitor progressMonitor = null;
	private static Shell shell = null;

	@Override
	public void init(final Shell splash) {
		// The replacement image is disposed together with the shell, since SWT leaves disposing an
		// image to the code that created it.
		splash.setBackgroundImage(SplashImageUtils.createImage(splash.getDisplay(), splash.getBackgroundImage()));
		splash.addDisposeListener(e -> splash.getBackgroundImage().dispose());
		super.init(splash);
		String progressRectString = null;
		String messageRectString = null;
		String foregroundColorString = null;
		IProduct product = Platform.getProduct();
		if (product != null) {
			progressRectString = product.getProperty(IProductConstants.STARTUP_PROGRESS_RECT);
			messageRectString = product.getProperty(IProductConstants.STARTUP_MESSAGE_RECT);
			foregroundColorString = product.getProperty(IProductConstants.STARTUP_FOREGROUND_COLOR);
		}
		// Product properties override these defaults; a missing or malformed property string
		// yields the default rectangle.
		final Rectangle progressRect = StringConverter.asRectangle(progressRectString, new Rectangle(10, 10, 300, 15));
		setProgressRect(progressRect);

		final Rectangle messageRect = StringConverter.asRectangle(messageRectString, new Rectangle(10, 35, 300, 15));
		setMessageRect(messageRect);

		int color = 0xd2d2ff; // default

		try {
			// A missing property makes parseInt throw, which is logged while the default colour
			// stays in place.
			color = Integer.parseInt(foregroundColorString, 16);
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}

		// Splits the 0xRRGGBB value into channels, e.g. 0xd2d2ff gives red 210, green 210, blue
		// 255.
		setForeground(new RGB((color & 0xFF0000) >> 16, (color & 0x00FF00) >> 8, (color & 0x0000FF)));

		// painting current year
		final int year = MireMexUIPlugin.getVersion().getDate().getYear();
		final Point yearPos = new Point(40, 350);
		getContent().addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.setForeground(getForeground());
				e.gc.drawText(String.format(DialogMessages.yearFormat, year), yearPos.x, yearPos.y, true);
			}
		});

		// painting edition and version
		final String[] messages = new String[2];
		// Fills messages[0] before the paint listener below reads it.
		verifyLicense(messages);
		final Point versionPos = new Point(460, 40);
		getContent().addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.setForeground(getForeground());

				// The text is right-aligned to x 460: it starts at 460 minus its width, and the
				// optional second line sits one text height plus font leading lower, at the first
				// line's left edge.
				Point versionSize = e.gc.textExtent(messages[0]);
				versionSize.y += e.gc.getFontMetrics().getLeading();
				e.gc.drawText(messages[0], versionPos.x - versionSize.x, versionPos.y, true);

				if (messages[1] != null) {
					e.gc.drawText(messages[1], versionPos.x - versionSize.x, versionPos.y + versionSize.y, true);
				}
			}
		});

		// Exposed through getProgressMonitor so exports run during startup report on the splash
		// screen.
		progressMonitor = super.getBundleProgressMonitor();

		MireMexSplashHandler.shell = splash;
	}

	/**
	 * Verifies the installed license according to the key mode and puts the product edition
	 * and version into the first message.
	 */
	private void verifyLicense(String[] messages) {

		String mireMexVersion = MireMexUIPlugin.getMireMexVersion();
		// Drops the last dot-separated part of the version, e.g. 8.7.5 shows as 8.7.
		messages[0] = LicenseManager.getEditionName() + " " + mireMexVersion.substring(0,
				mireMexVersion.lastIndexOf("."));

		try {
			// verify signature
			if (LicenseKeyConfig.getKeyMode() == 1 || LicenseKeyConfig.getKeyMode() == 4) {
				LicenseManager.getLicense().getContent();
			} else if (LicenseKeyConfig.getKeyMode() == 3) {
				// License-server mode: the signature over the message is checked only when a
				// public key is available, then the license data must carry this machine's
				// hardware hash whenever that hash can be computed; any mismatch throws.
				License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
				byte[] signedS1 = DatatypeConverter.parseHexBinary(license.getModelDataSignature());
				byte[] signedDataS1 = DatatypeConverter.parseHexBinary(license.getMessage());
				Signature signature = Signature.getInstance(new StringDecoder(new long[]{-3324808917914538811L, -3115036010294539395L, 4790671793363594163L}).toString());
				PublicKey publicKey = LicenseKeys.getPublicKey();
				if (publicKey != null) {
					signature.initVerify(publicKey);
					signature.update(signedDataS1);
					if (!signature.verify(signedS1)) {
						throw new Exception();
					}
				}

				byte[] extra = DatatypeConverter.parseHexBinary(license.getLicenseData());
				// The license data is hex-decoded and deserialized as an LData object.
				ObjectInputStream inputStream = new ObjectInputStream(new ByteArrayInputStream(extra));
				LData lData = (LData) inputStream.readObject();
				HIA info = HIA.createInstance();
				if (info != null && !Arrays.equals(info.getHash(), lData.getHardwareInformationHash())) {
					throw new Exception();
				}

				LicenseContent content = new LicenseContent();
				content.setExtra(lData);
			} else if (LicenseKeyConfig.getKeyMode() == 2) {
				// Dongle mode holds a class-wide lock on Dongle so only one thread talks to the
				// device at a time.
				synchronized (Dongle.class) {
					Dongle db = Dongle.find(DongleSession.VENDOR_CODE);
					DongleSession byteStoreWrapper = new DongleSession(db);

					// Builds a fresh 40-digit decimal challenge; the dongle signs it, and the
					// reply is checked with SHA1withRSA against the public key when one is
					// available before the license is read and validated.
					StringBuilder salt = new StringBuilder();
					Random rnd = new SecureRandom();
					for (int i = 0; i < 40; i++) {
						salt.append(rnd.nextInt(10));
					}
					String challenge = salt.toString();

					SignedRequest request = new SignedRequest(challenge.getBytes());
					request.setHardwareHash(LicenseManager.hardwareHashBytes);

					byteStoreWrapper.execute(request);

					byte[] signedData = request.getSignature();

					Signature signature = Signature.getInstance("SHA1withRSA");
					PublicKey publicKey = LicenseKeys.getPublicKey();
					if (publicKey != null) {
						signature.initVerify(publicKey);
						signature.update(challenge.getBytes());
						if (!signature.verify(signedData)) {
							throw new Exception();
						}
					}

					ReadLicenseCommand response = new ReadLicenseCommand(true);
					response.setId(LicenseManager.hardwareHashBytes);
					byteStoreWrapper.execute(response);

					LicenseManager.validateLicense(response.getLicenseContent());
					return;
				}
			}
		} catch (Exception ex) {
			// Every verification failure ends here and is only logged, so splash setup continues
			// with the version text already set.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
		}

	}

	public static IProgressMonitor getProgressMonitor() {
		return progressMonitor;
	}

	public static Shell getShell() {
		return shell;
	}

}
