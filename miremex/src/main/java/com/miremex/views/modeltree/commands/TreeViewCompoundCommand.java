package com.miremex.views.modeltree.commands;

import com.miremex.objectmodel.commands.CompoundCommand;

/**
 * The commands of one model tree action, executed and undone as one command.
 */
public class TreeViewCompoundCommand extends CompoundCommand {

	public TreeViewCompoundCommand(String name) {
		super(name);
	}
}
