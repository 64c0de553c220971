/*
 * Builds the modeling perspective's layout and controls when the Properties view is raised.
 * bringPropertiesOnTop raises the view on the UI thread if a static flag allows it.
 * setBringPropertiesOnTopFlag sets or clears that flag, and clearing it schedules a job that sets
 * it again after ten seconds. The flag and a reset counter are shared by all callers, and the
 * setter and the job change them under the class lock.
 */
package com.miremex.perspectives;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.progress.IProgressConstants;

public class ModelPerspective implements IPerspectiveFactory {

	public static final String MODEL_PERSPECTIVE_ID = "com.miremex.perspectives.ModelPerspective";

	/**
	 * flag indicating whether the Properties view may be brought to the top
	 */
	private static volatile boolean bringPropertiesOnTopEnabled = true;

	/**
	 * counts scheduled resets; only the latest scheduled reset may set the flag again
	 */
	private static int resetGeneration;
	
	public ModelPerspective() {
    }
	
	@Override
	public void createInitialLayout(IPageLayout layout) {

		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(true);

		// The left folder gets 26% of the editor area's width. The Properties view then goes to
		// the right, with the editor keeping 47% of what remains.
		IFolderLayout leftViews = layout.createFolder("LeftViews", IPageLayout.LEFT, 0.26f, editorArea);
		leftViews.addView("com.miremex.views.modeltree.ModelTreeView");
		leftViews.addView("com.miremex.views.palette.GEPaletteView");
		layout.addView(IPageLayout.ID_PROP_SHEET, IPageLayout.RIGHT, 0.47f, editorArea );
		
		// The bottom views are placeholders, so none of them open with the perspective. The editor
		// keeps the top 65%.
		IPlaceholderFolderLayout bottom = layout.createPlaceholderFolder("BottomViews", IPageLayout.BOTTOM, 0.65f, editorArea);
		bottom.addPlaceholder("com.miremex.views.conversionlog.ConversionLogView");
		bottom.addPlaceholder( IConsoleConstants.ID_CONSOLE_VIEW);
		bottom.addPlaceholder( "com.miremex.views.problem.ProblemView");
		bottom.addPlaceholder( "com.miremex.search.view.SearchView");
		bottom.addPlaceholder( "com.miremex.views.temporary.TemporaryModelElementView");
		bottom.addPlaceholder( IProgressConstants.PROGRESS_VIEW_ID);
		bottom.addPlaceholder( "com.miremex.views.preview3d.Preview3DView");
	}

	public static synchronized void setBringPropertiesOnTopFlag(boolean enabled) {
		boolean wasEnabled = bringPropertiesOnTopEnabled;
		bringPropertiesOnTopEnabled = enabled;
		// A job is scheduled only on a change from true to false, so clearing a flag that is
		// already cleared starts no new ten-second wait.
		if (!enabled && wasEnabled) {
			// the flag is reset automatically after 10 seconds so that a cleared flag
			// cannot stay cleared for good
			final int generation = ++resetGeneration;
			new Job("reset flag") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					synchronized (ModelPerspective.class) {
						// Example: the flag is cleared at 0 s (generation 1), then set and cleared
						// again at 3 s (generation 2). The first job runs at 10 s, sees a newer
						// generation and does nothing. The second runs at 13 s and sets the flag
						// if it is still cleared.
						if (generation == resetGeneration && !bringPropertiesOnTopEnabled) {
							bringPropertiesOnTopEnabled = true;
						}
					}
					return Status.OK_STATUS;
				}
			}.schedule(10000);
		}
	}

	/*
	 * Brings the Properties view to the top unless the flag is cleared; a cleared flag
	 * is set again by this call.
	 */
	public static void bringPropertiesOnTop() {
		if (bringPropertiesOnTopEnabled) {
			// syncExec blocks the caller until the UI thread has run this block, so this method
			// can be called from any thread.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					try {
						IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						if (activeWorkbenchWindow == null)
							return;
						IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
						if (activePage == null 
								|| activePage.getPartState(activePage.getActivePartReference()) == IWorkbenchPage.STATE_MAXIMIZED)
							// do not do anything  if active part is maximized
							return;
						IViewPart view = activePage.findView(IPageLayout.ID_PROP_SHEET);
						if (view != null)
							activePage.bringToTop(view);
					}
					catch (Throwable t) {
		    		  	ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);		    		 	
					}
				}
			});
		} else {
			bringPropertiesOnTopEnabled = true;
		}
	}
}
