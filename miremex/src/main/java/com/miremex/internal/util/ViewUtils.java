package com.miremex.internal.util;

import com.miremex.util.Logger;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Opens views of the active workbench page.
 */
public final class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * Opens the view in the active page in the given mode (one of IWorkbenchPage.VIEW_ACTIVATE,
	 * VIEW_VISIBLE, VIEW_CREATE).
	 *
	 * @return the view, or null when there is no active page or the view cannot be opened (logged)
	 */
	public static IViewPart showView(String viewId, int mode) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		if (page == null)
			return null;
		try {
			return page.showView(viewId, null, mode);
		} catch (PartInitException e) {
			Logger.log(e, "Cannot open view %s", viewId);
			return null;
		}
	}
}
