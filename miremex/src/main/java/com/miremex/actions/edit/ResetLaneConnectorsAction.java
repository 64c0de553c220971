/*
 * Resets a road junction's lane connectors as one undoable step. run places a
 * ResetLaneConnectorsCommand inside a viewer compound command and executes it under the reset
 * label.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AbstractCompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.ResetLaneConnectorsCommand;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.ui.UiStrings;

public class ResetLaneConnectorsAction extends AbstractViewerAction {

	private RoadJunction junction;

	public ResetLaneConnectorsAction(FigureCanvasViewer viewer, RoadJunction junction) {
		super(viewer);
		this.junction = junction;
		setText(UiStrings.resetLaneConnectors);
	}

	@Override
	public void run() {
		AbstractCompoundCommand command = new AbstractCompoundCommand<ICommand>(getViewer().getContainerElement()) {

			// After redo and after undo the junction is selected again, so the selection stays on
			// the junction whose connectors changed.
			@Override
			protected void redoEpilogue() {
				ResetLaneConnectorsAction.this.getViewer().setSelectionToElement(junction, true);
			}

			@Override
			protected void undoEpilogue() {
				ResetLaneConnectorsAction.this.getViewer().setSelectionToElement(junction, true);
			}

		};
		command.addCommand(new ResetLaneConnectorsCommand(junction));
		command.executeInStack(UiStrings.resetLaneConnectors);
	}

}
