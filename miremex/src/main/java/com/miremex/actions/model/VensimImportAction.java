/*
 * Imports a model from an .mdl file. The user picks a file, starting in the last used folder or
 * the default model location. The file is parsed by MDLParseJob under a progress dialog, and the
 * parsed loader, context, path and default name are passed to MdlImportWizard. Parse failures are
 * logged and shown in an error dialog instead of opening the wizard.
 */
package com.miremex.actions.model;

import com.miremex.ImageManager;
import com.miremex.actions.ModelProviderAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DatabaseLabels;
import com.miremex.ui.MdlImportWizard;
import com.miremex.ui.UiUtils;
import com.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class VensimImportAction extends ModelProviderAction {
	public static final String MDL = ".mdl"; //$NON-NLS-1$
	/**
	 * Index-matched with filterExtensions: the first entry pairs with .mdl files, the second with
	 * all files.
	 */
	private static final String[] filterNames = new String[]{
		ActionsMessages.vensimFilesFilter,
		ActionsMessages.allFilesFilter
	};
	private static final String[] filterExtensions = new String[]{
		"*" + MDL,  //$NON-NLS-1$
		"*.*"  //$NON-NLS-1$
	};  	

	/**
	 * Shared by all instances. It stays null until the first completed pick, and until then the
	 * default model location is used.
	 */
	private static String lastFilterPath = null;
   protected static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
	
	public VensimImportAction() {
		super();
		setId("com.miremex.actions.model.VensimImportAction");  //$NON-NLS-1$
		setText(DatabaseLabels.vensimImportText);
		setToolTipText(DatabaseLabels.vensimImportToolTip);
		setImageDescriptor(im.findImage("icons/etool16/ImportVensim_wiz.gif"));//$NON-NLS-1$
		setEnabled(true);
	}
	
	@Override
	public void run() {
		WorkspaceContext context = MireMexWorkspace.getGlobalContext();
		Shell workbenchWindowShell = PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow().getShell();
		final FileDialog fileDialog = new FileDialog(workbenchWindowShell, SWT.OPEN);
		fileDialog.setFilterNames(filterNames);
		String firstFilterPath = lastFilterPath;
		if (firstFilterPath == null) { firstFilterPath = UiUtils.getDefaultModelLocation(); }
		fileDialog.setFilterPath(firstFilterPath);

		fileDialog.setFilterExtensions(filterExtensions);
		String filePath = fileDialog.open();

		if (filePath != null) {
			// Updated only when the user actually picks a file, so a cancelled dialog keeps the
			// previous folder.
			lastFilterPath = fileDialog.getFilterPath();
			String defaultName = fileDialog.getFileName();
			if (defaultName != null) {
				// The extension is stripped case-insensitively, so "Model.MDL" becomes "Model",
				// while "model.txt" is kept whole.
				if (StringUtilities.endsWithIgnoreCase(defaultName, MDL)) {
					defaultName = defaultName.substring(0, defaultName.length() - MDL.length());
				}
			}
			MDLParseJob job = new MDLParseJob(filePath);
			try {
				// Forks the job and disallows cancelling. The wizard is built only after parsing
				// succeeds; a parse failure jumps to the catch below.
				new ProgressMonitorDialog(workbenchWindowShell).run(true, false, job);
				
				MdlImportWizard wizard = new MdlImportWizard(job.getLoader(), context, filePath, defaultName);
				perform(wizard, false);
			} catch (InvocationTargetException e1) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
				// The parser's own exception message is shown when there is one; otherwise the
				// wrapper's is used.
				Throwable cause = e1.getCause() != null ? e1.getCause() : e1;
				String message = cause.getMessage();
				MessageDialog.openError(workbenchWindowShell, DatabaseLabels.vensimImportError, message);
			} catch (InterruptedException e2) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e2);
				MessageDialog.openError(workbenchWindowShell, DatabaseLabels.vensimImportError, e2.getMessage());
			}
		}
	}
}
