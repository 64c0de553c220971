/*
 * Toolbar action that refreshes a viewer set from outside through the accessor pair, with fixed
 * label and icon.
 */
package com.miremex.views.modeltree.actions;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.ui.ActionsMessages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.Viewer;

public class RefreshTreeViewAction extends Action {
    private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
    private Viewer viewer;

    public RefreshTreeViewAction() {
        setText(ActionsMessages.refreshActionText);
        setImageDescriptor(imageManager.findImage("icons/etool16/Refresh_co.gif"));
    }
    
    public void run() {
        // Does nothing until setViewer has supplied a viewer.
        if (viewer != null)
            viewer.refresh();
    }

	public Viewer getViewer() {
		return viewer;
	}

	public void setViewer(Viewer viewer) {
		this.viewer = viewer;
	}
}
