/*
 * Contract for tools that add their own entries to a context menu.
 */
package com.miremex.graphicaleditor.tools;

import org.eclipse.jface.action.IMenuManager;

public interface IHasCustomMenuTool {
	void fillContexMenu(IMenuManager menu);
}
