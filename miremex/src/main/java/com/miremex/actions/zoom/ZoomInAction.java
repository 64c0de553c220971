/*
 * Moves the active editor's zoom up one step through its ZoomManager and repaints the viewer,
 * skipping the work when no editor is set or its figure canvas is disposed.
 */
package com.miremex.actions.zoom;

import com.miremex.actions.AbstractEditorAction;
import com.miremex.graphicaleditor.ZoomManager;
import com.miremex.ui.UiStrings;

import org.eclipse.swt.SWT;

public class ZoomInAction extends AbstractEditorAction
{
	{
		setText( UiStrings.zoomIn );
		// The modifier bit and the character occupy separate bits, so OR-ing them builds the same
		// key code as adding them.
		setAccelerator(SWT.MOD1 | '+');
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		if (editor != null) {
			if(!editor.getViewer().getFigureCanvas().isDisposed()) {
				ZoomManager zoomManager = editor.getGraphicalViewer().getZoomManager();
				zoomManager.zoomIn();

				editor.getGraphicalViewer().repaint(false);
			}
		}
	}
}
