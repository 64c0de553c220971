/*
 * Callback fired when a batch of rows has been loaded.
 */
package com.miremex.views.database.editor.data;

public interface IBatchLoadedListener {
	void batchLoaded();
}
