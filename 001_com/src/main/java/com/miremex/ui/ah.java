package com.miremex.ui;

import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.support.AbstractWorkspaceManager;

/**
 * Workspace manager that holds the workspace's model executor; a run still going when the
 * workspace is disposed is finished.
 */
public class ah extends AbstractWorkspaceManager {

	private final bh executor = new bh();

	public ah(WorkspaceContext context) {
		super(context);
	}

	public bh j() {
		return executor;
	}

	@Override
	public void dispose() {
		executor.finishRun();
	}
}
