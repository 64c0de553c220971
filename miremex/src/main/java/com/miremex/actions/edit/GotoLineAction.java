package com.miremex.actions.edit;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Asks for a line number and moves the text editor's caret to that line.
 */
public class GotoLineAction extends org.eclipse.ui.texteditor.GotoLineAction {

	private static final String BUNDLE = "com.miremex.internal.ui.resources.actions_messages";

	public GotoLineAction(ITextEditor editor) {
		super(ResourceBundle.getBundle(BUNDLE), "gotoLine.", editor);
	}
}
