/*
 * Adds a new level to an active object class as one undoable step and makes it the current level.
 * run creates the level and wraps it in a create command whose execute and undo also switch the
 * current level and the editor selection. It then executes that command on the shared workspace
 * command stack. Finally it brings the property sheet forward so the new level can be edited.
 */
package com.miremex.actions.level;

import com.miremex.actions.AbstractEditorAction;
import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.commands.CreateCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.UiStrings;

import java.util.Collections;

import org.eclipse.ui.IViewPart;

public class CreateLevelAction extends AbstractEditorAction {

    private OMActiveObjectClass activeObjectClass;

    /**
     * Creates the UI Action.
     */
    public CreateLevelAction(OMActiveObjectClass activeObjectClass_ ) {
        super();

        activeObjectClass = activeObjectClass_;

        setText(UiStrings.createLevel);

        activeObjectClass = activeObjectClass_;
        setEnabled( true );

        setImageDescriptor(im.findImage("icons/etool16/Level_edit.gif"));
    }

    public void run() {
        OMLevel newLevel = (OMLevel) ElementCreator.createElement(OMLevel.class, activeObjectClass);
        // Captured before the command runs so that undo can restore the level that was current
        // before, instead of leaving the class with no current level.
        OMLevel oldCurrentLevel = activeObjectClass.getCurrentLevel();

        CreateCommand createCmd = new CreateCommand(activeObjectClass, newLevel) {
            @Override
            public void undo() {
                super.undo();
                activeObjectClass.setCurrentLevel(oldCurrentLevel);
                // editor may be null when the action is not bound to an editor; the model change
                // and the current level switch still happen, but no selection is made.
                if (editor != null) {
                    editor.setSelectionToElements(Collections.emptyList(), true);
                }
            }

            @Override
            public void execute() {
                super.execute();
                activeObjectClass.setCurrentLevel(newLevel);
                if (editor != null) {
                    editor.setSelectionToElement(newLevel, true);
                }
            }
        };

        MireMexWorkspace.getCommandStack().execute(createCmd);

        IViewPart propertySheet = EditorUtils.showView("org.eclipse.ui.views.PropertySheet", 2);
        if (propertySheet != null) propertySheet.setFocus();
    }
}
