package com.miremex.graphicaleditor.tools;

/**
 * Tool set up through init with a flag supplied by the caller.
 */
public interface IModificationTool extends ITool {

	/**
	 * Method for initializing of tools.
	 */
	void init(boolean triggerTool);
}
