package com.miremex.internal.util;

import com.miremex.engine.internal.presentation.SharedUtils.OperatingSystem;
import com.miremex.util.Logger;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * What the IDE's windows share on the display: the state of the editors' selection, the views it
 * opens, the widget sizes that differ between systems and the display features that can be
 * switched off.
 */
public final class DisplayUtils {

	public static final DisplayUtils current = new DisplayUtils();

	public static final DisplayFeatures features = new DisplayFeatures();

	public final SelectionState selectionState = new SelectionState();

	/**
	 * Whether the editors keep their selected elements when a click selects nothing.
	 */
	public static final class SelectionState {
		private volatile boolean locked;

		public boolean isLocked() {
			return locked;
		}
	}

	public static final class DisplayFeatures {
		public final FileUtils2.Features favoritePalette = FileUtils2.Features.FAVORITE_PALETTE;
	}

	private DisplayUtils() {
	}

	/**
	 * Opens the view in the active workbench page and brings it to the front; a view that cannot
	 * be opened is logged.
	 */
	public static void showView(String viewId) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		if (page == null)
			return;
		try {
			page.showView(viewId);
		} catch (PartInitException e) {
			Logger.log(e, "Cannot open view %s", viewId);
		}
	}

	/**
	 * @return whether a combo box needs room beyond its computed size to show its text beside the
	 *         arrow: on macOS and on Linux (GTK), whose combos compute their size tight
	 */
	public static boolean needsExtraComboWidth() {
		return FileUtils2.getOperatingSystem() != OperatingSystem.WINDOWS;
	}
}
