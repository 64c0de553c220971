package com.miremex.actions.view;

import com.miremex.views.preview3d.Preview3DView;

import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;

public class ShowPreview3DViewAction extends ShowViewAction {
    public ShowPreview3DViewAction(String text, String icon, String viewId, IWorkbenchWindow window) {
        super(text, icon, viewId, window);
    }

    /**
     * Unlike the base handler, this does not clear the checked state; it only notifies
     * Preview3DView.
     */
    @Override
    public void partClosed(IWorkbenchPartReference partRef) {
        if (partRef.getId().equals(viewId)) {
            Preview3DView.onAOCEditorClosed(null, true);
        }
    }

}
