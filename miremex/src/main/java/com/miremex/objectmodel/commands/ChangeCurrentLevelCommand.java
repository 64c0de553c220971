/*
 * Undoable switch of an active object class's current level. The previous level is read in the
 * constructor, not in execute, so undo restores the level that was current when the command was
 * created. execute and redo both set the new level, and getModels reports the active object's
 * models.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

public class ChangeCurrentLevelCommand implements ICommand {
	private OMActiveObjectClass activeObject;
	private OMLevel oldLevel;
	private OMLevel newLevel;
	
	public ChangeCurrentLevelCommand(OMActiveObjectClass activeObject, OMLevel newLevel) {
		this.activeObject = activeObject;
		this.oldLevel = activeObject.getCurrentLevel();
		this.newLevel = newLevel;
	}

	@Override
	public void redo() {
		activeObject.setCurrentLevel(newLevel);
	}

	@Override
	public void undo() {
		activeObject.setCurrentLevel(oldLevel);
	}

	@Override
	public void execute() {
		activeObject.setCurrentLevel(newLevel);
	}

	@Override
	public String getCommandName() {
		return "";
	}

	@Override
	public final Set<OMModel> getModels() {
		return ModelUtilities.getAMEModels(activeObject);
	}

}
