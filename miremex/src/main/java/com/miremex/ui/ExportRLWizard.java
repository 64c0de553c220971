package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.actions.rl.ExportRLAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.FileUtils2;
import com.miremex.objectmodel.elements.OMModel;

import java.io.File;
import java.util.Optional;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.Wizard;

/**
 * Exports a reinforcement learning experiment of the model as a zip file, on {@link ExportRLPage};
 * afterwards the folder of the zip is opened if the page asks so.
 */
public class ExportRLWizard extends Wizard {

	private final OMModel model;
	private ExportRLPage page;

	public ExportRLWizard(OMModel model) {
		this.model = model;
		setWindowTitle(DialogMessages.exportRLActionText);
		setNeedsProgressMonitor(true);
		IDialogSettings settings = MireMexUIPlugin.getDefault().getDialogSettings();
		IDialogSettings section = settings.getSection("ExportRLWizard"); //$NON-NLS-1$
		if (section == null) {
			section = settings.addNewSection("ExportRLWizard"); //$NON-NLS-1$
		}
		setDialogSettings(section);
	}

	@Override
	public void addPages() {
		page = new ExportRLPage(model, ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle())
				.findImage("icons/export_wiz_big.gif")); //$NON-NLS-1$
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		Optional<String> zip = ExportRLAction.exportZip(page.getFilePath(), page.getExperiment(), getContainer());
		if (zip.isPresent() && page.isOptionSelected()) {
			FileUtils2.openFolder(new File(zip.get()).getParent());
		}
		return zip.isPresent();
	}
}
