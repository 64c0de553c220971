package com.miremex.objectmodel.commands;

/**
 * Which step of a command's life a validation is asked for.
 */
public enum ValidateOptions {
	EXECUTE, UNDO, REDO
}
