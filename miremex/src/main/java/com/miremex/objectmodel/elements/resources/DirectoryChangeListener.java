package com.miremex.objectmodel.elements.resources;

import java.nio.file.Path;

/**
 * Told by the directory watcher when a watched file or folder is created, deleted or modified.
 */
public interface DirectoryChangeListener {
	void onCreate(Path path);

	void onDelete(Path path);

	void onModify(Path path);
}
