package com.miremex.graphicaleditor.commands;

import com.miremex.objectmodel.commands.ICommand;

/**
 * Indicates that command can be merged with one of its kind.
 *
 */
public interface ICombinableCommand extends ICommand {

    /**
     * Callers check this before calling combineWithCommand with the same command.
     */
    boolean isCombinableWithCommand(ICommand cmd);
    void combineWithCommand(ICommand cmd);

}
