/*
 * Holds the command ids of the editor as shared string constants, so that actions refer to one
 * value instead of repeating literals. Actions such as CopyAction and CutAction pass one of them
 * to setActionDefinitionId, which ties the action to the command with that id. The values are
 * fully qualified id strings, grouped into editing, line navigation, opening, reference and
 * hierarchy search, and history navigation.
 */
package com.miremex.actions.edit;

public class CommandConstants {

	public static final String CUT_COMMAND = "com.miremex.commands.CutCommand";
	
	public static final String COPY_COMMAND = "com.miremex.commands.CopyCommand";

	public static final String PASTE_COMMAND = "com.miremex.commands.PasteCommand";

	public static final String DELETE_COMMAND = "com.miremex.commands.DeleteCommand";
	
	public static final String SELECT_ALL_COMMAND = "com.miremex.commands.SelectAllCommand";
	
	public static final String FIND_COMMAND = "com.miremex.commands.FindCommand";

	public static final String UNDO_COMMAND = "com.miremex.commands.UndoCommand";

	public static final String REDO_COMMAND = "com.miremex.commands.RedoCommand";
	
	public static final String GOTO_LINE_COMMAND = "com.miremex.commands.GotoLineCommand";	
	public static final String DELETE_LINE_COMMAND = "com.miremex.commands.DeleteLineCommand";
	public static final String LINE_START_COMMAND = "com.miremex.commands.LineStartCommand";
	
	public static final String OPEN_COMMAND = "com.miremex.commands.OpenCommand";
	
	/**
	 * Unlike the entries above, the ids from here on do not end in "Command".
	 */
	public static final String SEARCH_REFERENCES_IN_WORKSPACE = "com.miremex.commands.SearchReferences";
	
	public static final String QUICK_TYPE_HIERARCHY = "com.miremex.commands.QuickTypeHierarchy";
	public static final String OPEN_TYPE_HIERARCHY = "com.miremex.commands.OpenTypeHierarchy";
	public static final String OPEN_CALL_HIERARCHY = "com.miremex.commands.OpenCallHierarchy";

	public static final String NAVIGATE_HISTORY_FORWARD = "com.miremex.commands.NavigateHistoryForward";
	public static final String NAVIGATE_HISTORY_BACKWARD = "com.miremex.commands.NavigateHistoryBackward";
}
