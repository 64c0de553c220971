/*
 * Moves the active editor's zoom down one step through its ZoomManager and then repaints the
 * graphical viewer.
 */
package com.miremex.actions.zoom;

import com.miremex.actions.AbstractEditorAction;
import com.miremex.graphicaleditor.ZoomManager;
import com.miremex.ui.UiStrings;

import org.eclipse.swt.SWT;

/**
 * Action zooms out the graphical editor.
 */
public class ZoomOutAction extends AbstractEditorAction
{
	{
		setText( UiStrings.zoomOut );
		setAccelerator(SWT.MOD1 | '-');		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		if (editor != null) {
			// A disposed canvas means the editor's widgets are gone, so zooming and repainting are
			// skipped to avoid touching dead SWT controls.
			if(!editor.getViewer().getFigureCanvas().isDisposed()) {
				ZoomManager zoomManager = editor.getGraphicalViewer().getZoomManager();
				zoomManager.zoomOut();

				editor.getGraphicalViewer().repaint(false);
			}
		}
	}
}
