/*
 * Groups commands of one type into a single undoable step and selects the elements its element
 * commands touched after redo or undo. Two compounds can merge when they share a command name and
 * an equal combination key other than NOT_COMBINABLE; merging passes each member the member at the
 * same index in the other compound.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.HashSet;

public class CompoundCommand<T extends ICommand> extends AbstractCompoundCommand<T> implements ICombinableCommand {
/**
 * If this key is used for command, this command is not combinable.
 */
public static final int NOT_COMBINABLE = -1;
/**
 * Constructor parameter for command combining.
 * Command is combinable with another command only if combining keys are equals.
 * If key is NOT_COMBINABLE, command is not combinable.
 */
private int combinationKey;

public CompoundCommand(OMAbstractContainerElement cont, int combinationKey) {
    super(cont);
    this.combinationKey = combinationKey;
}

@Override
protected void redoEpilogue() {
    ActiveObjectClassEditor editor = getOpenedEditor();
    if (editor != null) {
        selectParticipatedElements(editor.getViewer());
    }
}

@Override
protected void undoEpilogue() {
    ActiveObjectClassEditor editor = getOpenedEditor();
    if (editor != null) {
        selectParticipatedElements(editor.getViewer());
    }
}

/**
 * A HashSet drops elements that several member commands share. When no member is an
 * ElementCommand, the selection is cleared instead of being set to an empty collection.
 */
public void selectParticipatedElements(FigureCanvasViewer viewer){
    HashSet<OMAbstractModelElement> models = new HashSet<OMAbstractModelElement>(commands.size());
    for (ICommand comm : commands) {
        if (comm instanceof ElementCommand) {
            models.add(((ElementCommand)comm).getElement());
        }
    }
    if (models.size() == 0) {
        viewer.setSelectionEmpty(true);
    }
    else {
        viewer.setSelectionToElements(models, true);
    }
}

/**
 * Pairs members by index. Every member here must be an ICombinableCommand, and the other compound
 * must have at least as many members as this one.
 */
@Override
public void combineWithCommand(ICommand command) {
    CompoundCommand compoundCommand = (CompoundCommand) command;
    for (int i = 0; i < commands.size(); i++) {
        ((ICombinableCommand)commands.get(i)).combineWithCommand((ICommand) compoundCommand.commands.get(i));
    }
}

@Override
public boolean isCombinableWithCommand(ICommand command) {
    if (command == null || !(command instanceof CompoundCommand)) {
        return false;
    }
    if (!getCommandName().equals(command.getCommandName())) {
        return false;
    }
    CompoundCommand compoundCommand =  (CompoundCommand) command;
    // Example: keys 5 and 5 combine, and keys 5 and 6 do not. A key of -1 on this side refuses
    // even another -1, and a -1 on the other side fails the inequality test.
    if (combinationKey == NOT_COMBINABLE || combinationKey != compoundCommand.combinationKey) {
        return false;
    }
    return true;
}
}
