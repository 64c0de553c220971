package com.miremex.actions.view;

import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;

public class ShowConsoleAction extends ShowViewAction {

    public ShowConsoleAction(String text, String icon, String viewId, IWorkbenchWindow window) {
        super(text, icon, viewId, window);
    }

    /**
     * Shared by every console action; true only while a console view opened through run is still
     * open.
     */
    public static boolean openedByUser = false;

    @Override
    public void run() {
        // Stays unchanged when showView hides an existing console or fails to open it.
        if (showView(window, viewId, true)) {
            openedByUser = true;
        }
    }

    @Override
    public void partClosed(IWorkbenchPartReference partRef) {
        if (partRef.getId().equals(viewId)) {
            setChecked(false);
            openedByUser = false;
        }
    }
}
