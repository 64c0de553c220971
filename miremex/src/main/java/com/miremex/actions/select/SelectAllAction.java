/*
 * Selects every element in a figure canvas viewer. The viewer is either the one given at
 * construction or whichever viewer last reported a selection change, which replaces it. Running
 * with no viewer does nothing.
 */
package com.miremex.actions.select;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.ui.UiStrings;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Action for selecting all elements.
 */
public class SelectAllAction extends Action implements ISelectionChangedListener {

	private FigureCanvasViewer viewer;

	public SelectAllAction() {
		setId(ActionFactory.SELECT_ALL.getId());
		setActionDefinitionId("com.miremex.commands.SelectAllCommand");
		setText(UiStrings.selectAll);
	}

	public SelectAllAction(FigureCanvasViewer viewer) {
		this();
		this.viewer = viewer;
	}

	@Override
	public void run() {
		if (viewer != null) {
			viewer.setSelectionToAll(true);
		}
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// A selection provider that is not a FigureCanvasViewer clears the stored viewer, so run()
		// does nothing until a canvas reports a selection again.
		viewer = (event.getSelectionProvider() instanceof FigureCanvasViewer ? (FigureCanvasViewer) event.getSelectionProvider() : null);
	}


}
