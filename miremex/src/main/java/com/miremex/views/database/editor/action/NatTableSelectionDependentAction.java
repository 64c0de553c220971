/*
 * Base for actions that work on the table selection: the final run takes a fresh
 * NatTableSelectionInfoHolder snapshot of the editor every time and then calls runImpl, which
 * subclasses implement.
 */
package com.miremex.views.database.editor.action;

import com.miremex.views.database.editor.ISQLTableEditor;

public abstract class NatTableSelectionDependentAction implements Runnable {
	private final ISQLTableEditor editor;
	/**
	 * Null until the first run, then replaced on each run.
	 */
	private NatTableSelectionInfoHolder selectionInfoHolder = null;

	public NatTableSelectionDependentAction(ISQLTableEditor editor) {
		this.editor = editor;
	}

	@Override
	public final void run() {
		selectionInfoHolder = new NatTableSelectionInfoHolder(editor);
		runImpl();
	}

	public abstract void runImpl();

	public ISQLTableEditor getTableEditor() {
		return editor;
	}

	public NatTableSelectionInfoHolder getSelectionInfoHolder() {
		return selectionInfoHolder;
	}
}
