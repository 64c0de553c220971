/*
 * Inverts a Decision as one undoable step by swapping its true and false actions and mirroring its
 * appearance code.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.ui.UiStrings;

public class InvertDecisionAction extends AbstractViewerAction {

	private Decision decision;

	public InvertDecisionAction(FigureCanvasViewer viewer, Decision decision) {
		super(viewer);
		this.decision = decision;
		setText(UiStrings.invertDecision);
	}

	@Override
	public void run() {
		CompoundCommand command = new CompoundCommand(getViewer().getContainerElement(), -1);
		// Both getters are read while the commands are built, before either runs, so each property
		// receives the other's old value.
		command.addCommand(new PropertyCommand(getViewer().getContainerElement(), decision, "True Action", decision.getFalseAction()));
		command.addCommand(new PropertyCommand(getViewer().getContainerElement(), decision, "False Action", decision.getTrueAction()));
		// XOR with 4 swaps the mirrored codes listed in LayoutDecisionActions (0 and 4, 1 and 5, 2
		// and 6); CENTER_AND_LEFT, 1, becomes LEFT_AND_CENTER, 5.
		command.addCommand(new PropertyCommand(getViewer().getContainerElement(), decision, "Appearance of Decision Elements", decision.getAppearance() ^ 4));
		command.executeInStack(getText());
	}

}
