package com.miremex.ui;

import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.support.AbstractWorkspaceManager;

/**
 * Workspace manager that holds the workspace's model executor; a run still going when the
 * workspace is disposed is finished.
 */
public class ModelExecutorManager extends AbstractWorkspaceManager {

	private final ModelExecutor executor = new ModelExecutor();

	public ModelExecutorManager(WorkspaceContext context) {
		super(context);
	}

	public ModelExecutor getModelExecutor() {
		return executor;
	}

	@Override
	public void dispose() {
		executor.finishRun();
	}
}
