/*
 * Creates a collection variable from the given elements through the inherited createCollection. It
 * then reveals the new collection and selects it in this viewer.
 */
package com.miremex.actions.edit;

import com.miremex.actions.create.AbstractCreateCollectionAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.internal.util.ElementNavigation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;

import java.util.Collection;

public class CreateCollectionFromGEAction extends AbstractCreateCollectionAction {
	private FigureCanvasViewer viewer;

	public CreateCollectionFromGEAction(Collection<OMAbstractModelElement> c, String text, FigureCanvasViewer viewer) {
		super(c, text);
		this.viewer = viewer;
	}
	
	public void run() {
		OMCollectionVariable newColl = createCollection();
		// A null result means no collection was made, and nothing is shown or selected.
		if (newColl == null) {
			return;
		}
		ElementNavigation.showElement(newColl, true);
		viewer.setSelectionToElement(newColl, true);
	}
}
