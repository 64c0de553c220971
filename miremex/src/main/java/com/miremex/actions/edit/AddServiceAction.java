/*
 * Adds one service by raising the service count by one through a property-change command run on
 * the workspace command stack.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.miremex.ui.UiStrings;

import org.eclipse.jface.viewers.IStructuredSelection;

public class AddServiceAction extends AbstractViewerAction {
	private Services services;

	public AddServiceAction(FigureCanvasViewer viewer, Services services) {
		super(viewer);
		this.services = services;
		setText(UiStrings.ADD_SERVICE);
	}
	
	@Override public void run() {
		// The count is read from the held Services object but written to the viewer's current
		// selection, which must be a structured selection for the cast to succeed. A count of 3,
		// for example, is written as 4.
		ICommand cmd = PropertyChangeCommandFactory.createCommand((IStructuredSelection)getViewer().getSelection(),
				"Number of Services", Integer.valueOf(services.getNumberOfServices() + 1));
		
		MireMexWorkspace.getCommandStack().execute(cmd);
	}

}
