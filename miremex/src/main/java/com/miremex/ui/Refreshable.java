/*
 * Contract for components that can redraw or reload their content when asked.
 */
package com.miremex.ui;

public interface Refreshable {
	public abstract void refresh();
}
