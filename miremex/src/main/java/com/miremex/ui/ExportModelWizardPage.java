/*
 * Builds the export wizard's form: an experiment combo, an export folder field with a browse
 * button, a language combo, a remember-folder checkbox and a download hint link. Before returning,
 * the constructor retries in a loop until license content is obtained or an exception escapes the
 * loop. The combos are filled once in lists whose indices match the combo positions, and the
 * getters read them back by selection index. The experiment name persists in a static field shared
 * by every instance, while the language index and folder flag go into the supplied dialog settings
 * when their getters run.
 */
package com.miremex.ui;

import com.miremex.actions.help.DownloadChromiumPackAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.util.FileUtils2;
import com.miremex.internal.util.LocaleUtils;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.stream.Stream;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.draw2d.Cursors;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Export model wizard page contents: experiment, export folder and language selection.
 */
class ExportModelWizardPage extends Composite
{
	/**
	 * Constructor.
	 */
	public ExportModelWizardPage(Composite parent, int style, ExportWizardPage2 wizardPage,
			final OMModel model, IDialogSettings dialogSettings)
	{
		super(parent, style);

		// These fields are set before the controls are built because buildControls reads model,
		// dialogSettings and wizardPage.
		this.wizardPage = wizardPage;
		this.model = model;
		this.dialogSettings = dialogSettings;

		// configure layout
		configureLayout();

		// lay out controls
		buildControls();

		// The loop exits only once some key mode leaves lcontent non-null; a failed attempt goes
		// to the inner catch, and afterwards the loop tries again unless that handler throws.
		LicenseContent lcontent = null;
		try
		{
		while(lcontent == null) {

		try
		{
			// check
			if (LicenseKeyConfig.getKeyMode() == 1 || LicenseKeyConfig.getKeyMode() == 4)
			{
				// Modes 1 and 4 take the content straight from the license manager, so a null
				// content here simply repeats the loop.
				LicenseContent licContent = LicenseManager.getLicense().getContent();
				lcontent = licContent;
			}
			else if(LicenseKeyConfig.getKeyMode() == 3) {
				// Mode 3 reads a server license whose signature, message and license data are all
				// hex strings, turned into bytes by parseHexBinary.
				License license = com.miremex.internal.application.licenseserver.LicenseManager.getInstance().getLicense();
				byte[] modificationB = DatatypeConverter.parseHexBinary(license.getModelDataSignature());
				byte[] modificationData = DatatypeConverter.parseHexBinary(license.getMessage());

				Signature signature = null;

				// The signature algorithm name is produced by a StringDecoder from the given
				// constants.
				signature = Signature.getInstance(new StringDecoder(new long[]{-3324808917914538811L,
						-3115036010294539395L, 4790671793363594163L}).toString());

				PublicKey pubKey = LicenseKeys.getPublicKey();
				// Without a public key the signature check is skipped and the license data is read
				// anyway.
				if (pubKey != null)
				{
					signature.initVerify(pubKey);
					signature.update(modificationData);
				    // A failed verification throws a bare Exception so control falls into the
				    // retry prompt below.
				    if (!signature.verify(modificationB))
						throw new Exception();

				}

				// The license data holds a Java-serialized LData object, read back with an
				// ObjectInputStream.
				byte[] raw = DatatypeConverter.parseHexBinary(license.getLicenseData());
		        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(raw));
				LData propsE = (LData) ois.readObject();

				HIA hia = HIA.createInstance();
				// The stored hardware hash must equal the local one, but only when an HIA instance
				// can be created.
				if (hia != null && !Arrays.equals(hia.getHash(), propsE.getHardwareInformationHash()))
					throw new Exception();
				lcontent = new LicenseContent();
				lcontent.setExtra(propsE);
			}
			else if (LicenseKeyConfig.getKeyMode() == 2)
			{
				// Locking on the Dongle class keeps two threads from running dongle commands at
				// the same time.
				synchronized (Dongle.class)
				{
					final Dongle byteStore = Dongle.find(DongleSession.VENDOR_CODE);
					DongleSession byteStoreWrapper = new DongleSession(byteStore);

					StringBuilder stringBuilder = new StringBuilder();
					Random random = new Random();
					// The challenge is 40 random decimal digits, for example "0715…", and its
					// bytes are what the dongle signs.
					for (int i=0; i < 40; i++)
						stringBuilder.append(random.nextInt(10));

					String fingerprint = stringBuilder.toString();

					SignedRequest request = new SignedRequest(fingerprint.getBytes());
					request.setHardwareHash(com.miremex.ui.LicenseManager.hardwareHashBytes);
					byteStoreWrapper.execute(request);
					byte[] signature = request.getSignature();

					// verify the returned signature
					Signature sign = Signature.getInstance("SHA1withRSA");
					PublicKey pubKey = LicenseKeys.getPublicKey();
					if (pubKey != null)
					{
						sign.initVerify(pubKey);
						sign.update(fingerprint.getBytes());
					    if (!sign.verify(signature))
							throw new Exception();
					}

					// The read command returns the license content; if it is null, the loop asks
					// again.
					ReadLicenseCommand response = new ReadLicenseCommand(false);
					response.setId(com.miremex.ui.LicenseManager.hardwareHashBytes);
					byteStoreWrapper.execute(response);
					lcontent = response.getLicenseContent();
				}
			}
			else throw new Exception(ErrorMessages2.licenseErrorText);
		}
		catch (Exception ee)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ee);
			// Choice 0 runs a static method found by reflection, choice 1 starts activation except
			// in dongle mode, and any other answer just lets the loop retry.
			switch (LicenseGuard.askRetry())
			{
				case 0:
					try
					{
						// The class and method names come from StringDecoder; the method is looked
						// up as a public one taking an int and called statically with 0.
						Class<?> c = Class.forName(new StringDecoder(new long[]{-4245313438466783589L,
								3817369350433706829L, -1333480530263546341L}).toString());
						Method m = c.getMethod(new StringDecoder(new long[]{6302221240974918402L,
								7343216803912882386L}).toString(), int.class);
				        m.invoke(null, 0);
					}
					catch (Throwable e)
					{
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
						// Rethrowing as IllegalStateException leaves the loop and is handled by
						// the outer catch.
						throw new IllegalStateException(e);
					}
					break;
				case 1:
					if (LicenseKeyConfig.getKeyMode() != 2)
						LicenseGuard.runActivationFlow();
					break;
			}
		}
		}
		}
		catch (Exception ex)
		{
			// This catch handles what escapes the loop, such as the IllegalStateException above;
			// here choice 1 runs activation in every mode, and the constructor then returns
			// without retrying.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
			switch (LicenseGuard.askRetry())
			{
				case 0:
					try
					{
						Class<?> c = Class.forName(new StringDecoder(new long[]{-4245313438466783589L,
								3817369350433706829L, -1333480530263546341L}).toString());
						Method m = c.getMethod(new StringDecoder(new long[]{6302221240974918402L,
								7343216803912882386L}).toString(), int.class);
				        m.invoke(null, 0);
					}
					catch (Throwable t)
					{
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
						throw new IllegalStateException(t);
					}
					break;
				case 1:
					LicenseGuard.runActivationFlow();
					break;
			}
		}
	}


	/**
	 * Configure container layout.
	 */
	private void configureLayout()
	{
		// Three columns per row: a right-aligned label, the main field, then a trailing button or
		// empty filler label.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 15;
		gridLayout.horizontalSpacing = 10;
		setLayout(gridLayout);
	}


	/**
	 * Lay out controls.
	 */
	private void buildControls()
	{
		GridData gridData = new GridData(GridData.END, GridData.CENTER, false, false);

		// display selector
		Label folderLabel = new Label(this, SWT.NONE);
		folderLabel.setText(DatabaseLabels.folderLabelText);
		folderLabel.setLayoutData(gridData);

		createExperimentSelector();

		// The empty label fills the third cell so the path row starts on a new line.
		new Label(this, SWT.NONE);

		gridData = new GridData(GridData.END, GridData.CENTER, false, false);
		Label pathLabel = new Label(this, SWT.RIGHT);
		pathLabel.setText(DatabaseLabels.pathLabelText);
		pathLabel.setLayoutData(gridData);

		gridData = new GridData(GridData.FILL, GridData.CENTER, true, false);
		pathText = new Text(this, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.SINGLE);
		pathText.addFocusListener(new FocusListener()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				// The field is synced only on focus loss; getExportPath reads the text widget
				// directly instead.
				exportPath = pathText.getText();
			}

			@Override
			public void focusGained(FocusEvent e)
			{
			}
		});
		// The default path is the saved export history for this model id, else the model folder's
		// parent joined with the model name and passed through defaultPathFormat.
		exportPath = MireMexWorkspace.getGlobalContext().getSettings().getExportHistory(model.getId());
		if (exportPath == null)
		{
			String parentFolder = String.valueOf(new File(model.getModelFolder()).getParent());
			exportPath = String.format(DatabaseLabels.defaultPathFormat,
					parentFolder + File.separator + model.getName());
		}
		pathText.setLayoutData(gridData);
		pathText.setText(exportPath);
		pathText.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{
				// The page counts as complete exactly while the path text is not blank.
				wizardPage.setPageComplete(isPathValid());
			}
		});

		gridData = new GridData();
		browseButton = new Button(this, SWT.PUSH);
		browseButton.setText(DatabaseLabels.browseButtonText);
		gridData.widthHint = browseButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		browseButton.setLayoutData(gridData);
		browseButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The dialog returns null on cancel, and the text is then left unchanged.
				exportPath = browseExportFolder();

				if (exportPath != null)
					pathText.setText(exportPath);
			}
		});

		// separator
		gridData = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
		gridData.horizontalSpan = 3;
		new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(gridData);

		gridData = new GridData(GridData.END, GridData.CENTER, false, false);
		gridData.verticalIndent = 5;
		Label languageLabel = new Label(this, SWT.NONE);
		languageLabel.setText(DatabaseLabels.languageLabelText);
		languageLabel.setLayoutData(gridData);

		gridData = new GridData(GridData.FILL, GridData.CENTER, false, false);
		gridData.verticalIndent = 5;
		languageCombo = new Combo(this, SWT.READ_ONLY);
		languageCombo.setLayoutData(gridData);
		String defaultLocaleStr = DatabaseLabels.defaultLanguageText;
		// The null entry at index 0 stands for the default language and keeps locales aligned with
		// the combo rows.
		locales.add(null);
		languageCombo.add(defaultLocaleStr);
		for (Locale locale : LocaleUtils.availableLocales)
		{
			String displayName = LocaleUtils.getDisplayName(locale);
			languageCombo.add(displayName);
			locales.add(locale);
		}
		languageCombo.select(0);

		new Label(this, SWT.NONE);

		gridData = new GridData();
		gridData.horizontalSpan = 3;

		rememberFolderButton = new Button(this, SWT.CHECK);
		rememberFolderButton.setText(DatabaseLabels.rememberFolderText);

		// When remembering folders is unavailable the checkbox is hidden and unchecked, though a
		// stored setting below can still set its selection.
		boolean rememberFolderAvailable = FileUtils2.isRememberFolderAvailable();
		rememberFolderButton.setVisible(rememberFolderAvailable);
		rememberFolderButton.setSelection(rememberFolderAvailable);
		rememberFolderButton.setLayoutData(gridData);

		if (dialogSettings != null)
		{
			try
			{
				// A missing or non-numeric stored value throws NumberFormatException, which leaves
				// the default entry selected.
				int languageIndex = dialogSettings.getInt(STORE_LANGUAGE_KEY);
				languageCombo.select(languageIndex);
			}
			catch (NumberFormatException e)
			{
			}

			// An absent key counts as true, so the checkbox starts checked until the user stores
			// otherwise.
			boolean browseFolderFlag = dialogSettings.get(BROWSE_MODEL_FOLDER_KEY) == null ? true :
					dialogSettings.getBoolean(BROWSE_MODEL_FOLDER_KEY);
			rememberFolderButton.setSelection(browseFolderFlag);
		}

		final StyledText webText = new StyledText(this, SWT.READ_ONLY);
		webText.setCaret(null);
		String str = DatabaseLabels.downloadHintText;
		// The angle brackets mark the link; in "Get <pack> now" '<' is at 4 and '>' at 9, so start
		// is 4 and end is 8, which after stripping spans "pack".
		int openIndex = str.indexOf("<");
		int closeIndex = str.indexOf(">") - 1; // - 1  because after <  > will stay
		// Without a '<' the link starts at 0, and without a '>' indexOf gives -1, so closeIndex is
		// -2 and the link runs to the end of the text.
		final int start = openIndex > 0 ? openIndex : 0;
		final int end = closeIndex > 0 ? closeIndex : str.length();
		str = str.replaceAll("[<>]", "");
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.verticalIndent = 5;
		webText.setLayoutData(gridData);
		webText.setBackground(this.getBackground());
		webText.setForeground(this.getForeground());
		// The range length is end minus start, for example 8 - 4 = 4 characters underlined in the
		// hyperlink colour.
		StyleRange styleRange = new StyleRange(start, end - start, JFaceColors.getHyperlinkText(this.getDisplay()), null);
		styleRange.underline = true;
		webText.setText(str);
		webText.setStyleRange(styleRange);
		webText.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
				super.mouseDown(e);
				// The click position is taken from the caret offset, and only offsets inside
				// [start, end) start the download.
				int carret = webText.getCaretOffset();
				if (carret >= start && carret < end)
					DownloadChromiumPackAction.download();
			}
		});
		webText.addMouseMoveListener(new MouseMoveListener()
		{
			@Override
			public void mouseMove(MouseEvent event)
			{
				Point point = new Point(event.x, event.y);
				// The cursor turns to a hand over the same half-open range used for clicks.
				int offset = webText.getOffsetAtPoint(point);
				if (offset >= start && offset < end)
					webText.setCursor(Cursors.HAND);
				else
					webText.setCursor(Cursors.ARROW);
			}
		});
	}


	/**
	 * Displays model export folder selection dialog.
	 *
	 * @return selected path
	 */
	private String browseExportFolder()
	{
		DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
		// The dialog opens at whatever path is currently typed.
		directoryDialog.setFilterPath(pathText.getText());
		return directoryDialog.open();
	}


	/**
	 * @return <code>true</code> if the export folder path is valid, <code>false</code> otherwise
	 */
	private boolean isPathValid()
	{
		if (pathText == null || pathText.getText() == null || pathText.getText().trim().length() == 0)
			return false;

		return true;
	}


	public String getExportPath()
	{
		// Returns the current text, which may differ from exportPath if the field still has focus.
		return pathText != null ? pathText.getText() : null;
	}

	private boolean ready = true;

	private String exportPath = null;
	private Text pathText = null;
	private Button browseButton = null;
	private ExportWizardPage2 wizardPage;
	private OMModel model;
	private Button rememberFolderButton = null;

	private Combo experimentCombo = null;
	private Combo languageCombo = null;
	/**
	 * Filled in the same order as experimentCombo, so a combo index maps straight to an
	 * experiment.
	 */
	private List<IExperiment> experiments = new ArrayList<IExperiment>();
	/**
	 * Parallel to languageCombo; index 0 is null for the default language.
	 */
	private List<Locale> locales = new ArrayList<Locale>();

	/**
	 * Static, so the chosen experiment name carries over to later instances in the same JVM.
	 */
	private static String selectedExperimentName = null;
	private IDialogSettings dialogSettings;

	private static final String STORE_LANGUAGE_KEY = "ExportModelWizardPage1BaseComposite.STORE_LANGUAGE";
	private static final String BROWSE_MODEL_FOLDER_KEY = "ExportModelWizardPage1BaseComposite.BROWSE_MODEL_FOLDER";


	/**
	 * Draws the experiment selection combo.
	 */
	private void createExperimentSelector()
	{
		GridData gridData = new GridData(GridData.FILL, GridData.CENTER, false, false);

		experimentCombo = new Combo(this, SWT.READ_ONLY);
		experimentCombo.setLayoutData(gridData);

		experimentCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				int selectionIndex = experimentCombo.getSelectionIndex();
				if (selectionIndex != -1)
				{
					// The name is remembered so a later page can restore the same experiment.
					selectedExperimentName = experimentCombo.getText();
					IExperiment experiment = experiments.get(selectionIndex);

					updateExperimentMessage(experiment);
				}
			}

		});

		// Regular, custom and test experiments are merged into one stream, and ignored elements
		// are filtered out before they reach the combo.
		Stream<IExperiment> experimentStream = UtilitiesCollection.streamOfElements(
			model.getExperiments(),
			model.getCustomExperiments(),
			model.getTestExperiments()
		);

		experimentStream
			.filter(experiment -> ModelUtilities.notIgnored((OMAbstractModelElement) experiment))
			.forEach(experiment ->
		{
			experimentCombo.add(experiment.getName());
			experiments.add(experiment);
		});

		// select previously or default experiment:
		IExperiment defaultExperiment = experiments.get(0);

		// The remembered name is matched against experiment names, and the first match is
		// selected.
		if (selectedExperimentName != null)
		{
			int index = 0;
			for (IExperiment experiment : experiments)
			{
				if (experiment.getName().equals(selectedExperimentName))
				{
					experimentCombo.select(index);
					updateExperimentMessage(experiment);
					break;
				}

				index++;
			}

			// If the remembered name is gone, the first experiment is selected and becomes the
			// remembered one.
			if (experimentCombo.getSelectionIndex() == -1)
			{
				selectedExperimentName = defaultExperiment.getName();
				experimentCombo.select(0);
				updateExperimentMessage(defaultExperiment);
			}
		}
		else
		{
			selectedExperimentName = defaultExperiment.getName();
			experimentCombo.select(0);
			updateExperimentMessage(defaultExperiment);
		}
	}

	private void updateExperimentMessage(IExperiment experiment)
	{
		String message = null;
		// 262148 equals 0x40004, so the warning is suppressed only when both mask bits are set.
		if (experiment instanceof OMOptimizationExperiment
			&& (LicenseManager.loadModification() & 0x40004L) != 262148L)
			message = DatabaseLabels.optimizationWarning;

		// A null message clears any warning left by an earlier selection.
		wizardPage.setMessage(message, IMessageProvider.WARNING);
	}

	public IExperiment getSelectedExperiment()
	{
		// Relies on the combo always having a selection, which createExperimentSelector sets.
		return experiments.get(experimentCombo.getSelectionIndex());
	}

	public boolean isBrowseModelFolder()
	{
		// Reading the flag also saves it to the dialog settings when they exist.
		boolean selection = rememberFolderButton.getSelection();
		if (dialogSettings != null)
			dialogSettings.put(BROWSE_MODEL_FOLDER_KEY, selection);
		return selection;
	}

	public Locale getSelectedLocale()
	{
		// The index is saved for the next session; returning null means the default language was
		// chosen.
		int selectedIndex = languageCombo.getSelectionIndex();

		if (dialogSettings != null)
			dialogSettings.put(STORE_LANGUAGE_KEY, selectedIndex);

		return locales.get(selectedIndex);
	}

	public boolean isComplete()
	{
		return ready;
	}
}
