/*
 * Toolbar action whose text is the signed-in user's name when the shared ALCloudManager reports
 * authorization, and the login action's text otherwise. It registers itself as a manager listener
 * on construction. Each change rewrites the text on the UI thread and drops the cached dropdown so
 * it is rebuilt for the current state. Clicking starts login only when not authorized, and the
 * dropdown holds the sign-out action only when authorized.
 */
package com.miremex.actions.cloud;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

/**
 * Action shown on main MireMex toolbar.
 * If user is not logged in shows plain login button.
 * If user is logged in shows dropdown with logged in user's name and logout button
 */
public class AccountALCloudAction extends Action implements ALCloudManager.AccountALCloudManagerListener, IMenuCreator {

    protected static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    private final LoginALCloudAction loginAction = new LoginALCloudAction();
	private final SignOutALCloudAction signOutAction;

    private Menu menu;

	public AccountALCloudAction() {
		signOutAction = new SignOutALCloudAction();
		setId(getClass().getName());
        setMenuCreator(this);
        setImageDescriptor(im.findImage("RunConfiguration", ImageManager.ImageType.OBJECT, false));

        ALCloudManager.INSTANCE.addListener(this);
        // Sets the initial text from the current authorization state.
        updateText();
	}

	public void run() {
        // When authorized a click does nothing; signing out goes through the dropdown.
        if(!ALCloudManager.INSTANCE.isAuthorized()) {
            loginAction.run();
        }
	}

    @Override
    public Menu getMenu(Control parent) {
        // The menu is built once and reused until dispose or an authorization change discards it.
        if(menu != null) {
            return menu;
        }
        menu = new Menu(parent);
        fillMenu(menu);
        return menu;
    }

    @Override
    public Menu getMenu(Menu parent) {
        if(menu != null) {
            return menu;
        }
        menu = new Menu(parent);
        fillMenu(menu);
        return menu;
    }

    public void fillMenu(Menu menu) {
        // When not authorized the menu stays empty.
        if(ALCloudManager.INSTANCE.isAuthorized()) {
            fillContributionItem(menu, signOutAction);
        }
    }

    private void fillContributionItem(Menu submenu, IAction action) {
        ActionContributionItem item = new ActionContributionItem(action);
        // Index -1 appends the item at the end of the menu.
        item.fill(submenu, -1);
    }

    @Override
    public void dispose() {
        if(menu != null) {
            menu.dispose();
            menu = null;
        }
    }

    @Override
    public void authorizedChanged(boolean authorized) {
        updateText();
    }

    private void updateText() {
        // syncExec is needed because callbacks arrive on whatever thread ran the authorization
        // check; the caller waits until the text is set.
        Display.getDefault().syncExec(() -> {
            String userName;
            if(ALCloudManager.INSTANCE.isAuthorized()) {
                userName = ALCloudManager.INSTANCE.getUserName();
            } else {
                userName = loginAction.getText();
            }
            // The name is escaped before it becomes the action text.
            setText(CloudRestHandler.escapeSpecialCharactersForSWTAction(userName));

            // Discarding the cached menu makes the next getMenu call rebuild it with items that
            // match the new state.
            if(menu != null) {
                menu.dispose();
                menu = null;
            }
        });
    }
}
