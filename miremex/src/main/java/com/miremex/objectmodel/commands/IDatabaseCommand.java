package com.miremex.objectmodel.commands;

/**
 * Marker interface for database commands.
 */
public interface IDatabaseCommand extends ICommand {
}
