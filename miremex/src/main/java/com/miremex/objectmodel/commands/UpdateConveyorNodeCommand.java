/*
 * Updates every conveyor attached to a controlled node after that node changes. On the first
 * execute it creates one UpdateConveyorCommand per connected conveyor, each limited to the end at
 * this node. Redo replays these commands and undo reverses them in reverse order.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.markup.material.OMAbstractControlledConveyorNode;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class UpdateConveyorNodeCommand implements ICommand {

	private OMAbstractControlledConveyorNode node;

	private List<ICommand> commands = new ArrayList<>();
	
	public UpdateConveyorNodeCommand(OMAbstractControlledConveyorNode node) {
		this.node = node;
	}

	@Override
	public void redo() {
		commands.forEach(cmd -> cmd.redo());
	}

	@Override
	public void undo() {
		ListIterator<ICommand> iterator = commands.listIterator(commands.size());
		while (iterator.hasPrevious()) {
			(iterator.previous()).undo();
		}
	}

	@Override
	public void execute() {
		if (commands.size() == 0) {
			// The list is built only once, so the set of conveyors is the one connected at the
			// first execute.
			node.getConnections().forEach(conveyor -> commands.add(new UpdateConveyorCommand(conveyor, node)));
		}		
		commands.forEach(cmd -> cmd.execute());
	}

	@Override
	public String getCommandName() {
		return "";
	}

	@Override
	public Set<OMModel> getModels() {
		return ModelUtilities.getAMEModels(node);
	}
	
}
