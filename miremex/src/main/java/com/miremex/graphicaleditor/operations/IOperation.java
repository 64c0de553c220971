package com.miremex.graphicaleditor.operations;

/**
 * update runs on each drag, commit on mouse up, and rollback if commit fails.
 */
public interface IOperation {
	/**
	 * Applies pending changes to model elements.
	 * Executes upon mouse up
	 */
	void commit();

	/**
	 * Acts upon {@link #commit()} failure
	 * Used to roll back model elements
	 */
	void rollback();

	/**
	 * Update method is used as stateless event response. Calls with every mouse drag drop.
	 */
	void update();
}
