/*
 * Builds the form for a new model file, with name, location, package, compressed-format and
 * optional time-unit controls, and keeps the owning NewModelWizardPage's message, error and
 * completeness in step with them. Each edit ends in updateState, which reads the name, derives the
 * package when usePackage is set, calls validate and rebuilds the target path shown in
 * fullPathText. When allowRename is true, a name that clashes with the workspace or with an
 * existing file is replaced by a generated unique one. Programmatic text changes clear the static
 * suppressListeners flag, which all instances share, so the name and package listeners don't
 * re-enter updateState or validate.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.combo.ALCombo;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.ui.HumanReadableEnums;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

class NewModelComposite extends Composite 
{
	/**
	 * While {@code true}, the modify listeners react to text changes.
	 */
	private static boolean suppressListeners = true;

	private Text nameText = null;

	private Label nameLabel = null;

	private Label locationLabel = null;

	private Text locationText = null;
	
	private Button browseButton = null;
	
	private Label infoLabel = null;
	
	private Text fullPathText = null;
	
	private Button compressedCheckbox = null;
	
	/**
	 * Canonical form of directory + modelName + extension, set by updateState; it keeps its last
	 * value when canonicalization fails.
	 */
	private String canonicalPath = null;
	
	/**
	 * Folder named after the model inside the chosen location, ending in a separator; modelExists
	 * depends on it having been set.
	 */
	private String directory = null;

	/**
	 * Reset on each automatic rename, so isNameChanged ignores renames made by the composite
	 * itself.
	 */
	private String originalName = "";

	private String modelName = "MyModel";

	private String existingModelName;
	
	private NewModelWizardPage wizardPage;

	private Label packageLabel = null;

	private Text packageText = null;

	private boolean usePackage = true;

	private String packageName;

	private ALCombo timeUnitCombo;

	private final boolean initialCompressed;

	private boolean showTimeUnit;
	
	public NewModelComposite(Composite parent, int style, String modelName, 
			String existingModelName, String packageName, NewModelWizardPage wizardPage, 
			boolean usePackage, boolean showTimeUnit, boolean initialCompressed) {
		super(parent, style);
		this.modelName = modelName;
		this.existingModelName = existingModelName;
		this.wizardPage = wizardPage;
		this.usePackage = usePackage;
		this.packageName = packageName;
		this.showTimeUnit = showTimeUnit;
		this.initialCompressed = initialCompressed;
		buildControls();
	}

	private void buildControls() 
	{
		GridData gridData9 = new GridData();
		gridData9.horizontalAlignment = GridData.FILL;
		gridData9.grabExcessHorizontalSpace = true;
		gridData9.horizontalSpan = 2;
		gridData9.verticalAlignment = GridData.CENTER;
		GridData gridData11 = new GridData();
		gridData11.horizontalSpan = 3;
		gridData11.horizontalAlignment = GridData.FILL;
		gridData11.verticalAlignment = GridData.FILL;
		gridData11.verticalSpan = 1;
		gridData11.grabExcessVerticalSpace = true;
		gridData11.grabExcessHorizontalSpace = false;
		GridData gridData10 = new GridData();
		gridData10.horizontalSpan = 3;
		GridData gridData8 = new GridData();
		gridData8.horizontalAlignment = GridData.END;
		gridData8.verticalAlignment = GridData.CENTER;
		GridData gridData7 = new GridData();
		gridData7.horizontalAlignment = GridData.FILL;
		gridData7.grabExcessHorizontalSpace = true;
		gridData7.horizontalSpan = 2;
		gridData7.verticalAlignment = GridData.CENTER;
		GridData gridData6 = new GridData();
		gridData6.grabExcessHorizontalSpace = true;
		gridData6.horizontalAlignment = GridData.FILL;
		gridData6.verticalAlignment = GridData.CENTER;
		gridData6.horizontalSpan = 1;
		gridData6.grabExcessVerticalSpace = false;
		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.numColumns = 3;
		gridLayout2.makeColumnsEqualWidth = false;
		setLayout(gridLayout2);
		
		setSize(new Point(435, 221));
		
		GridData nameLabelGridData = new GridData();
		nameLabelGridData.horizontalAlignment = GridData.END;
		nameLabel = new Label(this, SWT.NONE);
		nameLabel.setText(DatabaseLabels.modelNameLabel);
		nameLabel.setLayoutData(nameLabelGridData);
		
		nameText = new Text(this, SWT.BORDER);
		nameText.setText(modelName);
		originalName  = modelName;
		nameText.selectAll();
		
		// Runs updateState without renaming, so a name the user types is never replaced; skipped
		// while suppressListeners is false.
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (suppressListeners) {
					updateState(false);
				}
			}
		});
		nameText.setLayoutData(gridData7);
		
		GridData locationlabelGridData = new GridData();
		locationlabelGridData.horizontalAlignment = GridData.END;
		locationLabel = new Label(this, SWT.NONE);
		locationLabel.setText(DatabaseLabels.modelLocationLabel);
		locationLabel.setLayoutData(locationlabelGridData);
		
		locationText = new Text(this, SWT.BORDER);
		locationText.setText(UiUtils.getDefaultModelLocation());
		// Unlike the name and package listeners, this one ignores suppressListeners.
		locationText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateState(false);
			}
		});
		locationText.setLayoutData(gridData6);
		
		browseButton = new Button(this, SWT.NONE);
		browseButton.setText(DatabaseLabels.browseButtonText);
		browseButton.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				// A null result leaves the location text untouched.
				String path = UiUtils.chooseDirectory(locationText.getText().trim(), NewModelComposite.this.getShell());
				if (path != null) {
					locationText.setText(path);
					updateState(false);
				}
			}
		});
		browseButton.setLayoutData(gridData8);
		
		GridData packageLabelGridData = new GridData();
		packageLabelGridData.horizontalAlignment = GridData.END;
		packageLabel = new Label(this, SWT.NONE);
		packageLabel.setText(DatabaseLabels.packageNameLabel);
		packageLabel.setLayoutData(packageLabelGridData);

		packageText = new Text(this, SWT.BORDER);
		packageText.setLayoutData(gridData9);
		packageText.setText(packageName);
		// With usePackage, updateState itself rewrites this text from the model name, so the
		// listener only validates; otherwise the typed package goes through a full updateState.
		packageText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (suppressListeners) {
					if (usePackage) {
						validate(false);
					} else {
						updateState(false);
					}
				}
			}
		});

		MireMexPreferences.getPreferenceStore();

		GridData gridData13 = new GridData();
		gridData13.horizontalSpan = 3;
		compressedCheckbox = new Button(this, SWT.CHECK);
		compressedCheckbox.setText(DatabaseLabels.compressedFormatLabel);
		compressedCheckbox.setSelection(initialCompressed );
		compressedCheckbox.setLayoutData(gridData13);
		compressedCheckbox.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				updateState(false);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				updateState(false);
			}
		});

		if (showTimeUnit) {
			Label timeUnitLabel = new Label(this, SWT.NONE);
			timeUnitLabel.setText(Labels.modelTimeUnitsLabel);
			GridData gridData2 = new GridData();
			gridData2.horizontalAlignment = GridData.END;
			timeUnitLabel.setLayoutData(gridData2);
			timeUnitCombo = new ALCombo(this, SWT.BORDER);
			timeUnitCombo.setEditable(false);
			// Items are the display texts of every ModelTimeUnitEnum value in declaration order;
			// getTimeUnit maps the chosen text back.
			for (ModelTimeUnitEnum mtu : ModelTimeUnitEnum.values()) {
				timeUnitCombo.add(HumanReadableEnums.getText(mtu));
			}
			timeUnitCombo
					.setText(HumanReadableEnums.getText(ModelTimeUnitEnum.Second));
			timeUnitCombo.setBackground(Display.getDefault().getSystemColor(
					SWT.COLOR_WHITE));
			GridData gridData3 = new GridData();
			gridData3.horizontalSpan = 2;
			timeUnitCombo.setLayoutData(gridData3);
		}
		
		infoLabel = new Label(this, SWT.NONE);
		infoLabel.setText(DatabaseLabels.modelFileLabel);
		infoLabel.setLayoutData(gridData10);
		
		fullPathText = new Text(this, SWT.BORDER | SWT.WRAP | SWT.MULTI);
		fullPathText.setEditable(false);
		fullPathText.setLayoutData(gridData11);
		
		// Passing true lets the initial name be renamed at once if it is already taken in the
		// workspace or on disk.
		updateState(true);
		nameText.selectAll();
		nameText.setFocus();
	}

	public Text getFullPathText() {
		return fullPathText;
	}

	private void updateState(boolean allowRename) {
		// Message and completeness are reset first; validate and the file check below may set them
		// again.
		wizardPage.setMessage(null);
		wizardPage.setPageComplete(true);
		modelName = nameText.getText();
		
		if(usePackage) {
		    
		    // Setting this text fires the package listener, which runs validate(false) before the
		    // validate call below.
		    String packageName = StringUtilities.createPackageName(modelName);
	        packageText.setText(packageName);
		}
		
		if (validate(allowRename)) {
			// For location "/work" and name "MyModel" with separator "/", directory becomes
			// "/work/MyModel/" and the file "/work/MyModel/MyModel.alp", or ".alpx" when the
			// compressed box is ticked.
			String separator = System.getProperty("file.separator");
			String subPath = separator + modelName + separator;
			directory = locationText.getText().trim() + subPath;
			File file = new File(directory + modelName + (compressedCheckbox != null && compressedCheckbox.getSelection() ? ".alpx" : ".alp"));
			try {
				canonicalPath = file.getCanonicalPath();
				fullPathText.setText(canonicalPath);
			} catch (IOException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				wizardPage.setErrorMessage(DatabaseLabels.invalidPathError);
				wizardPage.setPageComplete(false);
			}
			// A file with either extension counts as a clash, whichever format is chosen.
			if (modelExists(modelName)) {
				if (allowRename) {
					WorkspaceContext ctx = wizardPage.getWorkspace();
					String packageName = "";
					// createUniqueName is applied to the previous result until both the name and,
					// with usePackage, its derived package are free in the workspace.
					do {
						modelName = ModelElementFactory.createUniqueName(modelName);
					    packageName = StringUtilities.createPackageName(modelName);
					} while (!ctx.isFreeElementName(modelName) || 
					        (usePackage && ctx.findPackageElement(packageName, true) != null));
					// The flag is lowered around setText so the name listener doesn't start its
					// own updateState(false).
					suppressListeners = false;
					nameText.setText(modelName);
					originalName = modelName;
					suppressListeners = true;
					// The recursive call recomputes the path for the new name and repeats the file
					// check, renaming again if that file also exists.
					updateState(true);
				} else {
				    // Without renaming, an existing file only produces a warning and does not by
				    // itself make the page incomplete.
				    wizardPage.setMessage(String.format(DatabaseLabels.modelFileExistsWarning, canonicalPath), IMessageProvider.WARNING);
				}
			}
		} else {
			// The path is still shown for an invalid name; a canonicalization failure here is
			// ignored because validate has already set the error.
			String separator = System.getProperty("file.separator");
			String subPath = separator + modelName + separator;
			directory = locationText.getText().trim() + subPath;
			File file = new File(directory + modelName + (compressedCheckbox != null && compressedCheckbox.getSelection() ? ".alpx" : ".alp"));
			try {
				canonicalPath = file.getCanonicalPath();
				fullPathText.setText(canonicalPath);
			} catch (IOException e) {
				// it's ok
			}
		}
	}

	/**
	 * Looks for either extension in directory, so updateState must have set directory first.
	 */
	private boolean modelExists(String name) {
		File file = new File(directory+name+".alp");
		if (!file.exists()) {
			File file1 = new File(directory+name+".alpx");
			if (!file1.exists()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true when the name, location and package pass; on failure it sets the page's error
	 * message and marks the page incomplete. With allowRename and usePackage, a taken name or
	 * package is replaced by a unique one instead of failing.
	 */
	private boolean validate(boolean allowRename) {
		wizardPage.setPageComplete(true);
		wizardPage.setErrorMessage(null);
		boolean result = true;
		
		// The location only has to be non-blank here; whether it exists is not checked.
		if (UIUtils.isValidModelName(modelName) && locationText.getText().trim().length() > 0) {
			// check for invalid filename characters
			try {
				// getCanonicalFile throws for names the file system cannot represent, and that
				// counts as invalid.
				new File(modelName).getCanonicalFile();
			}
			catch (Throwable e)
			{
				result = false;
			}
			if (result) {
				// These characters are refused even when the file system accepts them.
				result = !modelName.contains("\\") && 
				!modelName.contains(":") &&
				!modelName.contains("#") &&
				!modelName.contains("!");
			}
		}
		else {
			result = false;
		}
		
		if (!result) {
			fullPathText.setText("");
			wizardPage.setPageComplete(false);
			wizardPage.setErrorMessage(DatabaseLabels.invalidModelNameError);
		} else {

			// validating package name
			IStatus status = JavaConventions.validatePackageName(
					packageText.getText(), 
					JavaCore.VERSION_1_5, 
					JavaCore.VERSION_1_5);
			// JDT checks the package text against Java 1.5 source and compliance rules, and its
			// message is appended to the error.
			if(!status.isOK()) {
				result = false;
				wizardPage.setPageComplete(false);
				wizardPage.setErrorMessage(DatabaseLabels.invalidPackageNameError + status.getMessage());
			}
			
			if(result) {
				WorkspaceContext ctx = wizardPage.getWorkspace();
				// Without a workspace context, only the name and package syntax are checked.
				if (ctx != null) {
					if(usePackage) {
						// A clash is either the model name already used by an element or the
						// package already present.
						if(!ctx.isFreeElementName(modelName) || 
								ctx.findPackageElement(packageText.getText(), true) != null) {
							if (allowRename) {
								do {
									modelName = ModelElementFactory.createUniqueName(modelName);
									packageName = StringUtilities.createPackageName(modelName);
								} while (!ctx.isFreeElementName(modelName) || 
										(usePackage && ctx.findPackageElement(packageName, true) != null));
								suppressListeners = false;
								nameText.setText(modelName);
								originalName = modelName;
								packageText.setText(packageName);
								suppressListeners = true;
							} else {
								result = false;
								// The package message is chosen when the model name itself is
								// free, since the clash must then be the package.
								wizardPage
										.setErrorMessage(ctx
												.isFreeElementName(modelName) ? DatabaseLabels.packageInUseError
												: DatabaseLabels.modelNameInUseError);
								wizardPage.setPageComplete(false);
							}
						}
					} else {
					    // check that enclosing package eq to existing model one
						IModule pkg = ctx.findPackageElement(packageText.getText(), true);
						// Without usePackage, an existing package passes only when it is the model
						// named existingModelName; a missing package, or one that is not an
						// OMModel, is accepted.
						if(pkg != null && pkg instanceof OMModel) {
						    OMModel m = (OMModel)pkg;
						    result = m.getName().equals(existingModelName);
						    if(!result) {
						        wizardPage.setErrorMessage(DatabaseLabels.packageInUseError);
						        wizardPage.setPageComplete(false);
						    }
						}
					}
				}
			}
		}
		return result;
	}

	public void setLocationText(String path) {
		locationText.setText(path);
	}
	
	public String getCanonicalPath() {
		return canonicalPath;
	}
	
	public String getDirectory() {
		return directory;
	}

	public String getModelName() {
		return modelName;
	}

	/**
	 * nameText's listener then runs updateState(false), so the name is validated but not renamed;
	 * originalName is unchanged, so isNameChanged reports true if n differs from it.
	 */
	public void setModelName(String n) {
		modelName = n;
		nameText.setText(modelName);
	}
	
	public String getPackageName() {
        return packageText.getText();
    }
	
	public boolean isNameChanged() {
		return !originalName.equals(modelName);
	}
	
	/**
	 * Returns null when the combo was never built or shows no text.
	 */
	public ModelTimeUnitEnum getTimeUnit() {			
		if(timeUnitCombo == null) {
			return null;
		}
				
		String text = timeUnitCombo.getText();
		if(text.equals("")) {
			return null;
		}
		
		for(ModelTimeUnitEnum x : ModelTimeUnitEnum.values()) {
			if(HumanReadableEnums.getText(x).equals(text)) {
				return x;
			}
		}
		
		throw new IllegalArgumentException("Value wasn't found by text");
	}
}
