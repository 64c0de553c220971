/*
 * Copies a picture of the selected elements to the clipboard with no model data. selectionChanged
 * stores the selection and enables the action only for a selection from a figure canvas holding
 * more than one element, or one element that is not a container. run draws the stored selection
 * with the stored viewer, fitted to the display, and places the image on the clipboard.
 */
package com.miremex.actions.graphicaleditor;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.ImageManager;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.Rasterizer;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.ui.Messages;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class CopyAsImageAction extends Action implements ISelectionChangedListener {
	/**
	 * One image manager is shared by all instances and loaded from the graphical editor plugin's
	 * bundle.
	 */
	private static final ImageManager imageManager = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());	
	FigureCanvasViewer viewer;
	private ISelection selection;
	
	public CopyAsImageAction() {
		setText(Messages.CopyAsImageAction_text);
		setImageDescriptor(imageManager.findImage("icons/etool16/CopyAsImage_edit.gif")); 
		// Binds the action to the copy-as-image command so the command can run it.
		setActionDefinitionId("com.miremex.commands.CopyAsImageCommand");
		// Starts disabled until a selection event arrives.
		setEnabled(false);
	}
	
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// Stored even when the action ends up disabled; run reads it later.
		this.selection = event.getSelection();
		if (event.getSelectionProvider() instanceof FigureCanvasViewer) {
		    viewer = (FigureCanvasViewer) event.getSelectionProvider();
            if (event.getSelection() instanceof StructuredSelection) {
                StructuredSelection selection = (StructuredSelection)event.getSelection();
                // Reads as size > 1 or (size == 1 and not a container): two elements enable it, a
                // single container or an empty selection disables it.
                if(selection.size() > 1 || selection.size() == 1 && !(selection.getFirstElement() instanceof OMAbstractContainerElement)) {
				    setEnabled(true);
				    return;
                }
            }
		}
        // Every case that did not return above ends here, so a disabled action never keeps a
        // viewer.
        viewer = null;
	    setEnabled(false);
	}
	
	@Override
	public void run() {
		copyToClipboard((IStructuredSelection) selection);
	}
	
	public void copyToClipboard(IStructuredSelection selection) {
		Clipboard clipboard = MireMexWorkspace.getClipboard();
		clipboard.clearContents();
		List<?> switchedSelection = selection.toList();
		// The clipboard is already cleared by this point, so an empty selection leaves it empty.
		if (switchedSelection.size() == 0) {
			return;
		}
		// The originals are drawn directly, with no cloning as in the data copy, and every element
		// is cast to a model element.
		Rasterizer rasterizer = Rasterizer.getInstance((List<OMAbstractModelElement>) switchedSelection, viewer);

        Rectangle clientArea = Display.getDefault().getClientArea();
        Image image = rasterizer.createSWTImageFitted(clientArea.width, clientArea.height);
        try {
            // When no image can be drawn, the clipboard stays cleared.
            if(image != null)
			{
                ImageTransfer imageTransfer = ImageTransfer.getInstance();
				clipboard.setContents(new Object[] { image.getImageData() }, new Transfer[] { imageTransfer });
			}
		} finally {
			// The clipboard holds the ImageData, so the SWT image can be freed.
			if (image != null) {
			   image.dispose();
			}
		}
	}
}
