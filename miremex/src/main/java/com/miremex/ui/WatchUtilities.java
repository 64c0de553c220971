package com.miremex.ui;

import java.util.Arrays;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IExpressionManager;
import org.eclipse.debug.core.model.IExpression;

/**
 * Watches of the model's debugger, kept by the platform's expression manager, which the
 * expressions view shows.
 */
public class WatchUtilities {

	private WatchUtilities() {
	}

	/**
	 * Adds a watch for each expression text that is not watched yet.
	 */
	public static void addWatches(String[] expressions) {
		IExpressionManager manager = DebugPlugin.getDefault().getExpressionManager();
		for (String text : expressions) {
			boolean watched = Arrays.stream(manager.getExpressions())
					.map(IExpression::getExpressionText).anyMatch(text::equals);
			if (!watched) {
				manager.addExpression(manager.newWatchExpression(text));
			}
		}
	}
}
