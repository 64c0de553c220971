package com.miremex.actions.database;

import org.eclipse.jface.action.ActionContributionItem;

/**
 * The database query's tool bar button: it shows the action's text beside its image.
 */
public class DatabaseQueryItem extends ActionContributionItem {

	public DatabaseQueryItem(DatabaseQueryAction action) {
		super(action);
		setMode(MODE_FORCE_TEXT);
	}
}
