/*
 * Profiles a simulation experiment. The static profileExperiment first checks the license, then
 * saves all editors, then runs the experiment in profile mode on the workbench busy-cursor
 * progress service. Afterwards it records the experiment as last launched. perform sends the base
 * class's action call to that method, and isEnabled makes the action's availability follow the
 * license. The static instance field lets resetTitle rewrite this action's tooltip from the shared
 * last-launched list.
 */
package com.miremex.actions.model;

import com.miremex.actions.file.SaveAllAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.RunModes;
import com.miremex.ui.StringDecoder;
import com.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ProfileExperimentAction extends ExperimentOperateAction {

	/**
	 * Holds the most recently constructed action so the static resetTitle can reach it; each new
	 * construction replaces the previous one.
	 */
	private static ProfileExperimentAction instance;

	public ProfileExperimentAction(IWorkbenchWindow window) {
		super(window);
		instance = this;
	}

	@Override
	protected void init() {
		super.init();

		// The id, the image and the action definition id all come from StringDecoder values rather
		// than plain literals.
		setId(new StringDecoder(new long[] { -3188373019191056881L, 4602717248960518316L, 977860092608478709L, -6708877125286871642L, -3065227698239635306L, 2295968807715193231L }).toString());
		setText(ActionsMessages.profileExperimentText);
		setToolTipText(ActionsMessages.profileExperimentText);

		setImageDescriptor(im.findImage(new StringDecoder(new long[] { -907322613647544534L, -3786774924583474476L, 3274678977833532024L, -6409161404330999725L, -3928127968850846756L }).toString()));
		setActionDefinitionId(new StringDecoder(new long[] { 1377052899769701137L, 7172729440230001308L, -1203716941636800399L, 478698679034115644L, 5961807182806930093L, 6547820276084260032L }).toString());
	}

	public static void profileExperiment(final IExperiment experiment) {
		
		// Without a license the user gets an error box, and the method returns before anything is
		// saved or run.
		if ( !LicenseManager.isLicensedProduct() ) {
			MessageBox messageBox = new MessageBox(MireMexUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),  SWT.ICON_ERROR | SWT.OK);
			messageBox.setMessage(ErrorMessages2.profilingUnavailableMessage);
			messageBox.setText(ErrorMessages2.profilingUnavailableTitle);
			messageBox.open();
			return;
		}		
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Saves all open editors before the experiment run starts.
		new SaveAllAction(window).run();
		final OMModel model = experiment.getModel();
		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
				@Override
				public void run(final IProgressMonitor monitor) {
					try {
						// The total is UNKNOWN, so progress is indeterminate; the task name reads
						// as the prefix followed by "ModelName / ExperimentName".
						monitor.beginTask(String.format("%s %s / %s", ErrorMessages2.profilingTaskPrefix, model.getName(), experiment.getName()), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
						RunExperimentAction.run(experiment, RunModes.profile, monitor);
					}
					catch (OperationCanceledException ex) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
					}
					catch (final Exception ex) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
						// busyCursorWhile runs this runnable off the UI thread, so the error
						// dialog has to be opened through syncExec.
						Display.getDefault().syncExec(new Runnable() {
							@Override public void run() {
								MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "ModelStudio", //$NON-NLS-1$
										String.format(ErrorMessages2.profilingErrorFormat, model.getName(), ex.getClass().getName(), ex.getMessage()));
							}
						});
					}
					finally {
						monitor.done();
					}
				}
			});
		}
		catch (InvocationTargetException ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
		}
		catch (InterruptedException ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
			// Restores the interrupt flag that catching InterruptedException cleared.
			Thread.currentThread().interrupt();
		}
		// Every exception is caught above, so this runs even after a failed or cancelled run.
		addLastLaunchedExperiment(experiment);
	}

	@Override
	protected void perform(IExperiment experiment) {
		profileExperiment(experiment);
	}

	@Override
	public boolean isEnabled() {
		return LicenseManager.isLicensedProduct();
	}

	/**
	 * With no instance this does nothing. The loop sets the tooltip once per experiment, so the
	 * last entry in the list wins; an empty list restores the plain text.
	 */
	protected static void resetTitle() {
		if (instance != null) {
			List<IExperiment> lastLaunchedExperiments = listLastLaunchedExperiments;
			if (!lastLaunchedExperiments.isEmpty()) {
				for (IExperiment experiment : lastLaunchedExperiments) {
					instance.setToolTipText(ActionsMessages.profileExperimentText + " " + experiment.getModel().getName() + " / " + experiment.getName()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else {
				instance.setToolTipText(ActionsMessages.profileExperimentText);
			}
		}
	}
}
