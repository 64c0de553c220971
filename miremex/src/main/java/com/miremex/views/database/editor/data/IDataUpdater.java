/*
 * Single-method callback that reloads a view's data.
 */
package com.miremex.views.database.editor.data;

public interface IDataUpdater {
	void updateData();
}
