/*
 * Reacts to experiments starting and stopping by adjusting the workbench, and gives
 * experiment-operating actions a shared perspective helper. A single listener is created and
 * registered with the global model executor when the class is first loaded, not per action. On a
 * start or stop callback it runs its workbench work synchronously on the UI thread. On stop it
 * switches to the model perspective. In debug mode it also reveals the flame graph view and fires
 * a RESUME debug event for the experiment.
 */
package com.miremex.actions.model;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.ui.ExperimentListener;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * Common class for Experiment actions that involve running it or otherwise operating on it. 
 */
public abstract class ExperimentOperateAction extends AbstractRunAction {

	/**
	 * Held statically, so the executor keeps exactly one registration however many actions are
	 * constructed.
	 */
	private static ExperimentListener executionListener;
	static {
		executionListener = new ExperimentListener() {
			@Override
			public void start(IExperiment experiment) {
				updateDebugViews(experiment, true);
			}

			@Override
			public void stop(IExperiment experiment) {
				updateDebugViews(experiment, false);
			}

			private void updateDebugViews(final IExperiment experiment, final boolean start) {
				// syncExec blocks the calling thread until the UI work finishes, because workbench
				// calls must run on the display thread.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						// With no active window, for example while the workbench is closing,
						// nothing is changed.
						if (activeWorkbenchWindow == null) {
							return;
						}
						if (!start) {
							showPerspective(activeWorkbenchWindow, "com.miremex.perspectives.ModelPerspective");
						}
						if (MireMexWorkspace.getGlobalContext().getModelExecutor().isDebugMode()) {
							IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
							IWorkbenchPart activePart = activePage.getActivePart();
							try {
								IViewPart part = activePage.showView("com.miremex.debug.view.FlameGraphView", 
										null, IWorkbenchPage.VIEW_VISIBLE);
								// VIEW_VISIBLE shows the view without focusing it; it is activated
								// only when it shares a view stack with the currently active view.
								if (activePart instanceof IViewPart) {
									IViewPart[] viewStack = activePage.getViewStack((IViewPart)activePart);
									for (IViewPart oPart : viewStack) {
										if (oPart == part) {
											activePage.activate(part);
										}
									}
								}
							} catch (PartInitException e) {
								ErrorHandlingUtils.log(e);
							}
							// The experiment is the event source, so debug event listeners can
							// tell which run resumed.
							DebugEvent event = new DebugEvent(experiment, DebugEvent.RESUME);
							DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[]{ event });
						}
					}
				});
			}
		};
		MireMexWorkspace.getGlobalContext().getModelExecutor().addListener(executionListener);
	}

	public ExperimentOperateAction() {
	}
	
	public ExperimentOperateAction(IWorkbenchWindow window) {
		super(window);
	}



	/**
	 * Shows the given perspective if it is not active
	 * @param window - active workbench window
	 */
	public static void showPerspective(IWorkbenchWindow window, String perspectiveId) {
		IWorkbenchPage page = window.getActivePage();

		if (page == null)
			return;

		IPerspectiveDescriptor perspective = page.getPerspective();
		// The switch happens when there is no perspective or its id differs; a failed switch is
		// only logged, never thrown to the listener.
		if (perspective == null || !perspective.getId().equals(perspectiveId)) {
			try {
				window.getWorkbench().showPerspective(perspectiveId, window);
			} catch (WorkbenchException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		}
	}											
}
