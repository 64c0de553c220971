package com.miremex.ui;

import com.miremex.actions.debug.RebuildLibrariesAction;
import com.miremex.actions.debug.TestAnnotationsAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * Tool bar drop-down of the developer actions, shown when the program runs in debug mode: its
 * menu holds the annotation test and the rebuild of the bundled libraries; pressing the button
 * runs the annotation test.
 */
public class DebugToolbarAction extends Action implements IMenuCreator {

	private final IAction[] actions = { new TestAnnotationsAction(), new RebuildLibrariesAction() };
	private Menu menu;

	public DebugToolbarAction() {
		super(ActionsMessages.debugActionText, IAction.AS_DROP_DOWN_MENU);
		setId("com.miremex.actions.DebugToolbarAction"); //$NON-NLS-1$
		setMenuCreator(this);
	}

	@Override
	public void run() {
		actions[0].run();
	}

	@Override
	public Menu getMenu(Control parent) {
		dispose();
		menu = new Menu(parent);
		for (IAction action : actions) {
			new ActionContributionItem(action).fill(menu, -1);
		}
		return menu;
	}

	@Override
	public Menu getMenu(Menu parent) {
		return null;
	}

	@Override
	public void dispose() {
		if (menu != null) {
			menu.dispose();
			menu = null;
		}
	}
}
