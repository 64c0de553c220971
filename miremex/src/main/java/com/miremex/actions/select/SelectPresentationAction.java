/*
 * Selects the presentation that belongs to an embedded object, going through SelectionUtil rather
 * than the viewer given to the constructor. The static isValid lets callers test an object before
 * creating the action, which is enabled from construction.
 */
package com.miremex.actions.select;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.internal.util.SelectionUtil;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.ui.UiStrings;

/**
 * Select presentation associated with the graphical element
 */
public class SelectPresentationAction extends AbstractViewerAction {

	private OMEmbeddedObject embeddedObject;
	
	public SelectPresentationAction(FigureCanvasViewer viewer, OMEmbeddedObject embeddedObject) {
		super(viewer);
		setText(UiStrings.selectPresentation);
		this.embeddedObject = embeddedObject;
		setEnabled(true);
	}

	public static boolean isValid(OMEmbeddedObject element) {
		OMEmbeddedObjectPresentation presentation = element.getPresentation();
		if (presentation != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void run() {
		OMEmbeddedObjectPresentation presentation = embeddedObject.getPresentation();
		// The presentation is checked again at run time, so nothing is selected if it no longer
		// exists.
		if (isValid(embeddedObject)) {
			SelectionUtil.select(presentation);
		}
	}

}
