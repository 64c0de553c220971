/*
 * Clears a road junction's lane connectors as one undoable step. run collects the delete commands
 * for the junction into a list and wraps them in a model-level compound command. It nests that
 * compound inside a viewer compound command and executes the result on the stack under the clear
 * label.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AbstractCompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.RelatedCommandsFactoryProcessors;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.ui.UiStrings;

import java.util.ArrayList;
import java.util.List;

public class ClearLaneConnectorsAction extends AbstractViewerAction {

	private final RoadJunction junction;

	public ClearLaneConnectorsAction(FigureCanvasViewer viewer, RoadJunction junction) {
		super(viewer);
		this.junction = junction;
		setText(UiStrings.clearLaneConnectors);
	}

	@Override
	public void run() {
		AbstractCompoundCommand command = new AbstractCompoundCommand<ICommand>(getViewer().getContainerElement()) {

			// After redo and after undo the junction is selected again, so in either direction the
			// selection shows the junction whose connectors changed.
			@Override
			protected void redoEpilogue() {
				ClearLaneConnectorsAction.this.getViewer().setSelectionToElement(junction, true);
			}

			@Override
			protected void undoEpilogue() {
				ClearLaneConnectorsAction.this.getViewer().setSelectionToElement(junction, true);
			}

		};
		List<ICommand> commands = new ArrayList<>();		
		// Fills commands with the deletions for this junction; if none are added, the compound is
		// still built and executed with no children.
		RelatedCommandsFactoryProcessors.deleteLaneConnectors(junction, null, commands);
		command.addCommand(new com.miremex.objectmodel.commands.CompoundCommand(commands));
		command.executeInStack(UiStrings.clearLaneConnectors);
	}

}
