package com.miremex.objectmodel.commands;

import com.miremex.ui.gc;

/**
 * Base command whose redo simply reruns execute and whose command name is read from gc.en.
 */
public abstract class AbstractCommand implements ICommand {

	@Override
	public void redo() {
		execute();
	}

	@Override
	public String getCommandName() {
		return gc.en;
	}

}
