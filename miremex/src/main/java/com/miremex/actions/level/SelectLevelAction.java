/*
 * A drop-down toolbar action that lists the levels of the active object class, picks the current
 * one or creates a new one, and shows the current level's name as its text. setActiveEditor
 * enables it only for an active object class and subscribes or unsubscribes the workspace property
 * listener. A click on the tool item reaches openMenu, which builds the menu lazily and places it
 * under the item. The menu's entries are rebuilt from the model each time it is about to show.
 */
package com.miremex.actions.level;

import com.miremex.actions.AbstractEditorAction;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;

public class SelectLevelAction extends AbstractEditorAction implements ISelectionChangedListener{
    private Point menuLocation = new Point(0, 0);
    private Menu menu;
    /**
     * Keeps the action text in step with the current level of the editor's container when the
     * change arrives through the workspace context.
     */
    private PropertyChangeListener propertyListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            if (editor != null && event.getSource() == editor.getContainerElement()
                    && "CURRENT_LEVEL ".equals(event.getPropertyName())
                    && editor.getContainerElement() instanceof OMActiveObjectClass) {
                OMActiveObjectClass omaoc = (OMActiveObjectClass)editor.getContainerElement();
                setText(omaoc.getCurrentLevel() != null ? omaoc.getCurrentLevel().getName() : "");
            }
        }
    };

    /**
     * Creates the UI Action.
     */

    public SelectLevelAction() {
        super("", IAction.AS_DROP_DOWN_MENU);

        // Stays disabled until setActiveEditor sees an editor whose container is an active object
        // class.
        setEnabled(false);
        setId("com.miremex.actions.SelectLevelAction");
        setImageDescriptor(im.findImage("icons/etool16/Level_edit.gif"));
    }


    public Menu getMenu(Control parent) {
        MenuManager menuManager = new MenuManager("#PopupMenu");
        Menu menu = menuManager.createContextMenu(parent);
        menuManager.addMenuListener(new IMenuListener() {

            public void menuAboutToShow( final IMenuManager mgr ) {
                // Clearing and refilling on each show lets added, renamed or removed levels appear
                // without recreating the menu.
                mgr.removeAll();

                if (editor == null || !(editor.getContainerElement() instanceof OMActiveObjectClass)) return;
                OMActiveObjectClass omaoc = (OMActiveObjectClass)editor.getContainerElement();

                for (OMLevel level: (Collection<OMLevel>) (Collection) omaoc.getLevels()) {
                    SetCurrentLevelAction setCurrentAction = new SetCurrentLevelAction(omaoc, level);
                    // Only the level identical to the current one gets a check mark; with no
                    // current level none is checked.
                    setCurrentAction.setChecked(level == omaoc.getCurrentLevel());
                    mgr.add(setCurrentAction);
                }

                mgr.add(new Separator());
                CreateLevelAction createAction = new CreateLevelAction(omaoc);
                {
                    // The create action gets the editor so that its command can select the new
                    // level after executing and clear the selection on undo.
                    createAction.setActiveEditor(createAction, editor);
                }

                mgr.add(createAction);
            }
        });
        return menu;
    }

    public void run() {
        // the menu is opened in runWithEvent instead
    }

    public final void runWithEvent(Event event) {
        if (event.widget instanceof ToolItem) {
            openMenu((ToolItem)event.widget);
        }
    }

    public void openMenu(ToolItem toolItem) {
        // The menu is built once and reused until it is disposed.
        if (menu == null || menu.isDisposed()) {
            menu = getMenu(toolItem.getParent());
        }
        // Compute relative location to show the menu
        Rectangle itemBounds = toolItem.getBounds();
        // Example: an item at x 10, y 2 with height 22 puts the menu at local point (10, 25), one
        // pixel below the item, before conversion to display coordinates.
        int bottomLeft = itemBounds.height + 1;
        Point menuEndPoint = new Point(itemBounds.x, itemBounds.y + bottomLeft);
        menuLocation = toolItem.getParent().toDisplay(menuEndPoint);
        showMenu();
    }


    private void showMenu() {
        menu.setLocation(menuLocation.x, menuLocation.y);
        menu.setVisible(true);
    }

    @Override
    public void setActiveEditor( IAction action, final IEditorPart targetEditor ) {
        super.setActiveEditor( action, targetEditor );

        boolean updateEnabled = editor != null && editor.getContainerElement() instanceof OMActiveObjectClass;
        setEnabled(updateEnabled);
        if (updateEnabled) {
            OMLevel currentLevel = ((OMActiveObjectClass)editor.getContainerElement()).getCurrentLevel();
            setText(currentLevel != null ? currentLevel.getName() : "");
            MireMexWorkspace.getGlobalContext().addPropertyChangeListener(propertyListener);
        }
        else {
            // Removing the listener when the editor has no active object class stops text updates
            // for an editor this action no longer serves.
            MireMexWorkspace.getGlobalContext().removePropertyChangeListener(propertyListener);
        }
    }
}
