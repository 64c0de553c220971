package com.miremex.ui;

/**
 * Ids of actions that other parts look up.
 */
public final class ActionIds {

	public static final String CONVERT_TO_SCHEDULE = "com.miremex.actions.convert.converttoschedule"; //$NON-NLS-1$

	private ActionIds() {
	}
}
