/*
 * Holds the options for exporting the model's first RL experiment: a zip path field, a browse
 * button and a checkbox whose state is kept in dialog settings. The path field starts from the
 * saved export history for the experiment or from a default path. Every change to it runs
 * updateStatus, which sets error and warning messages and completeness on the owning ExportRLPage.
 * getZipFilePath adds a .zip suffix when it is missing, so validation and the page's result both
 * see that path. The checkbox state is written back only when isBrowseModelFolderSelected is
 * called.
 */
package com.miremex.ui;

import com.miremex.internal.util.PlatformFeatures;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.OMRLExperiment;
import com.miremex.objectmodel.elements.util.StringUtilities;

import java.io.File;
import java.nio.file.Paths;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Composite containing UI to select a path where Reinforcement Learning interface will be exported.
 *
 */
class ExportOptionsComposite extends Composite
{

	private Text pathText = null;
	private Button browseButton = null;
	private ExportRLPage page;
	private OMModel model;
	private OMRLExperiment experiment;
	private Label infoLabel;
	private Button folderOptionButton;
	// Preference storage for saving export options between wizard calls
	private IDialogSettings settings;
	/**
	 * Key for the checkbox state in the dialog settings; when settings is null the state is
	 * neither restored nor stored.
	 */
	private static final String BROWSE_MODEL_FOLDER_KEY = "ExportRLWizardPage1BaseComposite.BROWSE_MODEL_FOLDER";

	/**
	 * Constructs a composite.
	 *
	 * @param parent the parent container
	 * @param style the style
	 * @param page the wizard page containing this composite
	 * @param model model to export RL interface from
	 * @param settings to store checkbox preference
	 */
	public ExportOptionsComposite(Composite parent, int style, ExportRLPage page, OMModel model, IDialogSettings settings)
	{
		super(parent, style);
		this.page = page;
		this.model = model;
		this.settings = settings;
		// Only the first experiment is used; a model with none makes iterator().next() throw
		// NoSuchElementException.
		experiment = model.getRLExperiments().iterator().next();
		configureLayout();
		buildControls();
	}

	private void configureLayout()
	{
		// Three columns (label, field, button); rows meant to fill the whole width set
		// horizontalSpan to 3.
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 15;
		layout.horizontalSpacing = 10;
		setLayout(layout);
	}

	private void buildControls()
	{
		GridData layoutData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);

		Label modelLabel = new Label(this, SWT.NONE);
		modelLabel.setText(DatabaseLabels.experimentLabel);
		modelLabel.setLayoutData(layoutData);

		Label modelNameLabel = new Label(this, SWT.NONE);
		modelNameLabel.setText(experiment.getName());

		// Empty label fills the third column so the info row starts on a new line.
		Label spacer = new Label(this, SWT.NONE);

		Composite infoComposite = new Composite(this, SWT.NONE);
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.wrap = false;
		infoComposite.setLayout(rowLayout);

		Label infoImageLabel = new Label(infoComposite, SWT.NONE);
		infoImageLabel.setImage(JFaceResources.getImage("dialog_messasge_info_image"));

		Label modelPropertiesLabel = new Label(infoComposite, SWT.NONE);
		modelPropertiesLabel.setText(DatabaseLabels.exportInfoMessage);

		GridData layoutData4 = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
		layoutData4.horizontalSpan = 3;
		infoComposite.setLayoutData(layoutData4);

		layoutData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		infoLabel = new Label(this, SWT.RIGHT);
		infoLabel.setText(DatabaseLabels.zipFileLabel);
		infoLabel.setLayoutData(layoutData);

		layoutData = new GridData(GridData.FILL, GridData.CENTER, true, false);

