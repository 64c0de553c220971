/*
 * Copies the selected model elements to the clipboard, together with a picture of them when one
 * can be drawn. selectionChanged stores the selection and viewer; it can only turn enablement off
 * on top of what the superclass decides. run copies, then asks the active editor's paste handler
 * to re-check whether pasting is possible, since the clipboard has just changed. copyToClipboard
 * clones the selection with its relations, puts the clones on the clipboard and draws the original
 * elements at the size of the display.
 */
package com.miremex.actions.graphicaleditor;

import com.miremex.actions.edit.EditUtils;
import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.Rasterizer;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;

import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Replacement class for com.miremex.actions.edit.CopyAction
 * that also updates paste enabling.
 */
public class CopyAction extends com.miremex.actions.edit.CopyAction{

	/**
	 * Viewer used to draw the picture; it is null when the selection did not come from a figure
	 * canvas.
	 */
	FigureCanvasViewer viewer;
	/**
	 * Kept so that run copies the selection last reported, not one read at run time.
	 */
	private ISelection selection;

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        // The superclass sets enablement first, and the checks below can only disable it.
        super.selectionChanged(event);
	    this.selection = event.getSelection();
		if (event.getSelectionProvider() instanceof FigureCanvasViewer) {
		    viewer = (FigureCanvasViewer) event.getSelectionProvider();
            if (event.getSelection() instanceof StructuredSelection) {
                StructuredSelection selection = (StructuredSelection)event.getSelection();
                // A lone container element cannot be copied.
                if(selection.size() == 1 && selection.getFirstElement() instanceof OMAbstractContainerElement)
                    setEnabled(false);
            }
		} else {
            // A selection from anywhere other than a figure canvas disables the action and clears
            // the viewer.
            viewer = null;
		    setEnabled(false);
        }
	}
	
	@Override
	public void run() {
		copyToClipboard((IStructuredSelection) selection);

		MireMexGraphicalEditorPlugin.getDefault().getWorkbench();
		final IEditorPart editor =  PlatformUI.getWorkbench()
		.getActiveWorkbenchWindow()
		.getActivePage()
		.getActiveEditor();

		// Paste enablement is refreshed only when the active editor is an active object class
		// editor and its paste handler is this package's PasteAction.
		if(editor instanceof ActiveObjectClassEditor) {
			IAction pasteAction = editor.getEditorSite().getActionBars().getGlobalActionHandler(
								   ActionFactory.PASTE.getId());

			if(pasteAction != null && pasteAction instanceof PasteAction){
                pasteAction.setEnabled(((PasteAction)pasteAction).canPaste());
			}
		}
	}
	
	public void copyToClipboard(IStructuredSelection selection) {
		Clipboard clipboard = MireMexWorkspace.getClipboard();
		// The clipboard is cleared first, so when nothing is copied it is left empty and not
		// holding old content.
		clipboard.clearContents();
		// Keys are the original elements and values are their clones; the clones go on the
		// clipboard and the originals are drawn.
		Map origToClone = EditUtils.createOrigToCloneMapWithRelations(selection.toList());
		Object[] clipboardContents = origToClone.values().toArray();
        if (clipboardContents.length == 0) {
			return;
		}
		Rasterizer rasterizer = Rasterizer.getInstance(origToClone.keySet(), viewer);

        // The picture is fitted to the display's client area.
        Rectangle clientArea = Display.getDefault().getClientArea();
        Image image = rasterizer.createSWTImageFitted(clientArea.width, clientArea.height);
		try {
			Transfer modelObjects = ObjectTransfer.getInstance();
			// The data and transfer arrays must line up by position, so each branch builds them
			// together.
			if(image != null) {
				Transfer imageTransfer = ImageTransfer.getInstance();
				clipboard.setContents(new Object[] { clipboardContents, image.getImageData() }, new Transfer[] { modelObjects, imageTransfer });
			} else {
				clipboard.setContents(new Object[] { clipboardContents }, new Transfer[] { modelObjects });
			}
		} finally {
			// Disposing after setContents is fine because the clipboard was given the image's
			// ImageData and not the Image itself.
			if (image != null) {
			   image.dispose();
			}
		}
	}	
}
