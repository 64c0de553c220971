/*
 * Adds a model produced by a wizard to the workspace and prepares it for work. perform opens the
 * wizard and, on OK with a model, runs a five-step task in a progress dialog: name and folder are
 * applied, the model is added to the global context, optionally recorded as the last launched
 * experiment, built, saved and listed among open models. Its main class then opens in the
 * graphical editor, the model is revealed in the tree and the palette is raised. True is returned
 * whenever a model was produced, even if a step failed.
 */
package com.miremex.actions;

import com.miremex.actions.createnew.AbstractNewAction;
import com.miremex.actions.file.SaveAction;
import com.miremex.actions.model.AbstractRunAction;
import com.miremex.actions.model.BuildJob;
import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.application.MireMexWorkbenchAdvisor;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.perspectives.ModelPerspective;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ModelWizard;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.modeltree.ModelTreeView;
import com.miremex.views.modeltree.commands.CommandUtil;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Base class for Actions that add a new model provided by a Wizard to the Workspace.
 */
public class ModelProviderAction extends AbstractNewAction {

	/**
	 * runRecent has effect only when the MireMex.RunRecentlyAddedModel preference is also set.
	 */
	public static boolean perform(final ModelWizard wizard, final boolean runRecent) {

		final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		WizardDialog dialog = new WizardDialog(shell, wizard);
		if (dialog.open() == Window.OK) {
			final OMModel model = wizard.getModel();
			if (model != null) {
				IRunnableWithProgress r = new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) {
						try {
							// Five units, one reported after each group of steps, so the bar fills
							// only when every step ran.
							monitor.beginTask(DialogMessages.creatingModelMessage, 5);
							// The wizard's name and path go onto the model before it is
							// registered, built and saved.
							model.setFileName(wizard.getModelName());
							model.setModelFolder(wizard.getModelPath());
							monitor.worked(1);
							try {
								MireMexWorkspace.getGlobalContext().addModelElement(model);
								monitor.worked(1);
								if (runRecent && MireMexPreferences.getPreferenceStore().getBoolean("MireMex.RunRecentlyAddedModel")) {
									IExperiment experiment = AbstractRunAction.getExperimentToRun(model);
									if (experiment != null) {
										AbstractRunAction.addLastLaunchedExperiment(experiment);										
									}
								}
								BuildJob.build(model, null);
								SaveAction.save(model, false);
								MireMexWorkbenchAdvisor.saveOpenModelsList();
								monitor.worked(1);
								openModelEditor(model);
								monitor.worked(1);
								revealModelInTree(model);
								bringPaletteToTop();
								monitor.worked(1);
							} catch (Throwable ex) {
								ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.addModelErrorMessage, ex);
							}
						} finally {
							monitor.done();
						}
					}

					// Runs at once through syncExec: expands the model one level, clears the
					// bring-properties flag, then selects the model's first active object class,
					// or the model itself when it has none.
					private void revealModelInTree(final OMModel model) {
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								ModelTreeView treeView = CommandUtil.getTreeView();
								if ((treeView != null) && (treeView.getViewer() != null)) {
									treeView.getViewer().expandToLevel(model, 1);
									ModelPerspective.setBringPropertiesOnTopFlag(false);
									Object toSelect = model;
									if (!model.getActiveObjectClasses().isEmpty()) {
										// Takes the first class in iteration order, which need not
										// be the class the editor opens.
										toSelect = model.getActiveObjectClasses().toArray()[0];
									}
									treeView.setSelection(new StructuredSelection(toSelect));
								}
							}
						});
					}

					private void openModelEditor(final OMModel model) {
						// Queued with asyncExec, while revealModelInTree runs at once through
						// syncExec, so the tree selection can happen before the editor opens.
						Display.getDefault().asyncExec(new Runnable() {							
							@Override
							public void run() {
								if (!model.getActiveObjectClasses().isEmpty()) {
									OMActiveObjectClass omaoc = null;
									for (OMActiveObjectClass omaoc1: (Collection<OMActiveObjectClass>) (Collection) model.getActiveObjectClasses()) {
										// Keeps the last class named Model, Main or Root, else the
										// first class; e.g. classes A, Main, B give Main, and
										// classes A, B give A.
										if ((omaoc == null) || omaoc1.getName().equals("Model") ||
												omaoc1.getName().equals("Main") || omaoc1.getName().equals("Root")) {
											omaoc = omaoc1;
										}
									}								
									ShowInGEAction.openGraphicalEditor(omaoc, null);
								}
							}
						});
					}
				};
				final ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(shell);
				try {
					// fork false runs the task on the UI thread and cancelable false offers no
					// cancel; errors escaping the dialog itself are reported the same way as those
					// inside the task.
					progressDialog.run(false, false, r);
				} catch (Throwable t) {
					ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.addModelErrorMessage, t);
				}

                return true;
			} 
		}

        return false;
	}

	/**
	 * Later on the UI thread, shows the palette view, creating it if needed, and raises it; a
	 * failure to create it is only logged.
	 */
	private static void bringPaletteToTop() {
		Display.getDefault().asyncExec(new Runnable() {
            public void run() {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	        	try {
					page.bringToTop(page.showView("com.miremex.views.palette.GEPaletteView"));
				} catch (PartInitException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				}
			}
		});
	}	
}
