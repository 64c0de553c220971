/*
 * Drop-down toolbar action that groups the four z-order actions. Pressing the button runs the
 * current choice. The arrow opens a menu, and choosing an item there makes that action current,
 * copies its id, text and icon, and runs it. The sub-actions supply only labels, icons and codes,
 * and every command uses this action's own container and elements.
 */
package com.miremex.actions.order;

import com.miremex.graphicaleditor.commands.OrderCommand;
import com.miremex.ui.UiStrings;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

public class ChangePositionAction extends AbstractOrderAction {

	/**
	 * Maps each sub-action to the same order code it passes itself. Menu items store that code as
	 * their ID so the selection listener can find the action again.
	 */
	Map<AbstractOrderAction, Integer> positions = new LinkedHashMap<>();

	AbstractOrderAction currentAction;
	private Menu menu;

	public ChangePositionAction() {
		super(IAction.AS_DROP_DOWN_MENU);
		setId("com.miremex.actions.zorder.bringforward");
		setText(UiStrings.bringForward);
		setImageDescriptor(im.findImage("icons/etool16/BringForward_co.gif"));
		initActions();
	}

	private void initActions() {
		currentAction = new BringForwardAction();
		positions.put(new SendToBackAction(), 3);
		positions.put(new SendBackwardAction(), 4);
		positions.put(new BringToFrontAction(), 2);
		// Bring forward is the first choice, matching the id, text and icon set in the
		// constructor.
		positions.put(currentAction, 1);
	}

	@Override
	public void run() {
		Integer order = positions.get(currentAction);

		new OrderCommand(container, elements, order).executeInStack(getText());
	}

	@Override
	public final void runWithEvent(Event event) {
		// Otherwise a tool item event opens the menu directly below the item, with the point
		// converted to display coordinates.
		if (event.x == 0 && event.y == 0) { // run() invoke
			run();
		} else {
			Widget widget = event.widget;
			if (widget instanceof ToolItem) {

				menu = getMenu(((ToolItem) widget).getParent());

				Rectangle bounds = ((ToolItem) widget).getBounds();
				Point location = new Point(bounds.x, bounds.y + bounds.height);
				location = ((ToolItem) widget).getParent().toDisplay(location);
				menu.setLocation(location.x, location.y);
				menu.setVisible(true);
			}
		}
	}

	public Menu getMenu(Control control) {
		// Built once and reused; later calls ignore their control argument.
		if (menu == null) {
			menu = new Menu(control);
			addMenuItems();
		}
		return menu;
	}

	private void addMenuItems() {
		for (AbstractOrderAction action : positions.keySet()) {
			addMenuItem(action);
		}
	}

	private void addMenuItem(AbstractOrderAction action) {
		// Inserting at index 0 reverses map order. Entries added as send to back, send backward,
		// bring to front and bring forward are shown top to bottom as bring forward, bring to
		// front, send backward and send to back.
		MenuItem item = new MenuItem(menu, SWT.NONE, 0);
		item.setID(positions.get(action));
		final Image image = action.getImageDescriptor().createImage();
		item.setImage(image);
		// The image is created for this item alone, so it is disposed along with it.
		item.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				image.dispose();
			}
		});
		item.setText(action.getText());
		item.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (e.widget instanceof MenuItem) {
					MenuItem widget = (MenuItem) e.widget;
					Integer itemID = widget.getID();
					AbstractOrderAction action = null;
					for (Entry<AbstractOrderAction, Integer> entry : positions.entrySet()) {
						if (entry.getValue().equals(itemID)) {
							action = entry.getKey();
							break;
						}
					}
					if (action != null) {
						currentAction = action;
						setId(currentAction.getId());
						setText(currentAction.getText());
						setImageDescriptor(currentAction.getImageDescriptor());
						run();
					}
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

}
