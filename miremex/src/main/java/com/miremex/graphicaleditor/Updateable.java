/*
 * Refresh callback that UpdateManager calls for a registered element.
 */
package com.miremex.graphicaleditor;

public interface Updateable {
	/**
	 * Element update.
	 */
	void update();
}
