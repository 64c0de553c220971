package com.miremex.engine;

/**
 * Names of model properties.
 */
@MireMexInternalAPI
public enum ModelPropertyName {
	/** Model name. */
	MODEL_NAME,
	/** Database connection mode. */
	DATABASE_CONNECTION_MODE,
	/** Database server host. */
	DATABASE_SERVER_HOST,
	/** Database server port. */
	DATABASE_SERVER_PORT,
	/** Database alias. */
	DATABASE_ALIAS,
	/** DB descriptor class. */
	DB_DESCRIPTOR_CLASS,
	/** Logging info. */
	LOGGING,
	/** Model class imports. */
	IMPORTS_MODEL,
	/** Agent class imports. */
	IMPORTS_AGENT_,
	/** Reinforcement learning experiment to use in this model. */
	RL_EXPERIMENT,
	/** Location of the model file resources. */
	FILE_RESOURCES_LOCATION,
	/** Folders with dependency resources. */
	DEPENDENCY_FOLDERS;

}
