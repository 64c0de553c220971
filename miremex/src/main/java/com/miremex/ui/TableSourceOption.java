package com.miremex.ui;

/**
 * Where the agents that the new agent type wizard creates take their parameter values from.
 */
public enum TableSourceOption {
	DO_NOT_USE_DATABASE_TABLE, USE_EXISTING_TABLE, USE_IMPORTED_TABLE
}
