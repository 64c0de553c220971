/*
 * Toolbar and menu drop-down that lists the active editor's view areas. setActiveEditor moves a
 * property listener from the old container to the new editor's container, and that listener
 * enables the action while the container has view areas. Each getMenu variant disposes its
 * previous menu, builds a new one and attaches a listener that rebuilds the items every time the
 * menu is shown. fillMenu adds an origin entry, then a separator and one GotoViewAreaAction per
 * view area sorted by name. runWithEvent pops the tool-item menu up under the clicked toolbar
 * item, and dispose releases both menus and the listener.
 */
package com.miremex.actions.graphicaleditor;

import com.miremex.actions.AbstractEditorAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.shapes.OMViewArea;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.UiStrings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

public class ViewAreaAction extends AbstractEditorAction implements IMenuCreator, IWorkbenchWindowPulldownDelegate2
{
    /**
     * Menu built for a Menu parent; toolItemMenu below is the one built for a Control parent, and
     * each is disposed when rebuilt.
     */
    private Menu menu;
    private Menu toolItemMenu;
    /**
     * Container currently listened to; null when the active editor is not an
     * ActiveObjectClassEditor.
     */
    private OMAbstractContainerElement containerElement;
    
    private PropertyChangeListener viewAreaListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Only child additions and removals recompute enablement, so after setActiveEditor
            // enables the action it stays enabled with no view areas until such a change.
            if ("Child added".equals(evt.getPropertyName()) || //$NON-NLS-1$ 
                    "Child removed".equals(evt.getPropertyName())) //$NON-NLS-1$
            {
                setEnabled(containerElement.getViewAreas().size() > 0);
            }
        }
    };
    
    public ViewAreaAction()
    {
        // Drop-down style plus setMenuCreator(this) makes JFace ask this class for the menu.
        super(UiStrings.viewAreasActionText, IAction.AS_DROP_DOWN_MENU);
        setMenuCreator(this);
    }
    
    @Override
    public void setActiveEditor(IAction action, IEditorPart editor)
    {
        super.setActiveEditor(action, editor);
        // Detach from the previous container first so the listener does not keep updating this
        // action from an editor that is no longer active.
        if (containerElement != null) {
            ModelUtilities.removePropertyChangeListener(containerElement, viewAreaListener);
            containerElement = null;
        }
        if (editor instanceof ActiveObjectClassEditor) {
            containerElement = ((ActiveObjectClassEditor)editor).getContainerElement();
            ModelUtilities.addPropertyChangeListener(containerElement, viewAreaListener);
        }
        setEnabled(containerElement != null);
    }

    @Override
    public Menu getMenu(Menu parent)
    {
        if (menu != null) {
            menu.dispose();
        }
        menu = new Menu(parent);
        addRefreshListener(menu);
        fillMenu(menu);
        return menu;
    }

    private void fillMenu(Menu menu)
    {
        // Without an active editor the menu stays empty.
        if (getEditor() == null) {
            return;
        }
        Action action = new Action(UiStrings.originActionText) {

            @Override
            public void run()
            {
                // Returns to the canvas origin without changing the zoom.
                getEditor().getViewer().getFigureCanvas().scrollTo(0, 0);
            }
        };
        ActionContributionItem item = new ActionContributionItem(action);
        item.fill(menu, -1);
        
        OMAbstractContainerElement containerElement = getEditor().getContainerElement();
        
        // With no view areas, the menu holds only the origin entry and no separator.
        if (containerElement.getViewAreas().size() > 0) {
            new Separator().fill(menu, -1);
        } else {
            return;
        }
        // The sorted result is cast through a raw List to read it as view areas; each entry drives
        // the current editor's viewer.
        for (OMViewArea viewArea : (List<OMViewArea>) (List) ModelUtilities.sortByName(containerElement.getViewAreas())) {
            GotoViewAreaAction gotoAction = new GotoViewAreaAction(viewArea, getEditor().getViewer());
            ActionContributionItem gotoItem = new ActionContributionItem(gotoAction);
            gotoItem.fill(menu, -1);
        }
    }
    
    private void addRefreshListener(final Menu menu)
    {
        menu.addMenuListener(new MenuAdapter() {

            @Override
            public void menuShown(MenuEvent e)
            {
                // Items are disposed and rebuilt on every show, so the list reflects the view
                // areas at display time rather than when the menu was created.
                MenuItem[] items = ((Menu)e.widget).getItems();
                for (int i = 0; i < items.length; i++) {
                    items[i].dispose();
                }
                fillMenu(menu);
            }
        });
    }

    @Override
    public void dispose()
    {
        if (menu != null) {
            menu.dispose();
            menu = null;
        }
        if (toolItemMenu != null) {
            toolItemMenu.dispose();
            toolItemMenu = null;
        }
        if (containerElement != null) {
            ModelUtilities.removePropertyChangeListener(containerElement, viewAreaListener);
            containerElement = null;
        }
    }

    @Override
    public void init(IWorkbenchWindow window)
    {
        
    }

    /**
     * Left empty because runWithEvent is overridden and never calls run.
     */
    @Override
    public void run()
    {
        
    }

    @Override
    public Menu getMenu(Control parent)
    {
        if (toolItemMenu != null) {
            toolItemMenu.dispose();
        }
        toolItemMenu = new Menu(parent);
        addRefreshListener(toolItemMenu);
        fillMenu(toolItemMenu);
        return toolItemMenu;
    }

    @Override
    public final void runWithEvent(Event event)
    {
        ActionUtilities.applyChanges();
        // Only clicks from a ToolItem open a menu; for other widgets nothing happens after the
        // changes are applied.
        if (event.widget instanceof ToolItem) {
            ToolItem item = (ToolItem)event.widget;
            toolItemMenu = getMenu(item.getParent());
            Rectangle bounds = item.getBounds();
            // The menu opens at the item's bottom-left corner, e.g. bounds (20,0,24,22) give
            // toolbar point (20,22), mapped to display coordinates.
            Point pt = item.getParent().toDisplay(new Point(bounds.x, bounds.y + bounds.height));
            toolItemMenu.setLocation(pt.x, pt.y);
            toolItemMenu.setVisible(true);
        }
    }
}
