/*
 * Shows the name of the active object class's current level in the status line and opens the level
 * choice menu when clicked. setActiveEditor records the editor and sets the text and visibility.
 * fill builds the label and subscribes to workspace property changes. The listener refreshes the
 * text whenever the editor's container element reports a new current level, and dispose removes
 * that listener again.
 */
package com.miremex.actions.level;

import com.miremex.actions.GEStatusLineContributionItem;
import com.miremex.actions.StatusLineToolbar;
import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.Cursors;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IEditorPart;

public class LevelLabelContributionItem extends GEStatusLineContributionItem {
    private StatusLineToolbar toolbar;
    private SelectLevelAction selectAction;
    /**
     * Reacts only to events fired by the current editor's own container element, so a level change
     * in a class shown elsewhere leaves this label alone; a null current level shows as empty
     * text.
     */
    private PropertyChangeListener propertyListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            if (editor != null && event.getSource() == editor.getContainerElement()
                    && "CURRENT_LEVEL ".equals(event.getPropertyName())
                    && editor.getContainerElement() instanceof OMActiveObjectClass) {
                OMActiveObjectClass omaoc = (OMActiveObjectClass) editor.getContainerElement();
                setText(omaoc.getCurrentLevel() != null ? omaoc.getCurrentLevel().getName() : "");
            }
        }
    };
    private ActiveObjectClassEditor editor;
    /**
     * Constructor
     * @param controlId the action id
     */
    public LevelLabelContributionItem(String controlId, StatusLineToolbar toolbar_, SelectLevelAction selectAction_) {
        super(controlId, -1);
        toolbar = toolbar_;
        selectAction = selectAction_;
    }


    @Override
    public void fill(Composite parent) {
        // Checked before super.fill, since that call creates the label; the listener and mouse
        // handler are attached only when a new label was made, so refilling the status line does
        // not register them twice.
        boolean labelExisted = label != null && !label.isDisposed();
        super.fill(parent);
        if (!labelExisted) {
            MireMexWorkspace.getGlobalContext().addPropertyChangeListener(propertyListener);
            separator.setVisible(false);
            label.setCursor(Cursors.HAND);
            label.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseUp(MouseEvent e) {
                    ToolBar toolbar_ = toolbar.getToolBar();
                    // The level menu pops up just below the first item of the status line toolbar.
                    selectAction.openMenu(toolbar_.getItem(0));
                }
            });
        }

    }

    public void setActiveEditor(IEditorPart targetEditor) {
        boolean visible = false;
        String text = "";
        // Any other editor, or one whose container is not an active object class, hides the label
        // and clears its text; in the first case the editor field keeps its previous value.
        if (targetEditor instanceof ActiveObjectClassEditor) {
            editor = (ActiveObjectClassEditor)targetEditor;
            if (editor.getContainerElement() instanceof OMActiveObjectClass) {
                OMActiveObjectClass omaoc = (OMActiveObjectClass)editor.getContainerElement();
                OMLevel currentLevel = omaoc.getCurrentLevel();
                text = currentLevel == null ? "" : currentLevel.getName();
                visible = true;
            }
        }
        setText(text);
        setVisible(visible);
    }

    @Override
    public void dispose() {
        MireMexWorkspace.getGlobalContext().removePropertyChangeListener(propertyListener);
        super.dispose();
    }

}
