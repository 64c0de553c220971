/*
 * Collects export settings from a single ExportWizardPage2 and keeps them for the caller after the
 * wizard closes. When the page's option is checked, performFinish copies the output path,
 * experiment, data flag and locale from the page into fields and records the path in the workspace
 * export history. The caller then reads the getters. Dialog settings are kept in a section named
 * "ExportModelWizard".
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.ExportConstants;
import com.miremex.internal.util.FileUtils2;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.util.ErrorHandlingUtils;

import java.util.Locale;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.Wizard;

public class ExportModelWizard extends Wizard {
	
	private String exportPath = null;
	private OMModel model;
	
	private ExportWizardPage2 exportPage;
	private boolean includeData;
	private IExperiment experiment;
	private Locale locale;
	
	public ExportModelWizard(OMModel model) {
		this.model = model;
		
		IDialogSettings settings = MireMexUIPlugin.getDefault().getDialogSettings();
		IDialogSettings section = settings.getSection("ExportModelWizard");
		// A missing section is created so the page always has a settings store to read and write.
		if (section == null) {
			section = settings.addNewSection("ExportModelWizard");
		}
		this.setDialogSettings(section);
	}
		
	@Override
	public boolean performFinish() {
		// When the option is unchecked nothing is copied, so the getters keep their earlier values
		// (null or false on a fresh wizard), yet the wizard still closes because true is returned.
		if (canExport()) {
			exportPath = exportPage.getOutputPath();
			experiment = exportPage.getExperiment();
			// The data flag is taken from isReady on the page.
			includeData = exportPage.isReady();
			locale = exportPage.getLocale();
			
			// The history entry is keyed by the model's id.
			MireMexWorkspace.getGlobalContext().getSettings().addToExportHistory(model.getId(), exportPath);
		}
		return true;
	}

	@Override
	public void addPages() {
		super.addPages();
		setWindowTitle(DialogMessages.EXPORT_MODEL_WIZARD_TITLE);
		
		exportPage = new ExportWizardPage2(model);
		addPage(exportPage);
	}
	
	public String getExportPath() {
		return exportPath;
	}
	
	public IExperiment getExperiment() {
		return experiment;
	}
	
	public boolean isIncludeData() {
		return includeData;
	}

	public Locale getLocale() {
		return locale;
	}
	
	/**
	 * Maps the detected operating system to an export platform code; any other value is logged and
	 * becomes UNKNOWN.
	 */
	public ExportConstants.PlatformCode getPlatformCode() {
		ExportConstants.PlatformCode platformCode;

		switch (FileUtils2.getOperatingSystem()) {
		case WINDOWS:
			platformCode = ExportConstants.PlatformCode.WINDOWS;
			break;
		case MACOSX:
			platformCode = ExportConstants.PlatformCode.MACOSX;
			break;
		case LINUX:
			platformCode = ExportConstants.PlatformCode.LINUX;
			break;
		default:
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Unknown OS");
			platformCode = ExportConstants.PlatformCode.UNKNOWN;
		}
		
		return platformCode;
	}

	public boolean canExport() {
		// Needs addPages to have run first, since exportPage is null before it.
		return exportPage.isOptionChecked();
	}
}
