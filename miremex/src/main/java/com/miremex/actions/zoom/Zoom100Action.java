/*
 * Sets the active editor's zoom factor to exactly 1.0 through its ZoomManager and repaints the
 * graphical viewer, doing nothing when no editor is set or its canvas is disposed.
 */
package com.miremex.actions.zoom;

import com.miremex.actions.AbstractEditorAction;
import com.miremex.graphicaleditor.ZoomManager;
import com.miremex.ui.UiStrings;

import org.eclipse.swt.SWT;

public class Zoom100Action extends AbstractEditorAction
{
	{
		setText( UiStrings.zoom100 );
		// MOD1 is SWT's primary modifier key, which differs by platform, so the shortcut is that
		// modifier plus the 0 key.
		setAccelerator( SWT.MOD1 + '0' );
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		if (editor != null) {
			if(!editor.getViewer().getFigureCanvas().isDisposed()) {
				ZoomManager zoomManager = editor.getGraphicalViewer().getZoomManager();
				zoomManager.setZoom(1.0);

				editor.getGraphicalViewer().repaint(false);
			}
		}
	}
}
