/*
 * Enumerates workspace manager kinds; declaration order fixes each constant's ordinal value.
 */
package com.miremex.objectmodel.elements;

public enum WorkspaceManagerType
{
	MODEL_EXECUTOR,
	DATABASE,
	REFERENCE,
	PARAM_VALUE_STORE,
	CONTAINER_LINK,
	DIMENSION,
	CLASSPATH,
	GENERATION,
	INDICATOR,
	LIBRARY_RESTRICTION,
	EXPERIMENT_LAUNCH_HISTORY,
	UI,
	GENERIC_PARAM,
	COMPLETION_STUB;
}