		pathText = new Text(this, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.SINGLE);
		// Without history the default is built from the model folder's parent plus the model name.
		// For example, folder /w/m and name M pass "/w/M" to the format, then "/M.zip" is appended
		// to the result.
		String zipHistory = MireMexWorkspace.getGlobalContext().getSettings().getExportHistory(experiment.getId());
		if (zipHistory == null) {
			zipHistory = String.format(DatabaseLabels.defaultExportFolderFormat, new File(model.getModelFolder()).getParent()
					+ File.separator + model.getName()) + File.separator + model.getName() + ".zip";
		}
		pathText.setLayoutData(layoutData);
		pathText.setText(zipHistory);
		// Added after the initial setText, so that text fires no event; the updateStatus call at
		// the end of buildControls validates it instead.
		pathText.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{
				updateStatus();
			}
		});

		layoutData = new GridData();
		browseButton = new Button(this, SWT.PUSH);
		browseButton.setText(DatabaseLabels.browseButtonLabel);
		// Sets the width hint to the button's preferred width so the grid keeps the button at its
		// natural size.
		int widthHint = browseButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		layoutData.widthHint = widthHint;
		browseButton.setLayoutData(layoutData);
		browseButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				String zipPathName = chooseZipFile();
				if (zipPathName != null)
				{
					pathText.setText(zipPathName);
					updateStatus();
				}
			}
		});

		layoutData = new GridData();
		layoutData.horizontalSpan = 3;
		folderOptionButton = new Button(this, SWT.CHECK);
		folderOptionButton.setText(DatabaseLabels.browseModelFolderLabel);
		boolean isVisible = PlatformFeatures.isFolderOpeningSupported();
		folderOptionButton.setVisible(isVisible);
		folderOptionButton.setSelection(isVisible);
		folderOptionButton.setLayoutData(layoutData);
		// With settings present, the stored value replaces the selection set above whether or not
		// the box is visible, and true is used when nothing is stored yet.
		if (settings != null)
		{
			String prefKey = BROWSE_MODEL_FOLDER_KEY;
			boolean buttonSelection = true;
			if (this.settings.get(prefKey) != null)
			{
				buttonSelection = this.settings.getBoolean(prefKey);
			}
			folderOptionButton.setSelection(buttonSelection);
		}

		updateStatus();
	}

	/**
	 * Prompts user to select a zip file where Reinforcement Learning interface will be exported.
	 *
	 * @return path selected by user
	 */
	private String chooseZipFile()
	{
		// SAVE mode allows a file name that does not exist yet; the dialog opens on the folder and
		// name of the current path.
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);

		dialog.setFilterNames(new String[] { "ZIP" });
		dialog.setFilterExtensions(new String[] { "*.zip" });

		File f = new File(pathText.getText());
		dialog.setFilterPath(f.getParent());
		dialog.setFileName(f.getName());

		// Returns null on cancel, and the listener then leaves the field unchanged.
		return dialog.open();
	}

	/**
	 * Updates current info and enables "Next" button if everything is correct.
	 */
	protected void updateStatus()
	{
		String path = this.getZipFilePath();

		boolean succ = true;

		// A blank or whitespace-only path makes the page incomplete and clears the info message
		// without setting an error.
		if (path == null || path.trim().length() == 0)
		{
			succ = false;
			page.setMessage(null);
		}

		if (succ)
		{
			try
			{
				// Only checks that the text parses as a path on this platform
				// (InvalidPathException otherwise); the result is discarded.
				Paths.get(path);
			}
			catch (Exception e)
			{
				page.setErrorMessage(e.getLocalizedMessage());
				succ = false;
			}
		}

		if (succ)
		{
			page.setErrorMessage(null);

			File fl = new File(path);
			// An existing file gives a warning but still leaves the page complete.
			if (fl.exists())
			{
				page.setMessage(DatabaseLabels.fileExistsWarning, DialogPage.WARNING);
			}
			else
			{
				page.setMessage(null);
			}
		}

		page.setPageComplete(succ);
	}

	/**
	 * @return selected RL experiment
	 */
	public OMRLExperiment getExperiment()
	{
		return experiment;
	}

	/**
	 * @return path selected by user
	 */
	public String getZipFilePath()
	{
		// Null before buildControls creates the field.
		if (pathText == null)
		{
			return null;
		}
		String zipPath = pathText.getText();
		// "out" becomes "out.zip", "a.ZIP" is kept because case is ignored, and a blank entry is
		// returned as it is.
		if (zipPath.trim().length() != 0 && !StringUtilities.endsWithIgnoreCase(zipPath, ".zip"))
		{
			zipPath += ".zip";
		}
		return zipPath;
	}

	/**
	 * @return whether user selected browsing model folder
	 */
	public boolean isBrowseModelFolderSelected()
	{
		// Reading the selection also saves it to settings, which is how the choice carries over to
		// the next run of the wizard.
		boolean check = folderOptionButton.getSelection();
		if (this.settings != null)
		{
			settings.put(BROWSE_MODEL_FOLDER_KEY, check);
		}
		return check;
	}
}
