/*
 * Provides a toolbar drop-down whose menu holds five DisableAction items, one per Disabler group:
 * markups, shapes, links, 2D and 3D elements. Clicking the tool item or requesting its drop-down
 * builds a fresh menu, and a menu listener rebuilds the items each time the menu is shown.
 * setActiveEditor enables the drop-down only for an ActiveObjectClassEditor that has a container
 * element, and passes the editor on to every item action.
 */
package com.miremex.actions.locking;

import com.miremex.actions.AbstractEditorAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.Disabler;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.ui.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

/**
 * Выпадающее меню на панели инструментов с действиями отключения элементов редактора.
 */
public class DisableMenuAction extends AbstractEditorAction implements IMenuCreator, IWorkbenchWindowPulldownDelegate2
{
	private OMAbstractContainerElement containerElement;
	private Menu menu;

	/**
	 * The order of this list is the order of the items in the menu.
	 */
	List<AbstractEditorAction> actions = new ArrayList<AbstractEditorAction>();

	public DisableMenuAction()
	{
		super(Messages.disableMenu, SWT.DROP_DOWN);
		setImageDescriptor(im.findImage("icons/eview16/MarkupPalette_view.png"));
		setMenuCreator(this);

		actions.add(new DisableAction(Disabler.MARKUPS));
		actions.add(new DisableAction(Disabler.SHAPES));
		actions.add(new DisableAction(Disabler.LINKS));
		actions.add(new DisableAction(Disabler.ELEMENTS_2D));
		actions.add(new DisableAction(Disabler.ELEMENTS_3D));
	}


	/**
	 * Nothing happens here; the tool item click is handled in runWithEvent.
	 */
	@Override
	public void run()
	{

	}

	public final void runWithEvent(Event event)
	{
		// Pending changes are applied before the menu opens.
		ActionUtilities.applyChanges();
		Widget widget = event.widget;
		if (widget instanceof ToolItem)
		{
			menu = getMenu(((ToolItem) widget).getParent());

			// The menu is placed at the tool item's bottom-left corner: bounds are relative to the
			// toolbar, so the point (x, y + height) is converted with toDisplay before
			// positioning.
			Rectangle bounds = ((ToolItem) widget).getBounds();
			Point point = new Point(bounds.x, bounds.y + bounds.height);
			point = ((ToolItem) widget).getParent().toDisplay(point);
			menu.setLocation(point.x, point.y);
			menu.setVisible(true);
		}

	}


	private void fillMenu(final Menu menu)
	{
		// Without an active editor the menu is left empty.
		IEditorPart editor = getEditor();
		if (editor == null)
		{
			return;
		}

		for (AbstractEditorAction action : actions)
		{
			ActionContributionItem item = new ActionContributionItem(action);
			// Index -1 appends each item after the existing ones.
			item.fill(menu, -1);
		}
	}

	public void init(IWorkbenchWindow iWorkbenchWindow)
	{

	}

	private void installMenuListener(final Menu menu)
	{
		menu.addMenuListener(new MenuAdapter()
		{

			public void menuShown(MenuEvent e)
			{

				// Remove all menu-items and re-inflate them
				Menu m = (Menu) e.widget;
				MenuItem[] items = m.getItems();
				for (int i = 0; i < items.length; i++)
				{
					items[i].dispose();
				}

				fillMenu(menu);

			}
		});
	}

	public void dispose()
	{

	}

	public Menu getMenu(Control control)
	{
		// Each call disposes the previously created menu before replacing it, so this action keeps
		// at most one menu alive; the Menu overload below does the same for a cascading parent.
		if (menu != null)
		{
			menu.dispose();
		}
		menu = new Menu(control);
		installMenuListener(menu);
		fillMenu(menu);
		return menu;
	}

	public Menu getMenu(Menu menu)
	{
		if (this.menu != null)
		{
			this.menu.dispose();
		}
		this.menu = new Menu(menu);
		installMenuListener(this.menu);
		fillMenu(this.menu);
		return this.menu;
	}

	@Override
	public void setActiveEditor(IAction action, IEditorPart editorPart)
	{
		super.setActiveEditor(action, editorPart);

		if (containerElement != null)
		{
			containerElement = null;
		}

		// Any other editor leaves containerElement null, which disables the drop-down.
		if (editorPart instanceof ActiveObjectClassEditor)
		{
			containerElement = ((ActiveObjectClassEditor) editorPart).getContainerElement();
		}

		setEnabled(containerElement != null);

		for (AbstractEditorAction actionInGroup : actions)
		{
			actionInGroup.setActiveEditor(action, editorPart);
		}
	}
}
