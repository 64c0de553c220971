package com.miremex;

/**
 * Hears {@link ChangesMediator#requestModelChangesCommit()}: an editor that holds changes not yet
 * in the model writes them there.
 */
public interface ChangesMediatorListener {
	void commitChangesToModel();
}
