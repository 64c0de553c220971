/*
 * A menu entry that makes one fixed level the current level of its active object class. run
 * changes the property through a command executed on the workspace command stack instead of
 * setting the level directly, so the switch can be undone. The entry is labelled with the level's
 * name as read at construction.
 */
package com.miremex.actions.level;

import com.miremex.actions.AbstractEditorAction;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;

public class SetCurrentLevelAction extends AbstractEditorAction {

    private OMActiveObjectClass activeObjectClass;
    private OMLevel level;

    public SetCurrentLevelAction(OMActiveObjectClass activeObjectClass_, OMLevel level_) {
        super();

        setText(level_.getName());

        activeObjectClass = activeObjectClass_;
        level = level_;
        setEnabled( true );

        setImageDescriptor(im.findImage("icons/etool16/Level_edit.gif"));
    }

    public void run() {
        ICommand setCurrentLevelCommand = PropertyChangeCommandFactory.createCommand(activeObjectClass, "CURRENT_LEVEL ", level);
        MireMexWorkspace.getCommandStack().execute(setCurrentLevelCommand);
    }
}
