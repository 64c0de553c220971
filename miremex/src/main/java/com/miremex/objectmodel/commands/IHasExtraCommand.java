package com.miremex.objectmodel.commands;

/**
 * A command that more commands can be attached to; they run together with it.
 */
public interface IHasExtraCommand {
	void addExtraCommand(ICommand command);
}
