/*
 * Shows the product's about and license dialog: product name, version and architecture, license
 * type, licensee, expiry and support dates, plus a scrollable third-party notice box and a link to
 * the license agreement document. createDialogArea first loops until a LicenseContent is obtained
 * for the configured key mode (local, license server or dongle), asking the user to retry on any
 * failure. It then builds the text through buildLicenseText and its helpers, registers link ranges
 * with LinkHighlightDialog through setLinks and setExtraNotice, and lays out the banner. Images
 * created here are kept in a list and disposed in close().
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class LicenseAgreementDialog extends LinkHighlightDialog {
	
	/**
	 * Date pattern shared by getExpiryText and formatDate; both pass the same date three times, so
	 * the pattern may refer to the date argument up to three times.
	 */
	public static final String dateFormat = new StringDecoder(new long[] {
			-6730779927426541304L,
			2763371958824123462L,
			-7151832376327867091L
			}).toString();
	
	/**
	 * Looks up images in this plugin's bundle, keyed by the bundle's symbolic name; used for the
	 * banner image.
	 */
	protected static final ImageManager imageManager = new ImageManager(
			MireMexUIPlugin.getDefault()
					.getBundle()
					.getSymbolicName());
	private static final String thirdPartyNotices =
			String.format("Software developed by Apache Software Foundation ( http://apache.org )%n"
					+ "Bouncy Castle Provider - Copyright (c) The Legion Of The Bouncy Castle ( http://www.bouncycastle.org )%n"
					+ "Software developed by Eclipse Foundation ( http://eclipse.org ).%n"
					+ "Eclipse is a trademark of Eclipse foundation.%n"
					+ "eclipse.jdt.core ( https://github.com/eclipse-jdt/eclipse.jdt.core ), modified version: https://www.vendor.example/files/eclipse.jdt.core-3.33-AL.zip%n"
					+ "Evo Inflector - Copyright 2011 Atteo (https://github.com/atteo/evo-inflector).%n"
					+ "ICU - Copyright (c) 1995-2010 International Business Machines Corporation and others ( http://site.icu-project.org/ )%n"
					+ "Jasper Reports - Copyright (c) 2000-2009 Jaspersoft Corporation ( http://community.jaspersoft.com/project/jasperreports-library )%n"
					+ "JDOM - Copyright (C) 2000-2021 Alex Morgan & Sam Taylor ( http://www.jdom.org )%n"
					+ "Jetty Web Container ( https://github.com/eclipse/jetty.project ) - Copyright (c) 2008-2024 Webtide%n"
					+ "Jackson - Free/Open Source JSON processing library, developed by a community of developers ( https://github.com/FasterXML/jackson-core )%n"
					+ "Simple Logging Facade for Java (SLF4J) - Copyright (c) 2004-2017 QOS.ch ( https://www.slf4j.org/ )%n"
					+ "Chromium - an open-source browser project, Copyright (c) 2018, The Chromium Authors  ( https://www.chromium.org/ )%n"
					+ "OpenMap - Copyright (c) 2014 BBNT Solutions LLC. All rights reserved. ( http://openmap.bbn.com )%n"
					+ "GeoTools Geospatial Library - Copyright (c) Open Source Geospatial Foundation and others ( http://geotools.org/ )%n"
					+ "Efficient Java Matrix Library (EJML) - Copyright (c) Chris Dale and others ( http://ejml.org )%n"
					+ "OptQuest - Copyright (c) OptTek Systems ( http://www.opttek.com )%n"
					+ "Saxon-HE - Open Source SAXON XSLT processor developed by Saxonica Limited ( http://saxon.sourceforge.net )%n"
					+ "Libusb - Copyright (c) 2000-2003 Robin Lee <robin@mail.example> ( http://www.libusb.org )%n"
					+ "SVNKit - Copyright (c) 2004-2012 TMate Software. All rights reserved. ( http://www.svnkit.com )%n"
					+ "GraphHopper Copyright (c) 2012-2013 Dana Fox ( http://graphhopper.com )%n"
					+ "MapDB Copyright (c) 2012-2014 Jamie Stone ( http://www.mapdb.org ); modified version: https://www.vendor.example/files/mapdb-modified-src.zip%n"
					+ "JSON Simple Casey Brooks <casey@mail.example> ( https://code.google.com/p/json-simple )%n"
					+ "jTDS JDBC Driver Copyright (c) Pat Hale ( http://jtds.sourceforge.net )%n"
					+ "LocationTech JTS Topology Suite - Copyright (c) LocationTech Group, Eclipse Foundation, Inc. and its licensors ( https://www.locationtech.org/projects/technology.jts )%n"
					+ "Apache POI Copyright (c) 2001-2023 The Apache Software Foundation ( http://poi.apache.org )%n"
					+ "Sqlsheet Copyright (c) 2008 Drew Lane ( https://code.google.com/p/sqlsheet ); modified version with updated dependency (Apache POI 5.4.1)%n"
					+ "UCanaccess Copyright (c) 2021 Jesse Hart ( http://sourceforge.net/projects/ucanaccess ); modified version with updated dependencies (HSQLDB v.2.7.1, Jackcess 4.0.2)%n"
					+ "Microsoft JDBC Driver for SQL Server (c) Microsoft ( http://msdn.microsoft.com/en-us/sqlserver/aa937724.aspx )%n"
					+ "HSQLDB Copyright (c) 2001-2021, The HSQL Development Group. All rights reserved ( http://hsqldb.org )%n"
					+ "Querydsl (c) 2021, The Querydsl Team ( http://www.querydsl.com )%n"
					+ "jMetal Copyright (c) 2017 Quinn West, Avery North ( https://jmetal.readthedocs.io )%n"
					+ "Java Chromium Embedded Framework (JCEF) - Copyright (c) 2008-2013 Riley Cole. Portions Copyright (c) 2006-2009 Google Inc ( https://github.com/JetBrains/jcef/tree/master )%n"
					+ "Eclipse Git (c) Copyright (c) 2005, 2021 EGit project committers and others.  All rights reserved. ( https://eclipse.org/egit )%n"
					+ "Eclipse Memory Analyzer Copyright (c) 2008, 2023 SAP AG, IBM Corporation and others ( http://www.eclipse.org/mat )%n"
					+ "Carlito Font (c) 2013 The Carlito Project Authors ( https://github.com/googlefonts/carlito )%n"
					+ "Three.js \u2013 JavaScript 3D Library, Copyright (c) 2010-2024 three.js authors ( https://threejs.org/ )%n"
					+ "JOML \u2013 Java OpenGL Math Library Copyright (c) 2015-2023 JOML ( https://github.com/JOML-CI/JOML )%n"
					+ "NVidia Omniverse Connect SDK - Copyright (c) 2022-2024, NVIDIA Corporation ( https://www.nvidia.com/en-us/omniverse/ )%n"
					+ "Async Profiler (https://github.com/async-profiler/async-profiler) Copyright (c) Jordan Blake%n"
					+ "JglTF - Java libraries for glTF (https://github.com/javagl/JglTF) Copyright (c) Sky Bennett%n"
					+ "Obj - a simple Wavefront OBJ file loader and writer (https://github.com/javagl/Obj) Copyright (c) Sky Bennett%n");
	
	/**
	 * Product name from LicenseManager, appended to the shell title in configureShell.
	 */
	private final String version;
	
	/**
	 * Images this dialog created and therefore owns; close() disposes each one.
	 */
	private final ArrayList<Image> images= new ArrayList<>();
	
	/**
	 * Link ranges parsed from the formatted third-party notice text; read back by createDialogArea
	 * to color and wire the second text box.
	 */
	private NamedRanges extraNotice;

	public LicenseAgreementDialog(Shell parentShell) {
		super(parentShell);
		this.version = LicenseManager.getProductName();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
	}	
	
	@Override
	public boolean close() {
		// Disposes owned images before the shell closes, so their native handles are not kept
		// after the dialog is gone.
		for(int i=0; i<images.size(); i++) {
			images.get(i).dispose();
		}
		return super.close();
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(DialogMessages.dialogTitle + " " + version);
	}
	
	// Adds a spacer label and the OK button
	protected void createButtonsForButtonBar(Composite parent) {
		// The empty label grabs the spare width and pushes the OK button to the right edge.
		// numColumns is raised for the label by hand because createButton adds a column only for
		// the button.
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout parentLayout = (GridLayout)parent.getLayout();
		++parentLayout.numColumns;
		parentLayout.makeColumnsEqualWidth = false;
		// OK is the default button and takes focus, so Enter closes the dialog.
		final Button okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		okButton.setFocus();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// Stays null until one key-mode branch yields content; the loop below exits only on a
		// non-null value.
		LicenseContent content = null;

		// Retry until the license content has been obtained
		while(true) {
		// The branches that obtain content continue here to leave the loop, and failed attempts
		// also end up here to try again.
		if (content != null) {
			break;
		}
		try {
			// Check if we have a license
		if (LicenseKeyConfig.getKeyMode() == 1
				|| LicenseKeyConfig.getKeyMode() == 4) {
			content = LicenseManager.getLicense().getContent();
		} else if (LicenseKeyConfig.getKeyMode() == 3) {
			// Mode 3: the license server supplies a hex-encoded message, a hex signature over it
			// and hex-encoded serialized license data.
			License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
			
			byte [] skey = DatatypeConverter.parseHexBinary(license.getModelDataSignature());
			byte [] data = DatatypeConverter.parseHexBinary(license.getMessage());
			// Signature algorithm name comes from a decoded string; the server message is checked
			// against the product public key.
			Signature sig = Signature.getInstance(
					new StringDecoder(new long[] {
							-3324808917914538811L,
							-3115036010294539395L,
							4790671793363594163L
							}).toString());
			PublicKey verKey = LicenseKeys.getPublicKey();
			if (verKey != null) {
				sig.initVerify(verKey);
				sig.update(data);
				// A failed verification throws, which routes to the retry prompt in the catch
				// block.
				if (sig.verify(skey)) {
				} else {
					throw new Exception();
				}
			}

			byte[] extraBytes = DatatypeConverter.parseHexBinary(license.getLicenseData());
			// The license data is Java-serialized; a stream or class error, or a failed cast to
			// LData, is caught below like any other failure.
			Object extra = new ObjectInputStream(new ByteArrayInputStream(extraBytes)).readObject();
			LData ldata = (LData) extra;
			
			HIA hia = HIA.createInstance();
			// When hardware information is available, its hash must match the one stored in the
			// license data, otherwise the attempt fails.
			if (hia != null) {
				if (!Arrays.equals(hia.getHash(), ldata.getHardwareInformationHash())) { 
					throw new Exception();
				}
			}
			
			// Wraps the server data in fresh content so the rest of the dialog reads it through
			// getExtra() exactly as in the other modes.
			content = new LicenseContent();
			content.setExtra(ldata);
			continue;
			
		}else if (LicenseKeyConfig.getKeyMode() == 2) {
			// Mode 2 talks to a hardware dongle; holding the Dongle class lock keeps other threads
			// from interleaving commands on it.
			synchronized (Dongle.class) {
				Dongle store = Dongle.find(DongleSession.VENDOR_CODE);
				DongleSession stash = new DongleSession(store);
				StringBuilder rndBuilder = new StringBuilder();
				Random rand = new Random();
				// Challenge of 40 random decimal digits, for example "0381...", which the dongle
				// signs together with the hardware hash.
				for (int i = 0; i < 40; ++i) {
					rndBuilder.append(rand.nextInt(10));
				}
				String message = rndBuilder.toString();
				SignedRequest req = new SignedRequest(message.getBytes());
				req.setHardwareHash(LicenseManager.hardwareHashBytes);
				stash.execute(req);

				byte[] signature = req.getSignature();
				// The dongle's signature over the challenge is checked with SHA1withRSA against
				// the product public key; a mismatch throws.
				Signature sig = Signature.getInstance("SHA1withRSA");
				PublicKey verKey = LicenseKeys.getPublicKey();
				if (verKey != null) {
					sig.initVerify(verKey);
					sig.update(message.getBytes());
					
					if (sig.verify(signature)) {
					} else {
						throw new Exception();
					}
				}
				// After the challenge succeeds, a read command fetches the license content stored
				// for this hardware hash.
				ReadLicenseCommand resp = new ReadLicenseCommand(true);
				resp.setId(LicenseManager.hardwareHashBytes);
				stash.execute(resp);
				content = resp.getLicenseContent();
				continue;
			}
		} else {
			// Any other mode value fails with the unsupported-mode message and goes to the retry
			// prompt.
			throw new Exception(LicenseMessages.unsupportedKeyMode);
		}
		} catch (Exception e1) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
			// Each failure is logged and the user is asked how to proceed; every answer that does
			// not throw leads back to the top of the loop.
			switch (LicenseGuard.askRetry()) {
			case 0:
				try {
					// Answer 0 calls a static method, found by decoded class and method names,
					// with argument 0. If that call itself fails, the error is logged and rethrown
					// as IllegalStateException, which ends the dialog creation.
					Class.forName(new StringDecoder(new long[] {
							-4245313438466783589L,
							3817369350433706829L,
							-1333480530263546341L
							}).toString())
					.getMethod(
							new StringDecoder(new long[] {
									6302221240974918402L,
									7343216803912882386L
									}).toString(), 
							new Class<?>[] { int.class })
					.invoke(null, 0);
				} catch (Throwable e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					throw new IllegalStateException(e);
				}
				continue;
			case 1:
				// Answer 1 runs the activation flow for every mode except the dongle mode; the
				// loop then tries again.
				if (LicenseKeyConfig.getKeyMode() != 2) {
					LicenseGuard.runActivationFlow();
				}
			}
		}
		}
		
		// Load the banner image, if present
		Image image = null;
		// Banner image is optional; when the descriptor or image is missing the dialog is laid out
		// without it.
		ImageDescriptor imageDescriptor = imageManager.findImage(new StringDecoder(new long[] {
				-6309522478069722216L,
				3126851260480315227L
				}).toString(),
				ImageManager.ImageType.ROOT);
		if (imageDescriptor != null)
			image = imageDescriptor.createImage();
		// Only images that were actually created are recorded, so close() disposes just what
		// exists.
		if (image != null)
			images.add(image);
		
		// After the loop the content is non-null; its extra data is read as LData for the
		// licensee, support and edition fields.
		String prodInfo = buildLicenseText(content, (LData) content.getExtra());
		// Link ranges must be set before the StyledText below is built, since getLinks() decides
		// whether the message area is created.
		setLinks(parseLinks(prodInfo));
		
		// The notice list goes through a localized format string, and links are parsed from the
		// final text so their ranges match what st2 shows.
		String thirdPartyNotes = String.format(DialogMessages.thirdPartyNoticesFormat, thirdPartyNotices);
		setExtraNotice(parseLinks(thirdPartyNotes));
		
		// combine image and message
		Composite composite = new Composite(parent, SWT.NONE);
		// Zero margins and spacing let the banner colors reach the dialog edges.
		GridLayout layout2 = new GridLayout();
		layout2.marginHeight = 0;
		layout2.marginWidth = 0;
		layout2.verticalSpacing = 0;
		layout2.horizontalSpacing = 0;
		composite.setLayout(layout2);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		final Color bannerBackground = JFaceColors.getBannerBackground(parent.getDisplay());
		final Color bannerForeground = JFaceColors.getBannerForeground(parent.getDisplay());
		
		// First call to the superclass dialog area gives the banner panel that holds the image and
		// message.
		Composite dialogArea = (Composite)super.createDialogArea(composite);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		dialogArea.setLayout(layout);
		dialogArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		dialogArea.setBackground(bannerBackground);
		dialogArea.setForeground(bannerForeground);
		
		{ // area
			Composite container = new Composite(dialogArea, SWT.NONE);
			container.setBackground(bannerBackground);
			container.setForeground(bannerForeground);
			GridLayout layout1 = new GridLayout();
			layout1.numColumns = 1;
			layout1.marginWidth = 0;
			layout1.marginHeight = 10;
			layout1.verticalSpacing = 0;
			layout1.horizontalSpacing = 0;
			container.setLayout(layout1);
			
			GridData layoutData = new GridData();
			layoutData.horizontalAlignment = SWT.BEGINNING;
			layoutData.grabExcessHorizontalSpace = true;
			container.setLayoutData(layoutData);
			
			if (image != null) {
				//create an image label
				Label imageLabel = new Label(container, SWT.NONE);
				imageLabel.setBackground(bannerBackground);
				imageLabel.setForeground(bannerForeground);
				GridData data = new GridData();
				data.horizontalAlignment = GridData.FILL;
				data.verticalAlignment = GridData.BEGINNING;
				data.grabExcessHorizontalSpace = false;
				imageLabel.setLayoutData(data);
				imageLabel.setImage(image);
			}
			
			//create a container for styled text and hyperlink
			if (getLinks() != null ) {
				Composite message = new Composite(container, SWT.NONE);
				message.setBackground(bannerBackground);
				message.setForeground(bannerForeground);
				GridLayout metrics = new GridLayout();
				// Left margin of 100 pixels indents the text block from the dialog edge.
				metrics.marginLeft = 100;
				metrics.numColumns = 1;
				message.setLayout(metrics);
				GridData mdata = new GridData();
				mdata.horizontalAlignment = GridData.FILL;
				mdata.verticalAlignment = GridData.BEGINNING;
				mdata.grabExcessHorizontalSpace = true;
				message.setLayoutData(mdata);
				
				StyledText st = new StyledText(message, SWT.MULTI | SWT.READ_ONLY);
				// Caret and cursor are cleared so the read-only text behaves like a label while
				// its link ranges stay clickable.
				st.setCaret(null);
				st.setFont(parent.getFont());
				GridData data = new GridData();
				data.horizontalAlignment = GridData.FILL;
				data.grabExcessHorizontalSpace = true;
				data.verticalAlignment = GridData.BEGINNING;
				st.setText(prodInfo);
				st.setLayoutData(data);
				st.setCursor(null);
				st.setBackground(bannerBackground);
				st.setForeground(bannerForeground);
				// Colors and listeners come from LinkHighlightDialog and use the ranges parsed
				// from the same prodInfo string shown here.
				applyLinkColor(st, getLinks().getRanges());
				attachListeners(st, getLinks());
				
				// The agreement hyperlink sits under the license text in the same one-column
				// layout.
				final Hyperlink encodingLabel = createHyperlink(message);
				if (encodingLabel != null)
					encodingLabel.setLayoutData(new GridData());

				if (getExtraNotice() != null) {
					// The notice box has a border and vertical scrollbar; heightHint 100 keeps the
					// long list to a fixed height.
					StyledText st2 = new StyledText(message, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL);
					st2.setCaret(null);
					FontData[] fontData = parent.getFont().getFontData();
					for(int i = 0; i < fontData.length; ++i) {
						// Every FontData entry is shrunk to height 7 so the notice uses a smaller
						// version of the dialog font.
						fontData[i].height = 7;
					}
					Font font = new Font(null, fontData);
					st2.setFont(font);
					GridData data2 = new GridData();
					data2.horizontalAlignment = GridData.FILL;
					data2.grabExcessHorizontalSpace = true;
					data2.verticalAlignment = GridData.BEGINNING;
					data2.heightHint = 100;
					st2.setText(thirdPartyNotes);
					st2.setLayoutData(data2);
					st2.setCursor(null);
					st2.setBackground(bannerBackground);
					st2.setForeground(bannerForeground);
					// The Font is created here and is not owned by any widget, so it is disposed
					// when st2 is disposed.
					st2.addDisposeListener(new DisposeListener() {
						@Override
						public void widgetDisposed(DisposeEvent event) {
							font.dispose();
						}			
					});
					applyLinkColor(st2, getExtraNotice().getRanges());
					attachListeners(st2, getExtraNotice());
				}
			}
		} // end area
		
		// Separator between the banner and the lower dialog area.
		Label separator = new Label(composite, SWT.HORIZONTAL
				| SWT.SEPARATOR);
		GridData afdata = new GridData();
		afdata.horizontalAlignment = GridData.FILL;
		separator.setLayoutData(afdata);
		
		// Second superclass dialog area, below the separator, with a default GridLayout.
		dialogArea = (Composite)super.createDialogArea(composite);
		dialogArea.setLayout(new GridLayout());
		dialogArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		return composite;
	}

	private Hyperlink createHyperlink(Composite comp) {
		// Transparent style plus the copied background lets the link sit on the banner background;
		// dark blue marks it as a link.
		Hyperlink result = new Hyperlink(comp, SWT.TRANSPARENT);
		result.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				openLicenseAgreement();
			}
		});
		result.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
		result.setText(DialogMessages.licenseAgreementLink);
		result.setBackground(comp.getBackground());
		return result;
	}
	
	/**
	 * Opens the license agreement HTML with the system's associated program. It first looks in a
	 * MireMexInstallation folder next to the plugin bundle, and otherwise under the working
	 * directory: ../Resources on macOS, the directory itself elsewhere. When no file is found at
	 * the chosen path nothing is opened and nothing is reported; only an IOException from locating
	 * the bundle is logged.
	 */
	public static void openLicenseAgreement() {
		try {
			File f = FileLocator.getBundleFile(MireMexUIPlugin.getDefault().getBundle());
			File doc = new File(f.getParentFile(), "MireMexInstallation");
			if (!doc.isDirectory()) {
				String installDir = System.getProperty("user.dir");
				if (Platform.OS_MACOSX.equals(Platform.getOS())) {
					doc = new File(installDir + "/../Resources/"
							+ "Software Licensing Agreement for MireMex.htm");
					if (doc.isFile()) {
						Program.launch(doc.getPath());
					}
				} else {
					doc = new File(installDir + File.separator
							+ "Software Licensing Agreement for MireMex.htm");
					if (doc.isFile()) {
						Program.launch(doc.getPath());
					}
				}
			} else {
				doc = new File(doc, "Software Licensing Agreement for MireMex.htm");
				if (doc.isFile()) {
					Program.launch(doc.getPath());
				}
			}
		} catch (IOException e) {
			ErrorHandlingUtils.log(e);
		}
	}
	
	/**
	 * Assembles the dialog text in fixed order: product info, edition header, licensee line (first
	 * name, last name, company), expiry, support end, then the two footer lines.
	 */
	private final String buildLicenseText(LicenseContent c, LData extra) {		
		StringBuilder text = new StringBuilder();

		text.append(getProductInfo(extra, c));
		text.append(buildLicenseHeader(extra, c));
		
		text.append(String.format(DialogMessages.licensedToFormat + "\n",
				extra.getFirstName(), extra.getLastName(), extra.getCompanyName()));
		text.append(getExpiryText(c));
		text.append("\n");
		text.append(getSupportText(extra));
		text.append("\n\n");
		text.append(DialogMessages.licenseFooter);
		text.append("\n");
		text.append(DialogMessages.licenseFooterDetails);
		text.append("\n");		
		return text.toString();
	}

	/**
	 * The message lines are joined into one format string before formatting, so its placeholders
	 * take the edition description first and the modifications text second.
	 */
	private final String buildLicenseHeader(LData extra, LicenseContent c) {		
		String modTxt = LicenseManager.describeEdition(extra.getModification());
		return String.format(
				DialogMessages.editionFormat + "\n"
				+ "---------------------------\n" 
				+ DialogMessages.licenseTypeLabel + " " + getLicenseTypeLine(LicenseKeyConfig.getKeyMode(), extra) + "\n"
				+ DialogMessages.licenseDetailsLine + "\n" 
				+ DialogMessages.modificationsLine + "\n\n"
				, modTxt, getModificationsText(extra, c));
	}

	/**
	 * Key mode 2 shows the dongle label with its number; modes 3 and 4 show the floating label;
	 * every other mode, including 1, falls back to the standard label.
	 */
	private static String getLicenseTypeLine(int kmode, LData ld) {
		switch (kmode) {
		case 2:
			return DialogMessages.dongleLicense + getDongleSuffix(ld.getAdditionalInformation());
		case 3:
		case 4:
			return DialogMessages.floatingLicense;
		}

		return DialogMessages.standardLicense;
	}
	
	/**
	 * Reads dongleNumber from the license's additional information in properties format.
	 * Non-negative integers are zero-padded to five digits, so "42" gives " #00042". Non-numeric
	 * or negative values are kept as they are, so "A1" gives " #A1". When the value is missing, or
	 * parsing fails and is logged, the result is an empty string.
	 */
	private static String getDongleSuffix(String s) {
		String dongle = null;
		Properties value = new Properties();
		try {
			value.load(new ByteArrayInputStream(s.getBytes("UTF-8"))); //$NON-NLS-1$
			dongle = value.getProperty("dongleNumber"); //$NON-NLS-1$
		} catch (Throwable e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		// pad dongle number with leading zeros
		try {
			if (dongle != null && Integer.parseInt(dongle) >= 0) {
				while (dongle.length() < 5) {
					dongle = "0" + dongle; //$NON-NLS-1$
				}
			}
		} catch (Exception e) {
		}
		return (dongle != null) ? (" #" + dongle) : ""; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * When the license has no end date, a decoded fallback text is shown; otherwise the date is
	 * formatted in the locale named by the osgi.nl property.
	 */
	private String getExpiryText(LicenseContent c) {
		Date dt = c.getNotAfter();
		String expiryDate = null;
		if (dt != null) {
			String nl = System.getProperty("osgi.nl");
			expiryDate = String.format(new Locale(nl), 
					dateFormat, dt,
					dt, dt);
		} else {
			expiryDate = new StringDecoder(new long[] {
					6511353736742895608L,
					1995948295319828705L
					}).toString();
		}
		return String.format(DialogMessages.expiryFormat, expiryDate);
	}
	
	/**
	 * An end date of 0 means none is set and the decoded fallback text is used. A date earlier
	 * than now gets the expired suffix, so a date last month shows as that date followed by the
	 * suffix.
	 */
	public static final String getSupportText(LData extra) {
		String supportEndDate = null;
		long endDate = extra.getSupportEndDate();
		if (endDate != 0) {
			supportEndDate = formatDate(endDate);
			Date now = new Date();
			if (endDate < now.getTime()) {
				supportEndDate += " " + DialogMessages.expiredSuffix;
			}
		} else {
			supportEndDate = new StringDecoder(new long[] {
					6511353736742895608L,
					1995948295319828705L
					}).toString();
		}
		return String.format(DialogMessages.supportEndFormat, supportEndDate);
	}
	
	/**
	 * Same pattern and locale as getExpiryText, but passes epoch milliseconds, which Formatter
	 * date conversions accept as a long.
	 */
	public static String formatDate(long dateMillis) {
		String nl = System.getProperty("osgi.nl");
		return String.format(new Locale(nl), 
				dateFormat, dateMillis,
				dateMillis, dateMillis);
	}

	private String getProductInfo(LData extra, LicenseContent licenseContent) {
		String version = MireMexUIPlugin.getMireMexVersion();
		int buildNoPos = version.lastIndexOf(".");
		String buildText = "";
		String versionText = version.substring(0, buildNoPos);
		
		String prodName = Platform.getProduct().getName();
		// On macOS the processor type gives arm64, x64 or an empty string; elsewhere a 64-bit JVM
		// gives x64 and anything else keeps x32.
		String architecture = "x32";
		if (SharedUtils.getOS() == SharedUtils.OperatingSystem.MACOSX) {
			architecture = SharedUtils.getMacProcessor() == SharedUtils.MacProcessor.ARM ? "arm64" : 
				(SharedUtils.getMacProcessor() == SharedUtils.MacProcessor.INTEL ? "x64" : "");
		} else {
			if (SharedUtils.getArch() == SharedUtils.ProcessorArchitecture.ARCH_64) {
				architecture = "x64";
			}
		}
		String productInfo = prodName + " "
				+ versionText + buildText + "\n";
		
		productInfo += String.format(DialogMessages.versionFormat + " " + architecture + "\n\n", version);
		
		return productInfo;
	}

	/**
	 * Checks two flags in the license's modification value, 256 (bit 8) and 262144 (bit 18), and
	 * joins a decoded label for each one set. When neither flag is set, the noModifications
	 * message is returned.
	 */
	private String getModificationsText(LData ld, LicenseContent licenseContent) {
		String modText = "";
		if (LicenseManager.hasFlag(ld.getModification(), 256L)) {
			modText = appendSuffix(modText);
			modText += new StringDecoder(new long[] {
					760498898578144426L,
					1022103689539541951L,
					7459185343393575041L
					}).toString();
		}
		if (LicenseManager.hasFlag(ld.getModification(), 262144L)) {
			modText = appendSuffix(modText);
			modText += new StringDecoder(new long[] {
					-7575126261564490566L,
					-8524842842521175736L,
					-5389800203240036312L,
					813664788457753329L
					}).toString();
		}
		if (modText.length() > 0) {
			return modText;		
		} else {
			return DialogMessages.noModifications;
		}
	}

	/**
	 * Adds the decoded separator only when text is already present, so a single label never starts
	 * with a separator.
	 */
	private String appendSuffix(String modText) {
		if (modText.length() > 0) {
			modText += new StringDecoder(new long[] {
					129544270559940710L,
					-2499889198444702581L
					}).toString();
		}
		return modText;
	}

	/**
	 * Null until createDialogArea parses the notice text; while null, no notice box is built.
	 */
	public NamedRanges getExtraNotice() {
		return extraNotice;
	}

	public void setExtraNotice(NamedRanges extraNotice) {
		this.extraNotice = extraNotice;
	}	
	
}
