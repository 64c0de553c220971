/*
 * Wraps a base edit command, an optional property-change command and a list of extra commands, and
 * runs them together as one undoable unit inside a workspace transaction. When execute runs, it
 * first collects extra commands from the edit helper for the element or elements that the base
 * command touches. It then runs the base, property and extra commands in that order, and undo runs
 * them in the opposite order. Path and bounds caches are switched on while execute, undo and stack
 * execution run, and finally blocks switch them off again. Two edit commands can merge their base
 * and property commands, but only while neither one holds extra commands.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.edit.AbstractEditor;
import com.miremex.graphicaleditor.helpers.EditHelper;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Composes an edit command with a property change command and extra
 * commands supplied by the edit helper.
 *
 */
public class EditCommand extends AbstractCommand implements ICombinableCommand, IHasExtraCommand {

    /**
     * Optional, and set only by the four-argument constructor; when it is null, toggleCaches
     * leaves the bounds cache alone.
     */
    private AbstractEditor editor;
    private AbstractCommand baseCommand;
    private MixedPropertyChangeCommand propertyCommand;
    /**
     * Filled by addExtraCommand, by addAll and by execute through EditHelper; these run after the
     * base and property commands and are undone before them, last added first.
     */
    private List<ICommand> extraCommands = new ArrayList<>();

    public EditCommand(OMAbstractContainerElement parent, AbstractCommand baseCommand, MixedPropertyChangeCommand propertyCommand, AbstractEditor editor){
        this(parent, baseCommand, propertyCommand);
        this.editor = editor;
    }

    public EditCommand(OMAbstractContainerElement parent, AbstractCommand baseCommand, MixedPropertyChangeCommand propertyCommand) {
        super(parent);
        this.baseCommand = baseCommand;
        this.propertyCommand = propertyCommand;
    }

    @Override
    public void addExtraCommand(ICommand command) {
        extraCommands.add(command);
    }

    public void addAll(List<ICommand> commands) {
        extraCommands.addAll(commands);
    }

    public AbstractCommand getBaseCommand() {
        return baseCommand;
    }

    @Override
    public void executeInStack() {

        // The finally block switches the caches off even when stack execution throws, so they
        // never stay on after this call.
        toggleCaches(true);

        try {
            super.executeInStack();
        } finally {
            toggleCaches(false);
        }

    }

    /**
     * Switches the path cache of the container, when that container is an ActiveObjectClass, and
     * the bounds cache of the editor, when one is set; every call with true is paired with a call
     * with false in a finally block.
     */
    private void toggleCaches(boolean useCache) {

        ActiveObjectClass aoc = getContainer() instanceof ActiveObjectClass ? (ActiveObjectClass)getContainer() : null;

        if (aoc != null) {
            aoc.usePathsCache(useCache);
        }

        if (editor != null) {
            editor.useBoundsCache(useCache);
        }

    }

    @Override
    public void execute() {

        // acquireTransaction reports whether this call opened the transaction; only then does this
        // call end it, so a command nested in an outer transaction leaves that transaction open.
        boolean freeTransition = MireMexWorkspace.getWorkspace().acquireTransaction();

        try {

            toggleCaches(true);

            // Extra commands are gathered before the base command runs, from the single element of
            // an ElementCommand or from each child of a CompoundCommand; any other base type adds
            // none, and the loop expects every child to be an ElementCommand.
            if (baseCommand instanceof ElementCommand) {
                EditHelper.addEditExtraCommands(((ElementCommand) baseCommand).getElement(), extraCommands);
            } else if (baseCommand instanceof CompoundCommand) {
                for(ElementCommand command : ((CompoundCommand<ElementCommand>) baseCommand).getCommands()) {
                    EditHelper.addEditExtraCommands(command.getElement(), extraCommands);
                }
            }

            baseCommand.execute();
            if(propertyCommand != null)
                 propertyCommand.execute();

            // Extra commands run last, after the base and property changes have been applied.
            for(ICommand cmd : extraCommands) {
                cmd.execute();
            }
        }

        finally {
            toggleCaches(false);
            if (freeTransition) {
                MireMexWorkspace.getWorkspace().endTransaction();
            }
        }

    }

    @Override
    public void redo() {

        boolean freeTransition = MireMexWorkspace.getWorkspace().acquireTransaction();

        try {

            baseCommand.redo();
            if(propertyCommand != null)
                propertyCommand.redo();

            for(ICommand cmd : extraCommands){
                cmd.redo();
            }

        } finally {
            if (freeTransition) {
                MireMexWorkspace.getWorkspace().endTransaction();
            }
        }

        // The selection epilogue runs only at the outermost level, after the transaction has
        // ended, so nested redos don't change the selection.
        if (freeTransition) {
            baseCommand.redoEpilogue();
        }

    }

    @Override
    public void undo() {
        boolean freeTransition = MireMexWorkspace.getWorkspace().acquireTransaction();

        try {

            toggleCaches(true);

            // Mirrors execute in reverse: extras last to first, then the property command, then
            // the base command.
            for(int i = extraCommands.size()-1; i > -1; i--){
                extraCommands.get(i).undo();
            }

            if(propertyCommand != null)
                propertyCommand.undo();
            baseCommand.undo();
        } finally {
            toggleCaches(false);
            if (freeTransition) {
                MireMexWorkspace.getWorkspace().endTransaction();
            }
        }

        // Like redo, the undo epilogue runs only when this call owned the transaction.
        if (freeTransition) {
            baseCommand.undoEpilogue();
        }
    }

    @Override
    public void combineWithCommand(ICommand cmd) {
        // Any argument that is not an EditCommand is ignored.
        if(cmd == null || !(cmd instanceof EditCommand))
            return;

        EditCommand editCmd = (EditCommand) cmd;

        // This cast relies on isCombinableWithCommand having returned true, which checks that
        // baseCommand is an ICombinableCommand.
        ICommand bCmd = editCmd.baseCommand;
        ((ICombinableCommand) baseCommand).combineWithCommand(bCmd);

        MixedPropertyChangeCommand pCmd = editCmd.propertyCommand;
        // When this command has no property command yet, it takes the other one's; otherwise the
        // other's changes are merged into its own.
        if(propertyCommand == null)
            this.propertyCommand = pCmd;
        else
            propertyCommand.combineWithCommand(pCmd);
    }

    @Override
    public boolean isCombinableWithCommand(ICommand cmd) {
        // Merging is refused as soon as either command holds extra commands, so merging never has
        // to reconcile them.
        if(cmd == null || !(cmd instanceof EditCommand) || extraCommands.size() > 0)
            return false;

        EditCommand editCmd = (EditCommand) cmd;

        ICommand bCmd = editCmd.baseCommand;
        if(!(baseCommand instanceof ICombinableCommand) || (editCmd.extraCommands.size() != 0) || !((ICombinableCommand) baseCommand).isCombinableWithCommand(bCmd))
            return false;

        return true;
    }

    @Override
    public String getCommandName() {
        return baseCommand.getCommandName();
    }

    @Override
    public void setCommandName(String name) {
        baseCommand.setCommandName(name);
    }

    @Override
    public boolean isEmpty() {
        // Extra commands don't count, so a command is empty when its base is empty and its
        // property command is absent or empty.
        return baseCommand.isEmpty() && (propertyCommand == null || propertyCommand.isEmpty());
    }

}
