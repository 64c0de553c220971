/*
 * Starts a debug session for an experiment through an IDebugSupport held in a static field.
 * debugExperiment refuses unlicensed products with an error box. Otherwise it saves all editors,
 * switches to the debug perspective, runs startDebugging under the busy cursor and records the
 * experiment as last launched. The latest instance created with a window is kept statically, so
 * resetTitle can retitle its tooltip from the list of launched experiments.
 */
package com.miremex.actions.model;

import com.miremex.actions.file.SaveAllAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.StringDecoder;
import com.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.debug.internal.ui.views.launch.LaunchView;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Debug an experiment.
 */
public class DebugExperimentAction extends ExperimentOperateAction {
	/**
	 * Set by the window constructor, so the latest such instance wins; the no-argument constructor
	 * leaves it unchanged, and resetTitle does nothing while it is null.
	 */
	private static DebugExperimentAction instance;
	/**
	 * setDebugSupport must be called before debugExperiment; while this is null, startDebugging
	 * throws NullPointerException, which the Exception handler logs and shows in an error dialog.
	 */
	private static IDebugSupport debugSupport = null;

	/**
	 * Creates a new debug experiment action.
	 */
	public DebugExperimentAction() {
	}

	/**
	 * Creates a new debug experiment action with selected workbench window.
	 *
	 * @param window the IWorkbenchWindow
	 */
	public DebugExperimentAction(IWorkbenchWindow window) {
		super(window);
		instance = DebugExperimentAction.this;
	}

	@Override
	protected void init() {
		super.init();
		// The id, the image path and the command id are each produced by StringDecoder from a long
		// array when init runs.
		setId(new StringDecoder(new long[]{-6531370186256569860L, 1627957239266835364L, 2749549803408430702L,
				-8409273319692751446L, -4475576098165930881L, 2779093119410035989L}).toString());
		setText(ActionsMessages.debugExperimentActionText);
		setToolTipText(ActionsMessages.debugExperimentActionText);
		setImageDescriptor(im.findImage(new StringDecoder(new long[]{2488657042616926051L, -5532968783235371123L,
				-962733439371209799L, 7745127592712619342L, 5267634924478455933L}).toString()));
		setActionDefinitionId(new StringDecoder(new long[]{6457160239525102665L, -2957528359367174231L, 9083501511982618482L,
				5775827202856386893L, -7042770608089924716L, -5718140007982481054L}).toString());
	}

	/**
	 * Debug an experiment.
	 *
	 * @param experiment an experiment
	 */
	public static void debugExperiment(final IExperiment experiment) {
		// Repeats the isEnabled rule, so callers of this static method are refused too.
		if (!LicenseManager.isLicensedProduct()) {
			MessageBox mb = new MessageBox(MireMexUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.ICON_ERROR | SWT.OK);
			mb.setMessage(ErrorMessages2.debugUnavailableMessage);
			mb.setText(ErrorMessages2.debugUnavailableTitle);
			mb.open();

			return;
		}

		final IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		new SaveAllAction(win).run();

		showPerspective(win, "com.miremex.perspectives.DebugPerspective");

		// findView gives null when the view is not open, and the toolbar flag is set only when the
		// view is a LaunchView.
		Object dv = win.getActivePage().findView("org.eclipse.debug.ui.DebugView");
		if (dv instanceof LaunchView) {
			((LaunchView) dv).setDebugToolbarInView(true);
		}

		final OMModel model = experiment.getModel();

		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					try {
						// The task name is the debug task label followed by "model / experiment",
						// with an unknown amount of work.
						monitor.beginTask(String.format("%s %s / %s", ErrorMessages2.debugTaskName, model.getName(), experiment.getName()), IProgressMonitor.UNKNOWN);
						debugSupport.startDebugging(monitor, experiment);
					} catch (OperationCanceledException e) {
						// Cancellation is only logged, with no dialog.
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
					} catch (final Exception e) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
						// The dialog is opened through syncExec on the UI thread, and the runnable
						// waits until it is closed.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
										"MireMex",
										String.format(ErrorMessages2.modelErrorFormat, model.getName(), e.getClass().getName(), e.getMessage())); //$NON-NLS-1$
							}
						});
					} finally {
						monitor.done();
					}
				}
			});
		} catch (InvocationTargetException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		} catch (InterruptedException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}

		// Runs whether debugging succeeded, failed or was canceled, because every exception is
		// caught above.
		addLastLaunchedExperiment(experiment);
	}

	/**
	 * Debug the experiment.
	 *
	 * @param experiment an experiment
	 */
	protected void perform(IExperiment experiment) {
		debugExperiment(experiment);
	}

	public boolean isEnabled() {
		// Enablement depends only on the license state, not on the selection.
		return LicenseManager.isLicensedProduct();
	}

	/**
	 * Sets the debug support implementation.
	 *
	 * @param debugSupport the IDebugSupport
	 */
	public static void setDebugSupport(IDebugSupport debugSupport) {
		DebugExperimentAction.debugSupport = debugSupport;
	}

	public static IDebugSupport getDebugSupport() {
		return debugSupport;
	}

	/**
	 * Updates action title.
	 */
	protected static void resetTitle() {
		if (instance != null) {
			List list = listLastLaunchedExperiments;
			// The loop sets the tooltip once per entry, so the last entry's model and experiment
			// names remain; for example, with entries for experiments A and B, the tooltip ends
			// with B's names. An empty list restores the plain action text.
			if (!list.isEmpty()) {
				for (Iterator i = list.iterator(); i.hasNext();) {
					IExperiment experiment = (IExperiment) i.next();
					instance.setToolTipText(ActionsMessages.debugExperimentActionText + " " + experiment.getModel().getName() + " / " + experiment.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			} else
				instance.setToolTipText(ActionsMessages.debugExperimentActionText);
		}
	}
}
