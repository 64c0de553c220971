package com.miremex.objectmodel.support;

public enum ExportType
{
	/**
	 * Export model as an executable archive
	 */
	APPLICATION(true, false),
	
	/**
	 * Export model as an experiment in Cloud 
	 */
	CLOUD(true, true),

	/**
	 * Export model as a library
	 */
	LIBRARY(false, false),

	/**
	 * Export model to use it with MireMex Reinforcement Learning
	 */
	REINFORCEMENT_LEARNING(true, true);

	/**
	 * LIBRARY is the only non-application type. CLOUD and REINFORCEMENT_LEARNING are the only ones
	 * with further actions pending.
	 */
	private final boolean application;
	private final boolean pendingFurtherActions;

	private ExportType(boolean application, boolean pendingFurtherActions)
	{
		this.application = application;
		this.pendingFurtherActions = pendingFurtherActions;
	}

	public boolean isApplication()
	{
		return application;
	}

	public boolean isPendingFurtherActions()
	{
		return pendingFurtherActions;
	}
}
